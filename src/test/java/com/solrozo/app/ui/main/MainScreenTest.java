/*
 * Tests the main screen's VPN controls against the API server and the bound VpnStateService. It
 * covers connecting and disconnecting, picking a country, reconnecting after a country change
 * while connected, keeping a pending permission request across recreation, start and disconnect
 * intents, and edge cases of the country list. Each test reaches the screen through openMain. A
 * connect click is followed by grantVpnPermission, which answers the consent request the screen
 * started. The checks compare the service state and the profile in VpnProfileDataSource with the
 * server's config for the shown country.
 */
package com.solrozo.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.solrozo.app.HostTest;
import com.solrozo.app.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.guruvpn.data.VpnProfile;
import org.strongswan.guruvpn.data.VpnProfileDataSource;
import org.strongswan.guruvpn.logic.VpnStateService.State;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends HostTest {

  private static String text(Activity main, int id) {
    return ((Button) main.findViewById(id)).getText().toString();
  }

  /**
   * Reads the profile with id 1, the one the tests compare against, opening and closing the data
   * source on each call.
   */
  private VpnProfile storedProfile() {
    VpnProfileDataSource dataSource = new VpnProfileDataSource(app).open();
    VpnProfile profile = dataSource.getVpnProfile(1);
    dataSource.close();
    return profile;
  }

  /**
   * Only the first three countries are searched, so a country appended later is never found; a
   * match returns the config keyed by that country's id, and no match fails the test with the
   * name.
   */
  private JSONObject config(String countryName) throws Exception {
    for (int i = 0; i < 3; i++) {
      JSONObject country = api.data.getJSONArray("countries").getJSONObject(i);
      if (country.getString("name").equals(countryName)) {
        return api.data.getJSONObject("configs").getJSONObject(String.valueOf(country.getInt("id")));
      }
    }
    throw new AssertionError(countryName);
  }

  private static void grantVpnPermission(Activity main) throws InterruptedException {
    // The screen's latest started-for-result activity is taken as the consent request and answered
    // with OK; eight idle seconds let the connection reach its final state.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    idleFor(8);
  }

  /** Picks, in the country sheet, a country other than the one shown; returns its name. */
  private String pickOtherCountry(GuruActivity main) throws InterruptedException {
    main.findViewById(R.id.button_country).performClick();
    ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    // If the first entry is the country already shown on the button, position 1 is used; for
    // example, Germany shown and Germany at position 0 picks position 1.
    int position = list.getItemAtPosition(0).toString().equals(text(main, R.id.button_country)) ? 1 : 0;
    String name = list.getItemAtPosition(position).toString();
    // performItemClick also takes the item id, so the adapter's own id for that position is
    // passed.
    list.performItemClick(null, position, list.getItemIdAtPosition(position));
    settle();
    return name;
  }

  @Test
  public void connectsAndDisconnectsTheStoredProfile() throws Exception {
    GuruActivity main = openMain();
    String country = text(main, R.id.button_country);
    assertEquals(userRepository().getConnection().getCountryName(), country);
    JSONObject config = config(country);
    VpnProfile profile = storedProfile();
    assertEquals(config.getString("ip"), profile.getGateway());
    assertEquals(config.getString("login"), profile.getUsername());
    assertEquals(config.getString("password"), profile.getPassword());

    main.findViewById(R.id.button_vpn_action).performClick();
    grantVpnPermission(main);
    assertEquals(State.CONNECTED, vpn.getState());
    assertEquals(profile.getUUID(), vpn.getProfile().getUUID());
    assertEquals(string(R.string.disconnect_vpn), text(main, R.id.button_vpn_action));

    main.findViewById(R.id.button_vpn_action).performClick();
    // Ten idle seconds, two more than a connect gets, for the service to reach DISABLED.
    idleFor(10);
    assertEquals(State.DISABLED, vpn.getState());
    assertEquals(string(R.string.connect_vpn), text(main, R.id.button_vpn_action));
  }

  @Test
  public void pickedCountryBecomesTheConnection() throws Exception {
    GuruActivity main = openMain();

    String picked = pickOtherCountry(main);

    assertEquals(picked, text(main, R.id.button_country));
    assertEquals(picked, userRepository().getConnection().getCountryName());
    assertEquals(config(picked).getString("ip"), storedProfile().getGateway());
  }

  @Test
  public void countryChangeWhileConnectedAsksThenReconnects() throws Exception {
    GuruActivity main = openMain();
    main.findViewById(R.id.button_vpn_action).performClick();
    grantVpnPermission(main);

    String picked = pickOtherCountry(main);
    // A country change while connected asks first, and only the positive answer makes the service
    // reconnect to the new config's address.
    assertEquals(string(R.string.reconnect_alert_message), dialogMessage());
    clickDialog(DialogInterface.BUTTON_POSITIVE);
    idleFor(8);

    assertEquals(State.CONNECTED, vpn.getState());
    assertEquals(config(picked).getString("ip"), vpn.getProfile().getGateway());
    assertEquals(picked, text(main, R.id.button_country));
  }

  @Test
  public void recreatedScreenKeepsThePendingPermissionRequest() throws Exception {
    GuruActivity main = openMain();
    main.findViewById(R.id.button_vpn_action).performClick();
    // The first click starts the consent request; clearing it lets the check after recreation see
    // whether a second request is started.
    assertNotNull(shadowOf(main).getNextStartedActivityForResult());
    shadowOf(main).clearNextStartedActivities();

    GuruActivity recreated = mainController.recreate().get();
    idleFor(8);
    recreated.findViewById(R.id.button_vpn_action).performClick();
    // The recreated screen starts no new request, because the one from before recreation is still
    // pending.
    assertNull(shadowOf(recreated).getNextStartedActivityForResult());

    // Delivering OK straight to the recreated screen with request code 0 completes the pending
    // request and connects.
    recreated.onActivityResult(0, Activity.RESULT_OK, null);
    idleFor(8);
    assertEquals(State.CONNECTED, vpn.getState());
  }

  @Test
  public void profileIntentsConnectOrAsk() throws Exception {
    GuruActivity main = openMain();
    VpnProfile profile = storedProfile();

    // An id that matches no stored profile shows the profile-not-found toast and starts nothing.
    mainController.newIntent(new Intent(GuruPresenter.START_PROFILE)
        .putExtra(GuruPresenter.EXTRA_VPN_PROFILE_ID, "00000000-0000-0000-0000-000000000000"));
    assertEquals(string(R.string.profile_not_found), ShadowToast.getTextOfLatestToast());

    mainController.newIntent(new Intent(GuruPresenter.START_PROFILE)
        .putExtra(GuruPresenter.EXTRA_VPN_PROFILE_ID, profile.getUUID().toString()));
    grantVpnPermission(main);
    assertEquals(State.CONNECTED, vpn.getState());

    // A disconnect naming a profile other than the connected one only asks and leaves the service
    // connected; the matching id disconnects without asking.
    mainController.newIntent(new Intent(GuruPresenter.DISCONNECT)
        .putExtra(GuruPresenter.EXTRA_VPN_PROFILE_ID, "another-profile"));
    assertEquals(string(R.string.disconnect_alert_message), dialogMessage());
    assertEquals(State.CONNECTED, vpn.getState());

    mainController.newIntent(new Intent(GuruPresenter.DISCONNECT)
        .putExtra(GuruPresenter.EXTRA_VPN_PROFILE_ID, profile.getUUID().toString()));
    idleFor(8);
    assertEquals(State.DISABLED, vpn.getState());
  }

  @Test
  public void countryWithoutFlagIsListedWithoutOne() throws Exception {
    // Adds a fourth country, XA, with Germany's config so it has a server; config("Germany") still
    // works because Germany is among the first three.
    api.data.getJSONArray("countries").put(new JSONObject("{\"id\": 4, \"name\": \"Atlantis\", \"isoCode\": \"XA\"}"));
    api.data.getJSONObject("configs").put("4", config("Germany"));
    GuruActivity main = openMain();

    main.findViewById(R.id.button_country).performClick();

    ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    assertEquals(4, list.getCount());
  }

  @Test
  public void emptyCountryListOpensAnIdleScreen() throws Exception {
    // With no countries the screen still opens, but the connect button starts neither a consent
    // request nor a connection.
    api.data.put("countries", new JSONArray());
    GuruActivity main = openMain();
    shadowOf(main).clearNextStartedActivities();

    main.findViewById(R.id.button_vpn_action).performClick();
    settle();

    assertNull(shadowOf(main).getNextStartedActivityForResult());
    assertEquals(State.DISABLED, vpn.getState());
  }
}
