/*
 * Splash screen that runs start-up loading through SplashPresenter. It shows progress while
 * loading, and on failure shows a non-cancelable alert. The expired-subscription alert's button
 * routes to PurchaseActivity, and the error alert's button reruns init.
 */
package com.solrozo.app.ui.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solrozo.app.R;
import com.solrozo.app.ui.purchase.PurchaseActivity;

public class SplashActivity extends AppCompatActivity implements SplashContract.View {
	private SplashContract.Presenter mPresenter;

	private ProgressBar progressBar;

	public SplashActivity() {}

	public void setPresenter(SplashContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prepareUi();

		// Views are bound first, because init calls showProgress straight away.
		SplashConfigurator.configure(this, this);

		mPresenter.init();
	}

	private void prepareUi() {
		progressBar = findViewById(R.id.progressBar);
	}

	@Override
	public void showSubscriptionExpiredAlert() {
		dismissProgress();

		// Non-cancelable, so pressing the button is the only way to leave the alert and the app
		// cannot sit idle behind it.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.attention)
				.setMessage(R.string.subscription_expired)
				.setPositiveButton(R.string.ok, (dialog, which) -> mPresenter.startActivity(PurchaseActivity.class))
				.show();
	}

	@Override
	public void showInitErrorAlert(int messageId) {
		dismissProgress();

		// "Try again" calls init again, which shows the progress bar and runs the whole loading
		// chain from the start.
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.error)
				.setMessage(messageId)
				.setPositiveButton(R.string.try_again, (dialog, which) -> mPresenter.init())
				.show();
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
