/*
 * Builds a PurchasePresenter from the activity, a PurchaseRouter and a UserRepository backed by
 * the "Preferences" shared preferences, then installs it with setPresenter.
 */
package com.solrozo.app.ui.purchase;

import android.app.Activity;
import android.content.Context;

import com.solrozo.app.data.repository.user.UserRepository;

public class PurchaseConfigurator {
	public static void configure(Activity context, PurchaseActivity activity) {
		PurchasePresenter presenter = new PurchasePresenter(
				activity,
				new PurchaseRouter(context),
				new UserRepository(context.getSharedPreferences("Preferences", Context.MODE_PRIVATE), context),
				context
		);
		activity.setPresenter(presenter);
	}
}
