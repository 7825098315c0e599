/*
 * Tests the subscription purchase screen against the BillingService. With the monthly product
 * listed, the screen shows its price, hides the progress bar and sends one buy request for that
 * product and type without finishing. With only another product listed, the screen stays on the
 * progress bar and shows no buy button.
 */
package com.solrozo.app.ui.purchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solrozo.app.HostTest;
import com.solrozo.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends HostTest {
  private static final String SUBSCRIPTION = "com.solrozo.app.monthly.auto.renewable.subscriptions";

  private PurchaseActivity open() throws InterruptedException {
    PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    settle();
    return activity;
  }

  @Test
  public void showsThePriceAndSendsTheBuyRequest() throws Exception {
    // The price is given already formatted, so the description must contain "4,99 €" exactly as
    // the store returns it.
    billing.addProduct(SUBSCRIPTION, "subs", "Monthly", "4,99 €");

    PurchaseActivity activity = open();

    TextView description = activity.findViewById(R.id.text_description);
    assertTrue(description.getText().toString().contains("4,99 €"));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.text_agree).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    View buy = activity.findViewById(R.id.button_purchase);
    assertEquals(View.VISIBLE, buy.getVisibility());

    buy.performClick();
    settle();
    // buyRequests records each buy as product id and type, so exactly one entry matching the
    // subscription and "subs" means the click sent a single request.
    assertEquals(1, billing.buyRequests.size());
    assertArrayEquals(new String[]{SUBSCRIPTION, "subs"}, billing.buyRequests.get(0));
    assertTrue(!activity.isFinishing());
  }

  @Test
  public void missingProductKeepsTheProgress() throws Exception {
    // Only a product with another id is offered, so the screen never receives the subscription's
    // details.
    billing.addProduct("another.product", "subs", "Yearly", "40 €");

    PurchaseActivity activity = open();

    assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.button_purchase).getVisibility());
  }
}
