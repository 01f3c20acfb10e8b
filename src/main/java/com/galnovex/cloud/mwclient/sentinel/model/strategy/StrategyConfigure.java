/*
 * Target for the parsed strategy.json text in StrategyListener: an app name that is checked
 * against the running app, plus the list of StrategyDesc entries to apply.
 */
package com.galnovex.cloud.mwclient.sentinel.model.strategy;

import java.util.List;

public class StrategyConfigure {

	private String appName;
	
	private List<StrategyDesc> strategy;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public List<StrategyDesc> getStrategy() {
		return strategy;
	}

	public void setStrategy(List<StrategyDesc> strategy) {
		this.strategy = strategy;
	}
	
}
