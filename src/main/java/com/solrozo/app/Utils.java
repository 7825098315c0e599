/*
 * Reports whether the active network is connected, asking the system connectivity service through
 * the application instance.
 */
package com.solrozo.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

  /**
   * True when the active network is connected.
   */
  public static boolean isConnected() {
    // Needs SolroZoApplication.onCreate to have run first, because get() returns the instance set
    // there.
    ConnectivityManager manager = (ConnectivityManager) SolroZoApplication.get()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }
}
