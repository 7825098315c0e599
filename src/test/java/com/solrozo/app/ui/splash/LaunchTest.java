package com.solrozo.app.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrozo.app.HostTest;
import com.solrozo.app.R;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.network.Query;
import com.solrozo.app.data.repository.config.ConfigCache;
import com.solrozo.app.data.repository.country.CountryCache;
import com.solrozo.app.data.repository.device.DeviceCache;
import com.solrozo.app.ui.main.GuruActivity;
import com.solrozo.app.ui.purchase.PurchaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.UUID;

import okhttp3.OkHttpClient;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends HostTest {

  @Test
  public void subscribedUserReachesMainScreenWithEverythingLoaded() throws Exception {
    // The token is saved locally and made active on the server, so the check answers active with a
    // login; the server numbers its accounts from one, hence the expected login user-1.
    userRepository().savePurchaseToken(PURCHASE_TOKEN);
    api.addSubscription(PURCHASE_TOKEN);

    SplashActivity splash = launchSplash();

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(GuruActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
    assertEquals(3, CountryCache.getInstance().getCountries().size());
    assertEquals(3, ConfigCache.getInstance().getConfigs().size());
    assertEquals("nl1.vpn.solrozo.example", ConfigCache.getInstance().getConfigs().get(1).getIp());
    assertEquals(2, DeviceCache.getInstance().getDevices().size());
    assertEquals("user-1", userRepository().getLogin());
  }

  @Test
  public void newInstallIsAskedToSubscribe() throws Exception {
    SplashActivity splash = launchSplash();

    // UUID.fromString throws, failing the test, unless a fresh install has saved a UUID as its
    // token.
    UUID.fromString(userRepository().getPurchaseToken());
    assertEquals(string(R.string.subscription_expired), dialogMessage());
    clickDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals(PurchaseActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void offlineStartCanBeTriedAgain() throws Exception {
    ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
    // The live network info is kept so it can be restored before the retry; a null active network
    // makes the device look offline.
    NetworkInfo online = manager.getActiveNetworkInfo();
    shadowOf(manager).setActiveNetworkInfo(null);
    userRepository().savePurchaseToken(PURCHASE_TOKEN);
    api.addSubscription(PURCHASE_TOKEN);

    SplashActivity splash = launchSplash();
    assertEquals(string(R.string.error_internet_connection), dialogMessage());

    shadowOf(manager).setActiveNetworkInfo(online);
    clickDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals(GuruActivity.class.getName(),
        shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void stoppedServerGivesServerError() throws Exception {
    api.stop();
    launchSplash();
    assertEquals(string(R.string.server_error_check_subscription), dialogMessage());
  }

  @Test
  public void failedConfigEndsTheChain() throws Exception {
    userRepository().savePurchaseToken(PURCHASE_TOKEN);
    api.addSubscription(PURCHASE_TOKEN);
    // The server now refuses the config for country id 2, so the chain stops: no screen follows,
    // and devices, loaded after configs, stay empty.
    api.data.getJSONObject("configs").remove("2");

    SplashActivity splash = launchSplash();

    assertEquals(string(R.string.error_load_configs), dialogMessage());
    assertNull(shadowOf(splash).getNextStartedActivity());
    assertTrue(DeviceCache.getInstance().getDevices().isEmpty());
  }

  @Test
  public void unreadableReplyGivesItsError() throws Exception {
    userRepository().savePurchaseToken(PURCHASE_TOKEN);
    api.addSubscription(PURCHASE_TOKEN);
    // The server still answers with success; the config is a string, so it is the app's reading of
    // the reply that fails.
    api.data.getJSONObject("configs").put("3", "not an object");

    launchSplash();

    assertEquals(string(R.string.undefined_error_load_configs), dialogMessage());
  }

  @Test
  public void downPrimaryLeavesTheFallbackInUse() throws Exception {
    // The server is started only to get a free loopback address and is stopped at once, so the
    // domain set in the property refuses connections; the check is still expected to get a reply
    // after two domain updates.
    ApiServer down = new ApiServer(Paths.get("stubs/standin/api-data.json"));
    System.setProperty("solrozo.api.domain", down.start());
    down.stop();
    Api client = new Api(new Query(), new OkHttpClient());

    client.updateDomain();
    client.updateDomain();

    assertNotNull(client.checkSubscriptionStatus(PURCHASE_TOKEN));
  }
}
