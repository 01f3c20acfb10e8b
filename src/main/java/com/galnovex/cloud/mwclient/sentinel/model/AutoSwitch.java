/*
 * Tracks the call outcomes of one method in one-minute windows and sets an off flag once the
 * failures in a window exceed 50. While the flag is off, a success seen more than 5000 ms after
 * the window start clears it. Any success that opens a new minute also clears it. Entry feeds
 * results in through stat and reads off to decide whether to skip its limit checks.
 */
package com.galnovex.cloud.mwclient.sentinel.model;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AutoSwitch {

  private static final long millisForMinute = 60 * 1000L;

  private AtomicLong currentTime;

  private AtomicLong totalCount;

  private AtomicLong failCount;

  private AtomicLong threshold;

  /**
   * Milliseconds that must pass after the window start before a success can clear the off flag.
   */
  private AtomicInteger collaps;

  private AtomicBoolean off = new AtomicBoolean(false);

  private String methodName;

  public AutoSwitch(String methodName) {
    this.currentTime = new AtomicLong(System.currentTimeMillis());
    this.methodName = methodName;
    collaps = new AtomicInteger(5000);
    threshold = new AtomicLong(50);
    failCount = new AtomicLong(0);
    totalCount = new AtomicLong(0);
  }

  public static AutoSwitch newInstance(String methodName) {
    return new AutoSwitch(methodName);
  }

  public boolean off() {
    return this.off.get();
  }

  /**
   * Example: the 51st failure within a minute makes failCount 51, which is above 50, so off is
   * set. A success more than 5000 ms after currentTime then resets failCount and clears off.
   */
  public void stat(boolean result) {
    long millis = System.currentTimeMillis();
    long currentMills = currentTime.get();
    if (!isCurrentMinute(millis)) {
      failCount.set(0);
      totalCount.set(0);
      // compareAndSet lets only one of several threads that see the minute expire move the window
      // start.
      currentTime.compareAndSet(currentMills, millis);
      if (result && off.get()) {
        off.compareAndSet(true, false);
      }
      if (!result) {
        failCount.incrementAndGet();
      }
      totalCount.incrementAndGet();
      return;
    }
    if (off.get()) {
      if (millis - currentMills > collaps.get()) {
        // Moving the window start here also restarts the minute, and a further success must again
        // wait more than 5000 ms.
        currentTime.compareAndSet(currentMills, millis);
        if (result) {
          failCount.set(0);
          off.compareAndSet(true, false);
        }
      }
    } else {
      if (!result) {
        failCount.incrementAndGet();
      }
      if (failCount.get() > threshold.get()) {
        off.compareAndSet(false, true);
      }
    }
  }

  private boolean isCurrentMinute(long millis) {
    return millis - currentTime.get() < millisForMinute;
  }

}
