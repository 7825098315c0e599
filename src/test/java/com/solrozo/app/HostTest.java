/*
 * Base for the Robolectric tests. Before each test it starts the API server from its JSON data
 * file, binds the VPN state and billing services, and empties the country, config and device
 * caches; after each test it stops the server. Subclasses reach screens through launchSplash or
 * openMain. They then call settle or idleFor so that background and main-thread work finish before
 * asserting, read alerts with dialogMessage and answer them with clickDialog. StartExample uses
 * the static helpers.
 */
package com.solrozo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solrozo.app.data.repository.config.ConfigCache;
import com.solrozo.app.data.repository.country.CountryCache;
import com.solrozo.app.data.repository.device.DeviceCache;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.ui.main.GuruActivity;
import com.solrozo.app.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.strongswan.guruvpn.logic.VpnStateService;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.BillingService;

/**
 * Does the host's part for the app under Robolectric: the API and billing stand-ins, the service
 * binders that Android would hand to bindService, and waiting for background work.
 */
public abstract class HostTest {
  /**
   * openMain saves this token and registers it as a subscription on the server, so the splash
   * screen sees a subscribed user.
   */
  protected static final String PURCHASE_TOKEN = "store-purchase-token";

  protected Application app;
  protected ApiServer api;
  /**
   * Created anew for each test instance, so products added in one test never reach another.
   */
  protected BillingService billing = new BillingService();
  protected VpnStateService vpn;
  protected ActivityController<GuruActivity> mainController;

  @Before
  public void startHost() throws Exception {
    app = RuntimeEnvironment.getApplication();
    api = startApi();
    vpn = bindServices(app, billing);
    // These caches are process-wide singletons that outlive a test; emptying them keeps one test's
    // countries, configs and devices out of the next.
    CountryCache.getInstance().replace(new ArrayList<>());
    ConfigCache.getInstance().replace(new ArrayList<>());
    DeviceCache.getInstance().replace(new ArrayList<>());
  }

  @After
  public void stopHost() {
    api.stop();
  }

  /** Starts the API stand-in with its data file and points both of the app's addresses at it. */
  public static ApiServer startApi() throws Exception {
    ApiServer api = new ApiServer(Paths.get("stubs/standin/api-data.json"));
    String url = api.start();
    // Both properties get the same address, so either of them leads to this server.
    System.setProperty("solrozo.api.domain", url);
    System.setProperty("solrozo.api.fallback", url);
    return api;
  }

  /** Hands VpnStateService's binder and the store's billing service to bindService. */
  public static VpnStateService bindServices(Application app, BillingService billing) {
    Intent intent = new Intent(app, VpnStateService.class);
    // One service instance is created, and its onBind binder is registered for this intent, so
    // binds with it reach the same object that tests later query for state.
    VpnStateService vpn = Robolectric.buildService(VpnStateService.class).create().get();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, VpnStateService.class), vpn.onBind(intent));
    // A bind whose action and package match this intent is answered with the given BillingService
    // as its binder.
    Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(store,
        new ComponentName("com.android.vending", "BillingService"), billing);
    return vpn;
  }

  /** Lets the background queue, other threads and the main looper finish what they started. */
  public static void settle() throws InterruptedException {
    // Each round waits until the single-thread queue reaches a marker task, so earlier tasks are
    // done. It then sleeps 20 ms for other threads and runs the main looper. Ten rounds cover
    // chains that hop between threads, such as a queued request whose reply posts to the looper,
    // which queues another request. The 10-second await result is ignored, so a stuck task delays
    // a round but does not hang it.
    for (int i = 0; i < 10; i++) {
      CountDownLatch latch = new CountDownLatch(1);
      BackgroundQueue.getInstance().execute(latch::countDown);
      latch.await(10, TimeUnit.SECONDS);
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  protected static void idleFor(int seconds) throws InterruptedException {
    settle();
    // Advancing the looper clock runs delayed posts due within that many seconds; the settle
    // before and after catches work they start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    settle();
  }

  public static String dialogMessage() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Gives null when no dialog is showing; otherwise it reads the standard android.R.id.message
    // view.
    return dialog == null || !dialog.isShowing() ? null
        : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  protected static void clickDialog(int button) throws InterruptedException {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    settle();
  }

  protected UserRepository userRepository() {
    // The activity is only built, not set up, and serves as the repository's second argument; the
    // "Preferences" file is the one UserDataTest inspects.
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    return new UserRepository(app.getSharedPreferences("Preferences", Context.MODE_PRIVATE), activity);
  }

  protected SplashActivity launchSplash() throws InterruptedException {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    settle();
    return splash;
  }

  /** A subscribed user's start: the splash, then the main screen it opens, settled. */
  protected GuruActivity openMain() throws Exception {
    // The splash is launched only after the token and the subscription exist, and the main screen
    // is built from the intent the splash started; idleFor(8) lets timed start-up work finish.
    userRepository().savePurchaseToken(PURCHASE_TOKEN);
    api.addSubscription(PURCHASE_TOKEN);
    Intent next = shadowOf(launchSplash()).getNextStartedActivity();
    mainController = Robolectric.buildActivity(GuruActivity.class, next).setup();
    idleFor(8);
    return mainController.get();
  }

  protected String string(int id) {
    return app.getString(id);
  }
}
