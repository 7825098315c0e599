/*
 * Drives the splash screen. init shows progress, then on the background queue builds a
 * SplashInteractor with fresh Api and repository objects and runs it. The interactor reports on
 * the background thread, so each callback checks that the view exists and the activity is not
 * finishing, then posts work to the UI thread. Success opens GuruActivity, an expired subscription
 * shows its alert, and errors show a retryable alert.
 */
package com.solrozo.app.ui.splash;

import android.app.Activity;
import android.content.Context;

import com.solrozo.app.BackgroundQueue;
import com.solrozo.app.R;
import com.solrozo.app.data.network.Api;
import com.solrozo.app.data.network.Query;
import com.solrozo.app.data.repository.config.ConfigCache;
import com.solrozo.app.data.repository.config.ConfigsRepository;
import com.solrozo.app.data.repository.country.CountriesRepository;
import com.solrozo.app.data.repository.country.CountryCache;
import com.solrozo.app.data.repository.device.DeviceCache;
import com.solrozo.app.data.repository.device.DevicesRepository;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.ui.main.GuruActivity;
import com.solrozo.app.ui.purchase.PurchaseActivity;

import okhttp3.OkHttpClient;

public class SplashPresenter implements SplashContract.Presenter {
	SplashContract.View mView;
	SplashContract.Router mRouter;
	private BackgroundQueue mBackgroundQueue;
	Activity mActivity;

	SplashPresenter(SplashContract.View view,
					SplashContract.Router router,
					BackgroundQueue backgroundQueue,
					Activity activity) {
		mView = view;
		mRouter = router;
		mBackgroundQueue = backgroundQueue;
		mActivity = activity;
	}

	@Override
	public void init() {
		// The view is a constructor argument, so this check only matters if null was passed in.
		if (mView != null) {
			mView.showProgress();
		}

		// A new interactor is built on every call, including retries. The repositories wrap cache
		// singletons, so data stored by an earlier run is replaced, not kept per instance.
		mBackgroundQueue.execute(() -> new SplashInteractor(
				new Api(new Query(), new OkHttpClient()),
				new CountriesRepository(CountryCache.getInstance()),
				new ConfigsRepository(ConfigCache.getInstance()),
				new DevicesRepository(DeviceCache.getInstance()),
				new UserRepository(mActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE), mActivity)
		).init(mSplashInteractorCallback));
	}

	@Override
	public void startActivity(Class aClass) {
		mRouter.startActivity(aClass);
	}

	/**
	 * Each method is called on the background thread. Work is posted with runOnUiThread, and the
	 * isFinishing check drops results that arrive after the activity has started closing.
	 */
	private SplashInteractor.Callback mSplashInteractorCallback = new SplashInteractor.Callback() {
		@Override
		public void successful() {
			if (mView != null && !mActivity.isFinishing()) {
				// The router starts the main screen and finishes the splash.
				mView.runOnUiThread(() -> mRouter.startActivity(GuruActivity.class));
			}
		}

		@Override
		public void failed(int messageId) {
			if (mView != null && !mActivity.isFinishing()) {
				// failed, undefinedError, serverError and connectionError all show the same retry
				// alert, differing only in the message id they pass.
				mView.runOnUiThread(() -> mView.showInitErrorAlert(messageId));
			}
		}

		@Override
		public void undefinedError(int messageId) {
			if (mView != null && !mActivity.isFinishing()) {
				mView.runOnUiThread(() -> mView.showInitErrorAlert(messageId));
			}
		}

		@Override
		public void serverError(int messageId) {
			if (mView != null && !mActivity.isFinishing()) {
				mView.runOnUiThread(() -> mView.showInitErrorAlert(messageId));
			}
		}

		@Override
		public void subscriptionNotFound() {
			if (mView != null && !mActivity.isFinishing()) {
				// Skips any alert and goes straight to the purchase screen.
				mView.runOnUiThread(() -> mRouter.startActivity(PurchaseActivity.class));
			}
		}

		@Override
		public void subscriptionExpired() {
			if (mView != null && !mActivity.isFinishing()) {
				// The alert's OK button later routes to PurchaseActivity.
				mView.runOnUiThread(() -> mView.showSubscriptionExpiredAlert());
			}
		}

		@Override
		public void subscriptionError() {
			if (mView != null && !mActivity.isFinishing()) {
				// The interactor sends no message id for this case, so a fixed string is shown.
				mView.runOnUiThread(() -> mView.showInitErrorAlert(R.string.check_subscription_error));
			}
		}

		@Override
		public void connectionError(int messageId) {
			if (mView != null && !mActivity.isFinishing()) {
				mView.runOnUiThread(() -> mView.showInitErrorAlert(messageId));
			}
		}
	};
}
