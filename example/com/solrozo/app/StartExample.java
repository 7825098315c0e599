/*
 * Walks the app from its launcher screen through each activity that the previous one starts,
 * pressing only the positive button of any alert, and prints the visible text of every screen and
 * alert on the way. start() launches the local API server and a BillingService that lists one
 * monthly subscription, then binds both services through HostTest. It then loops: settle
 * background work, print the current view tree, answer a showing alert, and build the activity the
 * current one started. The loop ends when a screen starts nothing.
 */
package com.solrozo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solrozo.app.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;
import standin.BillingService;

/**
 * Starts the app from its launcher as Android would, with the API and store stand-ins, and prints
 * what each screen shows. It does the host's part only: no subscription, nothing paid.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

  @Test
  public void start() throws Exception {
    ApiServer api = HostTest.startApi();
    BillingService billing = new BillingService();
    billing.addProduct("com.solrozo.app.monthly.auto.renewable.subscriptions", "subs", "Monthly", "$4.99");
    HostTest.bindServices(RuntimeEnvironment.getApplication(), billing);

    Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
    while (screen != null) {
      // Settling before printing lets network replies and posted UI updates land; otherwise a
      // screen could print only its loading state.
      HostTest.settle();
      System.out.println("== " + screen.getClass().getSimpleName());
      print(screen.getWindow().getDecorView(), "   ");
      // getLatestDialog can return a dialog already dismissed on an earlier screen, so isShowing
      // is checked; the cast expects every showing dialog to be an AndroidX AlertDialog.
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        System.out.println("== alert, answered with " + ok.getText());
        print(dialog.getWindow().getDecorView(), "   ");
        ok.performClick();
        HostTest.settle();
      }
      Intent next = shadowOf(screen).getNextStartedActivity();
      // The next screen is built from the started intent's component class with that same intent,
      // so its extras arrive, and setup runs it through create, start and resume.
      screen = next == null ? null : Robolectric.buildActivity(
          Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
    api.stop();
  }

  /**
   * Depth-first walk with a fixed indent: a ProgressBar prints as (loading), and non-empty text
   * prints as is, with buttons in brackets. Containers recurse into their children. A view that is
   * not VISIBLE hides its whole subtree.
   */
  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof ProgressBar) {
      System.out.println(indent + "(loading)");
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      String text = ((TextView) view).getText().toString();
      System.out.println(indent + (view instanceof Button ? "[" + text + "]" : text));
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }
}
