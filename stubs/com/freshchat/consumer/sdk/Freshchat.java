/*
 * Stand-in for the Freshchat support chat SDK (a hosted chat service, not rebuilt here). Pushes
 * whose data name the chat as their source are its own; it shows them as a notification, keeps
 * the push token it is given, and opens a plain conversations screen.
 */
package com.freshchat.consumer.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.RemoteMessage;

public class Freshchat {

  static final String SOURCE = "freshchat";
  private static final String CHANNEL = "support_chat";
  private static String sPushToken;

  private final Context mContext;

  private Freshchat(Context context) {
    mContext = context.getApplicationContext();
  }

  public static Freshchat getInstance(Context context) {
    return new Freshchat(context);
  }

  public static boolean isFreshchatNotification(RemoteMessage message) {
    return SOURCE.equals(message.getData().get("source"));
  }

  public static void showConversations(Context context) {
    context.startActivity(new Intent(context, ConversationsActivity.class));
  }

  public void handleFcmMessage(RemoteMessage message) {
    NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Support", NotificationManager.IMPORTANCE_DEFAULT));
    }
    android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new android.app.Notification.Builder(mContext, CHANNEL)
        : new android.app.Notification.Builder(mContext);
    manager.notify(message.hashCode(), builder
        .setSmallIcon(mContext.getApplicationInfo().icon)
        .setContentTitle("Support")
        .setContentText(message.getData().get("body"))
        .build());
  }

  /**
   * The token is only kept here; the Freshchat SDK registers it with its service so chat pushes
   * reach this device.
   */
  public void setPushRegistrationToken(String token) {
    sPushToken = token;
  }
}
