/*
 * Starts the given activity class and finishes the splash, so pressing Back from the next screen
 * does not return here.
 */
package com.solrozo.app.ui.splash;

import android.app.Activity;
import android.content.Intent;

public class SplashRouter implements SplashContract.Router {
	private Activity mActivity;

	SplashRouter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void startActivity(Class aClass) {
		mActivity.startActivity(new Intent(mActivity, aClass));
		mActivity.finish();
	}
}
