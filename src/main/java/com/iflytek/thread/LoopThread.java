/*
 * Thread base class: start raises the volatile running flag before the thread begins, run calls
 * runLoop then logs the exit, and requestStop clears the flag and interrupts only if it was set.
 */
package com.iflytek.thread;

import com.iflytek.util.log.DebugLog;

public abstract class LoopThread extends Thread {
  protected volatile boolean running = false;

  @Override
  public final void start() {
    running = true;
    super.start();
  }

  @Override
  public void run() {
    runLoop();

    if (DebugLog.isEnabled()) {
      DebugLog.debug(getClass().getSimpleName(), "thread " + getName() + " Exit with code:0\n");
    }
  }

  protected abstract void runLoop();

  public final void requestStop() {
    if (running) {
      running = false;
      super.interrupt();
    }
  }
}
