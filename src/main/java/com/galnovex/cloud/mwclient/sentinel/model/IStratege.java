/*
 * Declares a strategy that is initialised with a description and reports that description, a qps
 * value and a thread count.
 */
package com.galnovex.cloud.mwclient.sentinel.model;

public interface IStratege {
  
  String desc();
  
  Long qps();
  
  Long threadCount();
  
  void init(String desc);

}
