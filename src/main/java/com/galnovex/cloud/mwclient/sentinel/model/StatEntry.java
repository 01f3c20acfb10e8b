/*
 * Counts how many times each trace key is seen in a bucket that starts at a given timestamp. It
 * uses a concurrent map of atomic counters so several threads can record at once, and toString
 * lists one key:count pair per line.
 */
package com.galnovex.cloud.mwclient.sentinel.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StatEntry {
  
  private Long timestamp;
  
  private Map<String,AtomicLong> statInfo = new ConcurrentHashMap<String,AtomicLong>();

  public Long getTimestamp() {
    return timestamp;
  }

  public Map<String,AtomicLong> getStatInfo() {
    return statInfo;
  }

  public StatEntry(Long timestamp) {
    this.timestamp = timestamp;
  }
  
  public void stat(String traceKey) {
    // The first sighting of a key creates its counter with a value of 1.
    if(statInfo.get(traceKey) == null) {
      // another thread may have put the key meanwhile: its counter then takes this sighting
      AtomicLong first = statInfo.putIfAbsent(traceKey, new AtomicLong(1));
      if (first != null) {
        first.incrementAndGet();
      }
    } else {
      statInfo.get(traceKey).incrementAndGet();
    }
  }

  public String toString() {
    StringBuilder sb = new StringBuilder(64);
    // Lines follow the map's iteration order, which is unsorted.
    for (String key:statInfo.keySet()) {
      sb.append(key).append(":").append(statInfo.get(key).longValue()).append("\n");
    }
    return sb.toString();
  }

}
