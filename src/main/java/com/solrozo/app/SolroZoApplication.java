package com.solrozo.app;

import android.app.Application;

import org.solovyev.android.checkout.Billing;

/**
 * Holds the process-wide checkout Billing, created on first use.
 */
public class SolroZoApplication extends Application {

  /**
   * The store listing's public key is not part of the sources. This placeholder is no key, so no
   * purchase signature verifies until the real key is put here.
   */
  private static final String PUBLIC_KEY = "PLACEHOLDER_NOT_A_KEY";

  /**
   * Set in onCreate; get() returns null until the Application has been created.
   */
  private static SolroZoApplication instance;

  private Billing mBilling;

  public static SolroZoApplication get() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  /**
   * Created on the first call and reused after that; the null check takes no lock, so concurrent
   * first calls could each build a Billing.
   */
  public Billing getBilling() {
    if (mBilling == null) {
      mBilling = new Billing(this, new Billing.DefaultConfiguration() {
        @Override
        public String getPublicKey() {
          return PUBLIC_KEY;
        }
      });
    }
    return mBilling;
  }
}
