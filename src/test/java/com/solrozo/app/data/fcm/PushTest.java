/*
 * Checks that GuruFirebaseMessagingService posts a notification for a data message whose source is
 * freshchat, with the body as its text, and posts nothing for a message without that source.
 */
package com.solrozo.app.data.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

  @Test
  public void onlyChatPushesAreShown() {
    GuruFirebaseMessagingService service = Robolectric.buildService(GuruFirebaseMessagingService.class).create().get();
    NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    service.onMessageReceived(new RemoteMessage.Builder("app@push").addData("body", "Plain push").build());
    assertEquals(0, shadowOf(manager).size());

    // The second message differs from the first only by the source key, so the count moving from 0
    // to 1 ties the notification to that key.
    service.onMessageReceived(new RemoteMessage.Builder("app@push")
        .addData("source", "freshchat").addData("body", "Agent replied").build());
    assertEquals(1, shadowOf(manager).size());
    // EXTRA_TEXT of the one posted notification must carry the message body.
    assertEquals("Agent replied", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
  }
}
