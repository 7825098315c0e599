/*
 * Declares the purchase screen's three roles: PurchaseActivity implements View, PurchasePresenter
 * implements Presenter and PurchaseRouter implements Router.
 */
package com.solrozo.app.ui.purchase;

import android.content.Intent;

import com.solrozo.app.BaseContracts;

import org.solovyev.android.checkout.Sku;

public interface PurchaseContract {
	interface View extends BaseContracts.View {
		void setPurchaseInfo(Sku sku);

		void showProgress();
	}

	interface Presenter {
		void init();

		void purchase();

		void onDestroy();

		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	interface Router {
		void startActivity(Class aClass);
	}
}
