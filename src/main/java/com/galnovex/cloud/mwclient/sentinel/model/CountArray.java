/*
 * Counts calls in a ring of time slots that together cover one second, and decides for each call
 * whether it exceeds the configured per-second limit. build splits the limit evenly across the
 * slots. overLimit advances the ring by the time elapsed, adds the call to the current slot and to
 * a running per-second total, and then compares one of them with the limit. Every counter is an
 * atomic updated with compareAndSet or an increment, and it is shared by every thread that calls
 * overLimit.
 */
package com.galnovex.cloud.mwclient.sentinel.model;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

public class CountArray {
  
  private static final Long SECOND_MILLS = 1000L;

  /**
   * Call counts per slot. Each slot spans unitMills ms, and there are 1000 / unitMills slots.
   */
  private AtomicLongArray qpsArray;

  private AtomicLongArray qpsMillsArray;

  private AtomicLong currentMills;

  private AtomicLong secondMills;

  /**
   * Calls allowed per slot, or -1 when there is no limit.
   */
  private AtomicLong limitCount;

  private AtomicLong totalLimitCount;

  /**
   * True when the per-second limit is smaller than the slot count, so the per-slot share would
   * round down. Example: a limit of 10 over 20 slots gives 0 per slot, so the per-second total is
   * checked instead.
   */
  private boolean smallQps;

  /**
   * Calls since secondMills, reset to 1 once a full second has passed.
   */
  private AtomicLong totalQps;

  private AtomicBoolean overlap;

  /**
   * The per-second limit exactly as passed to build; -1 means no limit and 0 rejects every call.
   */
  private AtomicLong totalCount;

  private AtomicLong unitMills;

  private AtomicInteger index = new AtomicInteger(0);

  public static Long getSecondMills() {
    return SECOND_MILLS;
  }

  public AtomicLongArray getQpsArray() {
    return qpsArray;
  }

  public AtomicLongArray getQpsMillsArray() {
    return qpsMillsArray;
  }

  public AtomicLong getCurrentMills() {
    return currentMills;
  }

  public AtomicLong getLimitCount() {
    return limitCount;
  }

  public AtomicLong getTotalLimitCount() {
    return totalLimitCount;
  }

  public boolean isSmallQps() {
    return smallQps;
  }

  public AtomicLong getTotalQps() {
    return totalQps;
  }

  public AtomicBoolean getOverlap() {
    return overlap;
  }

  public AtomicLong getTotalCount() {
    return totalCount;
  }

  public AtomicLong getUnitMills() {
    return unitMills;
  }

  public AtomicInteger getIndex() {
    return index;
  }

  public static CountArray build(long limitCount, int unitMills) {
    // A unitMills of -1 selects a single slot of 1000 ms.
    if (unitMills == -1) {
      unitMills = SECOND_MILLS.intValue();
    }
    CountArray countArray = new CountArray();
    countArray.limitCount = new AtomicLong(
        limitCount == -1 ? -1 : limitCount / (SECOND_MILLS / unitMills));
    countArray.totalCount = new AtomicLong(limitCount);
    countArray.smallQps = limitCount < SECOND_MILLS / unitMills;
    countArray.currentMills = new AtomicLong(new Date().getTime());
    countArray.secondMills = new AtomicLong(countArray.currentMills.get());
    countArray.unitMills = new AtomicLong(unitMills);
    int len = SECOND_MILLS.intValue() / unitMills;
    countArray.qpsArray = new AtomicLongArray(len);
    countArray.qpsMillsArray = new AtomicLongArray(len);
    countArray.totalQps = new AtomicLong(0L);
    initQpsMillsArray(countArray);
    countArray.overlap = new AtomicBoolean(false);
    return countArray;
  }

  private static void initQpsMillsArray(CountArray countArray) {
    int len = countArray.qpsMillsArray.length();
    for (int i = 0; i < len; i++) {
      // Slot i is stamped with a start time of currentMills + i * unitMills.
      countArray.qpsMillsArray.set(i,
          countArray.currentMills.get() + i * countArray.unitMills.get());
    }
  }

  public boolean overLimit() {
    long now = new Date().getTime();
    long curMills = this.currentMills.get();
    long laps = now - this.currentMills.get();
    int curIndex = this.index.get();

    // Example: 120 ms after currentMills with 50 ms slots, step is 2, so the index moves two slots
    // on, wrapping modulo the slot count.
    long step = laps / this.unitMills.get();
    Long nextIndex = (curIndex + step) % qpsArray.length();

    // Only a thread that still sees curIndex moves the index, so racing threads advance it at most
    // once for the same reading.
    index.compareAndSet(curIndex, nextIndex.intValue());
    // Once more than one slot has passed since currentMills, the window restarts: the new slot
    // holds this one call.
    if (laps > this.unitMills.get()) {
      currentMills.compareAndSet(curMills, now);
      qpsArray.compareAndSet(nextIndex.intValue(), qpsArray.get(index.get()), 1);
    } else {
      long count = qpsArray.get(nextIndex.intValue());
      qpsArray.compareAndSet(nextIndex.intValue(), count, count + 1);
    }
    // The running total counts over a whole second: once a second has passed since its start it
    // restarts with this one call.
    long secMills = this.secondMills.get();
    if (now - secMills >= SECOND_MILLS) {
      secondMills.compareAndSet(secMills, now);
      totalQps.set(1L);
    } else {
      totalQps.incrementAndGet();
    }

    // A limit of -1 never blocks. A configured limit of 0 blocks every call before any counts are
    // compared.
    if (this.limitCount.get() == -1) {
      return false;
    } else {
      if (totalCount.get() == 0) {
        return true;
      } else {
        return limitCompare(qpsArray.get(index.get()), limitCount.get());
      }
    }
  }

  private boolean limitCompare(Long qps, Long limitCount) {
    // Small limits compare the whole-second total with the configured limit, and larger ones
    // compare the current slot with its per-slot share.
    if (smallQps) {
      return totalQps.get() > totalCount.get();
    } else {
      return qps > limitCount;
    }
  }

  public void exit() {

  }

  /**
   * Estimates a per-second rate from the current slot alone. Example: 61 calls in one of 5 slots
   * reads as 305.
   */
  public long totalCount() {
    return qpsArray.get(index.get()) * qpsArray.length();
  }

  /**
   * Demo: makes 3000 calls about 1 ms apart against a 300-per-second limit in 200 ms slots,
   * printing each rejected call, then the final estimate and the elapsed time.
   */
  public static void main(String[] args) {
    try {
      long start = new Date().getTime();
      CountArray countArray = CountArray.build(300, 200);
      int count = 0;
      while (count < 3000) {
        if (countArray.overLimit()) {
          System.out.print("qps over limit, qps is: " + countArray.totalCount() + ", index is: "
              + countArray.getIndex() + ", arrayQps is: "
              + countArray.getQpsArray().get(countArray.getIndex().get()) + "\n");
        }
        count++;
        Thread.sleep(1);
      }
      countArray.exit();
      System.out.print(countArray.totalCount());
      countArray.exit();
      long end = new Date().getTime();
      long cost = end - start;
      System.out.print("cost mills: " + cost);
    } catch (Exception e) {
      System.out.print(e.getMessage());
    }
  }
}
