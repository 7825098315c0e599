/*
 * Runs the purchase screen's billing. init creates and starts an activity checkout, registers a
 * purchase flow, and loads the inventory for one subscription SKU; the loaded SKU is passed to the
 * view. purchase waits until billing is ready, then launches that flow. On success, the purchase
 * token is saved and the router moves to SplashActivity, which re-checks the subscription. init
 * must run before the other methods, because they all use mCheckout.
 */
package com.solrozo.app.ui.purchase;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.solrozo.app.SolroZoApplication;
import com.solrozo.app.data.repository.user.UserRepository;
import com.solrozo.app.ui.splash.SplashActivity;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class PurchasePresenter implements PurchaseContract.Presenter {
	/**
	 * The same id is used both to load the SKU and to buy it, so the two always refer to the same
	 * product.
	 */
	private final String SUBSCRIPTION_ID = "com.solrozo.app.monthly.auto.renewable.subscriptions";

	private ActivityCheckout mCheckout;
	private PurchaseContract.View mView;
	private PurchaseContract.Router mRouter;
	private UserRepository mUserRepository;
	private Activity mActivity;

	PurchasePresenter(PurchaseContract.View view,
						  PurchaseContract.Router router,
						  UserRepository userRepository,
						  Activity activity) {
		mView = view;
		mRouter = router;
		mUserRepository = userRepository;
		mActivity = activity;
	}

	@Override
	public void init() {
		mView.showProgress();

		mCheckout = Checkout.forActivity(mActivity, SolroZoApplication.get().getBilling());
		// The checkout is started before the purchase flow is created, so that purchase() can
		// later fetch the flow with getPurchaseFlow.
		mCheckout.start();
		mCheckout.createPurchaseFlow(new PurchaseListener());

		Inventory.Request request = Inventory.Request.create();
		request.loadAllPurchases();
		request.loadSkus(ProductTypes.SUBSCRIPTION, SUBSCRIPTION_ID);
		// Results arrive in InventoryCallback. Until they do, the view stays in its progress
		// state.
		mCheckout.makeInventory().load(request, new InventoryCallback());
	}

	@Override
	public void purchase() {
		// whenReady defers the request until the billing connection is ready, so a tap that
		// arrives before the connection is up is not lost.
		mCheckout.whenReady(new Checkout.EmptyListener() {
			@Override
			public void onReady(@NonNull BillingRequests requests) {
				requests.purchase(ProductTypes.SUBSCRIPTION, SUBSCRIPTION_ID, null, mCheckout.getPurchaseFlow());
			}
		});
	}

	@Override
	public void onDestroy() {
		mCheckout.stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCheckout.onActivityResult(requestCode, resultCode, data);
	}

	private class InventoryCallback implements Inventory.Callback {
		@Override
		public void onLoaded(@NonNull Inventory.Products products) {
			final Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
			Sku sku = product.getSku(SUBSCRIPTION_ID);
			// If the subscription SKU is missing from the result, setPurchaseInfo is never called
			// and the progress bar stays visible.
			if (sku != null) {
				mView.setPurchaseInfo(sku);
			}
		}
	}

	private class PurchaseListener extends EmptyRequestListener<Purchase> {
		@Override
		public void onSuccess(@NonNull Purchase purchase) {
			// Saved so that SplashInteractor sends this token, instead of generating a UUID, when
			// it checks the subscription status.
			mUserRepository.savePurchaseToken(purchase.token);
			mRouter.startActivity(SplashActivity.class);
		}

		@Override
		public void onError(int response, @NonNull Exception e) {

		}
	}
}
