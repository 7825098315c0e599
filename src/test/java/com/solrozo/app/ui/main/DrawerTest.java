/*
 * Tests the main screen's navigation drawer against the API server: entering or scanning a device
 * code, deleting devices, and opening support. Each test opens the main screen as a subscribed
 * user through openMain and fires a menu item with drawerAction. It then checks the alert text and
 * the device names held in DeviceCache. Alerts are dismissed with their positive button before the
 * next action, because dialogMessage reads only the latest dialog.
 */
package com.solrozo.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.client.android.Intents;
import com.solrozo.app.HostTest;
import com.solrozo.app.R;
import com.solrozo.app.data.repository.device.DeviceCache;
import com.solrozo.app.model.Device;
import com.solrozo.app.ui.QRActivity;

import com.freshchat.consumer.sdk.ConversationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends HostTest {

  /**
   * Opens the drawer without animation, runs the menu item as a tap would, closes the drawer and
   * settles, so the item's network call and any resulting alert finish before the caller checks
   * them.
   */
  private static void drawerAction(GuruActivity main, int itemId) throws InterruptedException {
    DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
    drawer.openDrawer(GravityCompat.START, false);
    NavigationView navigation = main.findViewById(R.id.nav_view);
    navigation.getMenu().performIdentifierAction(itemId, 0);
    // Robolectric draws no frames, so the closing slide that the app started is finished here.
    drawer.closeDrawer(GravityCompat.START, false);
    settle();
  }

  private static List<String> deviceNames() {
    List<String> names = new ArrayList<>();
    for (Device device : DeviceCache.getInstance().getDevices()) {
      names.add(device.getName());
    }
    return names;
  }

  /**
   * Types the code into the enter-code dialog's field and presses its positive button; clickDialog
   * settles the request and its reply alert.
   */
  private void enterCode(GuruActivity main, String code) throws InterruptedException {
    drawerAction(main, R.id.nav_enter_code);
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edit_device_token)).setText(code);
    clickDialog(DialogInterface.BUTTON_POSITIVE);
  }

  @Test
  public void deviceCodeIsApprovedOrRefused() throws Exception {
    GuruActivity main = openMain();

    // The server accepts TAB-4821, so "Tablet" is added after the two existing devices.
    enterCode(main, "TAB-4821");
    assertEquals(string(R.string.added_device_successful_message), dialogMessage());
    assertEquals(List.of("This phone", "Laptop", "Tablet"), deviceNames());
    clickDialog(DialogInterface.BUTTON_POSITIVE);

    // An empty code gets the refusal message, which differs from the server-failure message
    // checked last.
    enterCode(main, "");
    assertEquals(string(R.string.added_device_error_message), dialogMessage());
    clickDialog(DialogInterface.BUTTON_POSITIVE);

    // With the server stopped the request fails, and that failure has its own server-error
    // message.
    api.stop();
    enterCode(main, "TV-1174");
    assertEquals(string(R.string.added_device_server_error_message), dialogMessage());
  }

  @Test
  public void scannedQrCodeIsApproved() throws Exception {
    GuruActivity main = openMain();
    // Activities started while opening the main screen are cleared, so the next started-for-result
    // entry is the one the scan item starts.
    shadowOf(main).clearNextStartedActivities();
    drawerAction(main, R.id.nav_scan_qr);
    IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(QRActivity.class.getName(), scan.intent.getComponent().getClassName());

    QRActivity qr = Robolectric.buildActivity(QRActivity.class, scan.intent).setup().get();
    // QRActivity started the scanner for a result; feeding that request a ZXing result extra plays
    // the camera's part.
    IntentForResult camera = shadowOf(qr).getNextStartedActivityForResult();
    shadowOf(qr).receiveResult(camera.intent, QRActivity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "TV-1174"));
    assertEquals("TV-1174", shadowOf(qr).getResultIntent().getStringExtra("token"));

    // The QR activity's result code and intent go back to main as the reply to its scan request,
    // which sends TV-1174 and adds "Living room TV".
    shadowOf(main).receiveResult(scan.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    settle();
    assertEquals(string(R.string.added_device_successful_message), dialogMessage());
    assertEquals(List.of("This phone", "Laptop", "Living room TV"), deviceNames());
  }

  @Test
  public void onlyOtherDevicesCanBeDeleted() throws Exception {
    GuruActivity main = openMain();

    drawerAction(main, R.id.nav_my_devices);
    ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    // Position 0 is "This phone", the current device; clicking it opens no confirmation, so no
    // alert is showing.
    list.performItemClick(null, 0, 0);
    settle();
    assertNull(dialogMessage());

    drawerAction(main, R.id.nav_my_devices);
    list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    // Position 1 is another device, so deletion asks first; after the positive answer, only "This
    // phone" is left.
    list.performItemClick(null, 1, 1);
    assertEquals(string(R.string.delete_device_message), dialogMessage());
    clickDialog(DialogInterface.BUTTON_POSITIVE);
    assertEquals(string(R.string.delete_device_successful_message), dialogMessage());
    assertEquals(List.of("This phone"), deviceNames());
  }

  @Test
  public void supportOpensTheConversations() throws Exception {
    GuruActivity main = openMain();
    shadowOf(main).clearNextStartedActivities();

    drawerAction(main, R.id.nav_support);

    // The support item must start the chat library's conversations activity.
    assertEquals(ConversationsActivity.class.getName(),
        shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }
}
