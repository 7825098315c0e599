/*
 * Carries out the presenter's navigation on the activity given to the constructor. The class
 * overloads build an explicit intent, and the intent overload launches a prepared one. Results
 * arrive in that activity's onActivityResult with the given request code. startFreshChat opens the
 * Freshchat conversations screen.
 */
package com.solrozo.app.ui.main;

import android.app.Activity;
import android.content.Intent;

import com.freshchat.consumer.sdk.Freshchat;

public class GuruRouter implements GuruContract.Router {

    private Activity mActivity;

    GuruRouter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void startActivity(Class activityClass) {
        mActivity.startActivity(new Intent(mActivity, activityClass));
    }

    @Override
    public void startActivityForResult(Class activityClass, int requestCode) {
        mActivity.startActivityForResult(new Intent(mActivity, activityClass), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        mActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startFreshChat() {
        Freshchat.showConversations(mActivity);
    }


}
