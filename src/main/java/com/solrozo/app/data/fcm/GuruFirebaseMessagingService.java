/*
 * Routes Firebase Cloud Messaging traffic to Freshchat: incoming messages that Freshchat
 * recognises go to its SDK and all others are ignored, while each new FCM registration token is
 * passed on so Freshchat can push to this device.
 */
package com.solrozo.app.data.fcm;

import android.annotation.SuppressLint;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

@SuppressLint("Registered")
public class GuruFirebaseMessagingService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    if (Freshchat.isFreshchatNotification(remoteMessage)) {
      Freshchat.getInstance(this).handleFcmMessage(remoteMessage);
    }
  }

  @Override
  public void onNewToken(String token) {
    sendRegistrationToServer(token);
  }

  private void sendRegistrationToServer(String token) {
    Freshchat.getInstance(this).setPushRegistrationToken(token);
  }
}
