/*
 * Stand-in for the Freshchat support chat SDK's conversations screen: a plain screen, as the chat
 * service itself is not rebuilt here.
 */
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ConversationsActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("Support");
    TextView text = new TextView(this);
    text.setText("No conversations yet.");
    setContentView(text);
  }
}
