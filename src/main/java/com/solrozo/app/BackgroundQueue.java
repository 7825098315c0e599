package com.solrozo.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for network work; tasks run one after another in the order given.
 */
public class BackgroundQueue {

  private static final BackgroundQueue instance = new BackgroundQueue();

  /**
   * A single thread keeps tasks in submission order, so a task queued now runs only after every
   * earlier one has finished.
   */
  private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

  private BackgroundQueue() {
  }

  public static BackgroundQueue getInstance() {
    return instance;
  }

  public void execute(Runnable runnable) {
    mExecutor.execute(runnable);
  }
}
