/*
 * Represents one named guarded resource. It combines a CountArray for rate limits, an AutoSwitch
 * that can turn the checks off after many failures, a count of threads currently inside, and a
 * short history of per-second trace counts. enter fetches or creates the entry through
 * EntryManager and, unless the switch is off, runs enterEntry, which throws
 * SentinelBlockedException when the rate or thread limit is hit. Limits take effect only after
 * reload, because enterEntry checks nothing while clusterEntryStrategy is null. Each enter that
 * returns must be matched by an exit so that threadCount falls back.
 */
package com.galnovex.cloud.mwclient.sentinel.model;

import com.galnovex.cloud.mwclient.sentinel.EntryManager;
import com.galnovex.cloud.mwclient.sentinel.model.cluster.ClusterEntryStrategy;
import com.galnovex.cloud.mwclient.sentinel.model.exception.SentinelBlockedException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicLong;

public class Entry {
  private static DateFormat fullDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,
      DateFormat.FULL);

  private String desc;

  private CountArray countArray;

  private AutoSwitch autoSwitch;

  /**
   * Number of calls currently between enter and exit.
   */
  private AtomicLong threadCount = new AtomicLong(0L);

  private AtomicLong currentMills;

  /**
   * Null until the first reload, and while it is null no limits are enforced.
   */
  private ClusterEntryStrategy clusterEntryStrategy;
  
  /**
   * Slot width handed to CountArray; 50 ms gives 20 slots per second.
   */
  private static final int DEFALUT_UNIT_MILLS = 50;

  private static Long secondDivCount = 10L;
  
  private static Long millisForSecond = 1000L;

  /**
   * Computed once at class load as 1000 / 10 = 100, so the later setters for the other two values
   * do not change it.
   */
  private static Long slotMills = millisForSecond/secondDivCount;

  /**
   * Holds at most 10 trace buckets, the newest last, and each bucket spans roughly one second.
   */
  private LinkedBlockingDeque<StatEntry> statEntries = new LinkedBlockingDeque<StatEntry>(10);

  private String rootDesc;

  public static Long getSecondDivCount() {
    return secondDivCount;
  }

  public static void setSecondDivCount(Long secondDivCount) {
    Entry.secondDivCount = secondDivCount;
  }

  public static Long getMillisForSecond() {
    return millisForSecond;
  }

  public static void setMillisForSecond(Long millisForSecond) {
    Entry.millisForSecond = millisForSecond;
  }

  public static Long getSlotMills() {
    return slotMills;
  }

  public static void setSlotMills(Long slotMills) {
    Entry.slotMills = slotMills;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public CountArray getCountArray() {
    return countArray;
  }

  public void setCountArray(CountArray countArray) {
    this.countArray = countArray;
  }

  public AutoSwitch getAutoSwitch() {
    return autoSwitch;
  }

  public void setAutoSwitch(AutoSwitch autoSwitch) {
    this.autoSwitch = autoSwitch;
  }

  public AtomicLong getThreadCount() {
    return threadCount;
  }

  public void setThreadCount(AtomicLong threadCount) {
    this.threadCount = threadCount;
  }

  public AtomicLong getCurrentMills() {
    return currentMills;
  }

  public void setCurrentMills(AtomicLong currentMills) {
    this.currentMills = currentMills;
  }

  public ClusterEntryStrategy getClusterEntryStrategy() {
    return clusterEntryStrategy;
  }

  public void setClusterEntryStrategy(ClusterEntryStrategy clusterEntryStrategy) {
    this.clusterEntryStrategy = clusterEntryStrategy;
  }

  public LinkedBlockingDeque<StatEntry> getStatEntries() {
    return statEntries;
  }

  public void setStatEntries(LinkedBlockingDeque<StatEntry> statEntries) {
    this.statEntries = statEntries;
  }

  public String getRootDesc() {
    return rootDesc;
  }

  public void setRootDesc(String rootDesc) {
    this.rootDesc = rootDesc;
  }
  
  public static int getDefalutUnitMills() {
    return DEFALUT_UNIT_MILLS;
  }

  public Entry(String name) {
    this.desc = name;
    this.currentMills = new AtomicLong(new Date().getTime());
    // Starts with no limit (-1) until reload supplies a qps.
    this.countArray = CountArray.build(-1, getDefalutUnitMills());
    this.autoSwitch = AutoSwitch.newInstance(name);
    // The constructor registers the new entry in EntryManager itself.
    EntryManager.addEntry(this);
  }

  /**
   * Stores the limits and rebuilds the CountArray only when qps differs from the current limit, so
   * a reload with the same qps keeps the counts already gathered. Example: a qps of 100 gives 5
   * calls per 50 ms slot.
   */
  public void reload(long qps, long threadCount) {
    if (clusterEntryStrategy == null) {
      clusterEntryStrategy = new ClusterEntryStrategy(this.desc);
    }
    clusterEntryStrategy.setQps(qps);
    clusterEntryStrategy.setThreadCount(threadCount);
    if (qps != countArray.getTotalCount().get()) {
      countArray = CountArray.build(qps, getDefalutUnitMills());
    }
  }

  public static Entry enter(String name) {
    Entry entry = EntryManager.getEntry(name);
    if (entry == null) {
      entry = new Entry(name);
    }
    // While the auto switch is off, the limit checks are skipped; the call still counts as a
    // running thread, as exit takes it off again.
    if (!entry.autoSwitch.off()) {
      entry.enterEntry();
    } else {
      entry.threadCount.incrementAndGet();
    }
    return entry;
  }
  
  /**
   * Adds traceKey to the newest bucket, and opens a new bucket when there is none yet or the
   * newest one is more than millisForSecond old.
   */
  public void statTrace(String traceKey) {
    StatEntry statEntry = statEntries.peekLast();
    long now = new Date().getTime();
    if (statEntry == null) {
      synchronized (statEntries) {
        statEntry = new StatEntry(now);
        statEntry.stat(traceKey);
        statEntries.addLast(statEntry);
      }
    } else if (now - statEntry.getTimestamp() > millisForSecond) {
      synchronized (statEntries) {
        statEntry = new StatEntry(now);
        statEntry.stat(traceKey);
        // when the deque is full, drop the oldest entry to make room
        if (!statEntries.offer(statEntry)) {
          statEntries.removeFirst();
          statEntries.addLast(statEntry);
        }
      }
    } else {
      statEntry.stat(traceKey);
    }
  }

  /**
   * The thread count rises before the checks, and both blocking branches undo the increment
   * before throwing, as a blocked call is never exited. The qps check runs first, so a call
   * rejected for threads has already been counted toward qps.
   */
  public void enterEntry() {
    threadCount.incrementAndGet();
    // Read after the increment, so the call counts itself. With a thread limit of 4, the fifth
    // concurrent call sees 5 and is rejected.
    long tCount = threadCount.longValue();
    if (clusterEntryStrategy != null) {
      if (countArray.overLimit()) {
        threadCount.decrementAndGet();
        throw new SentinelBlockedException("qps exceed, qps is: " + countArray.totalCount());
      } else if (tCount > clusterEntryStrategy.getThreadCount()) {
        threadCount.decrementAndGet();
        throw new SentinelBlockedException("thread count exceed, thread count is: " + tCount);
      }
    }
  }

  /**
   * Also needed after an enter made while the switch was off, since that path raised threadCount
   * as well.
   */
  public void exit() {
    threadCount.decrementAndGet();
    countArray.exit();
  }

  /**
   * Passes the outcome to the AutoSwitch before leaving, so a run of failures can turn the limit
   * checks off for later enters.
   */
  public void exit(boolean result) {
    autoSwitch.stat(result);
    exit();
  }

  public String info() {
    StringBuilder sb = new StringBuilder(128);
    // The qps line prints the configured limit held by CountArray (-1 before any reload), not the
    // measured rate.
    sb.append(fullDateFormat.format(new Date())).append("   ").append("desc: ").append(desc)
        .append("\n").append("qps: ").append(countArray.getTotalCount()).append("\n")
        .append("threadCount: ").append(threadCount.get()).append("\n").append("executeInfo: \n")
        .append("     ");
    // A LinkedBlockingDeque iterator is weakly consistent, so buckets added while this runs may or
    // may not appear.
    for (Iterator<StatEntry> statEntryIterator = statEntries.iterator(); statEntryIterator
        .hasNext();) {
      StatEntry statEntry = statEntryIterator.next();
      sb.append(statEntry.toString()).append("\n").append("     ");
    }
    return sb.toString();
  }
}
