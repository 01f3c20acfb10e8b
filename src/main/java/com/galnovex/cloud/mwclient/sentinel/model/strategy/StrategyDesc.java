/*
 * One entry of a strategy list: desc names the method, root is the second key for the EntryManager
 * lookup, and qps and threadCount are passed to the matching Entry's reload. The fields are boxed,
 * so any of them stays null when its key is missing from the JSON.
 */
package com.galnovex.cloud.mwclient.sentinel.model.strategy;

public class StrategyDesc {

	private String desc;
	
	private Long qps;
	
	private Long threadCount;
	
	private Integer type;
	
	private String root;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Long getQps() {
		return qps;
	}

	public void setQps(Long qps) {
		this.qps = qps;
	}

	public Long getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(Long threadCount) {
		this.threadCount = threadCount;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}
	
	
}
