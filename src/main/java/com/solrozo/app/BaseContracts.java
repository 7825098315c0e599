package com.solrozo.app;

public interface BaseContracts {
  /**
   * Every screen's view; an Activity already has this method.
   */
  interface View {
    /**
     * Lets work done off the main thread post view updates back through any screen.
     */
    void runOnUiThread(Runnable action);
  }
}
