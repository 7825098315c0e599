/*
 * Starts the given activity class and finishes the current one, so this screen does not remain on
 * the back stack.
 */
package com.solrozo.app.ui.purchase;

import android.app.Activity;
import android.content.Intent;

public class PurchaseRouter implements PurchaseContract.Router {
	private Activity mActivity;

	PurchaseRouter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void startActivity(Class aClass) {
		mActivity.startActivity(new Intent(mActivity, aClass));
		mActivity.finish();
	}
}
