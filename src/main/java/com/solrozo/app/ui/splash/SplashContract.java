/*
 * Declares the splash screen's roles. The presenter's startActivity lets the view navigate through
 * the router after an alert.
 */
package com.solrozo.app.ui.splash;

import com.solrozo.app.BaseContracts;

public interface SplashContract {
	interface View extends BaseContracts.View {
		void showSubscriptionExpiredAlert();

		void showInitErrorAlert(int messageId);

		void showProgress();
	}

	interface Presenter {
		void init();

		void startActivity(Class aClass);
	}

	interface Router {
		void startActivity(Class aClass);
	}
}
