/*
 * Creates a SplashPresenter with a SplashRouter and the shared BackgroundQueue instance, then
 * installs it on the activity.
 */
package com.solrozo.app.ui.splash;

import android.app.Activity;

import com.solrozo.app.BackgroundQueue;

public class SplashConfigurator {
	public static void configure(Activity context, SplashActivity activity) {
		SplashPresenter presenter = new SplashPresenter(
				activity,
				new SplashRouter(context),
				BackgroundQueue.getInstance(),
				context
		);
		activity.setPresenter(presenter);
	}
}
