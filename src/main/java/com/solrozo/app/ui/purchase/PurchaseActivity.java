/*
 * Shows the subscription offer screen. onCreate finds the views, has PurchaseConfigurator attach a
 * presenter, and calls init, which puts the screen into a progress state. When the SKU loads, the
 * presenter calls setPurchaseInfo, which replaces the progress bar with the price text, the
 * agreement text and the purchase button. Button taps, activity results and destruction are all
 * forwarded to the presenter, which owns the billing checkout.
 */
package com.solrozo.app.ui.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrozo.app.R;

import org.solovyev.android.checkout.Sku;

public class PurchaseActivity extends AppCompatActivity implements PurchaseContract.View {
	/**
	 * PurchaseConfigurator assigns this during onCreate. Every handler below dereferences it
	 * without a null check, so nothing may call them before configure runs.
	 */
	private PurchaseContract.Presenter mPresenter;

	private ProgressBar progressBar;
	private TextView textDescription;
	private TextView textAgree;
	private Button buttonPurchase;

	public PurchaseActivity() {}

	public void setPresenter(PurchaseContract.Presenter presenter) {
		mPresenter = presenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase);
		// Views must be bound before init runs, because init immediately calls showProgress, which
		// uses progressBar.
		prepareUi();

		PurchaseConfigurator.configure(this, this);
		mPresenter.init();
	}

	private void prepareUi() {
		progressBar = findViewById(R.id.progressBar);
		textDescription = findViewById(R.id.text_description);
		textAgree = findViewById(R.id.text_agree);
		buttonPurchase = findViewById(R.id.button_purchase);

		// The lambda reads mPresenter only when the button is tapped, so it can be registered
		// before configure has set the presenter.
		buttonPurchase.setOnClickListener(v -> mPresenter.purchase());
	}

	@Override
	protected void onDestroy() {
		// Lets the presenter stop its checkout before the activity is torn down.
		mPresenter.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The checkout needs this result to finish a purchase flow started from this activity.
		mPresenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setPurchaseInfo(Sku sku) {
		dismissProgress();

		buttonPurchase.setVisibility(View.VISIBLE);

		// The format string takes the SKU's price as its only argument.
		String description = String.format(getString(R.string.purchase_description), sku.price);
		textDescription.setText(description);
		textDescription.setVisibility(View.VISIBLE);

		// Without a movement method, links in the agreement text would not respond to taps.
		textAgree.setMovementMethod(LinkMovementMethod.getInstance());
		textAgree.setVisibility(View.VISIBLE);
	}

	@Override
	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	private void dismissProgress() {
		progressBar.setVisibility(View.GONE);
	}
}
