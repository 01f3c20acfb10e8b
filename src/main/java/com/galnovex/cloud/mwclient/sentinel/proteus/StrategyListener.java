/*
 * Handles updates to strategy.json. The JSON text is parsed into a StrategyConfigure. For each
 * StrategyDesc, the matching Entry is looked up in EntryManager by formatted desc and root, or
 * obtained through Entry.enter, and then given the new qps and thread count through reload. A
 * blank file or an empty strategy list ends the update early, any exception is only logged, and an
 * app-name mismatch is logged without stopping the reload.
 */
package com.galnovex.cloud.mwclient.sentinel.proteus;

import com.galnovex.cloud.middleware.AppRuntimeEnvironment;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfFile;
import com.galnovex.cloud.middleware.embed.proteus.client.common.annotations.DisconfUpdateService;
import com.galnovex.cloud.middleware.embed.proteus.client.common.update.IDisconfUpdate;
import com.galnovex.cloud.middleware.model.ILogger;
import com.galnovex.cloud.middleware.model.MwLogFactory;
import com.galnovex.cloud.mwclient.sentinel.EntryManager;
import com.galnovex.cloud.mwclient.sentinel.model.Entry;
import com.galnovex.cloud.mwclient.sentinel.model.strategy.StrategyConfigure;
import com.galnovex.cloud.mwclient.sentinel.model.strategy.StrategyDesc;
import com.galnovex.cloud.utils.CollectionUtils;
import com.galnovex.cloud.utils.GsonUtilHolder;
import com.galnovex.cloud.utils.StringUtils;

import java.util.List;

@DisconfFile(group = "mwclient", filename = "strategy.json", copy2TargetDirPath = "/etc/config/mwclient")
@DisconfUpdateService(group = "mwclient", confFileKeys="strategy.json")
public class StrategyListener implements IDisconfUpdate {
	ILogger logger = MwLogFactory.getLogger(StrategyListener.class);
	
	@Override
	public void reload(Object data) throws Exception {
		// Declared outside the try so the finally block can reach it; it ends up holding only the
		// last entry handled, so exit runs once per reload and only on that entry.
		Entry entry = null;
		try {
			// Data that is not a String throws ClassCastException here, which the catch below
			// logs.
			String strategy = (String) data;
			if (StringUtils.isBlank(strategy)) {
				logger.warn("策略文件内容为空!");
				return;
			}
			StrategyConfigure strategyConfigure = GsonUtilHolder.fromJson(strategy, StrategyConfigure.class);
			if (!StringUtils.equalsIgnoreCase(AppRuntimeEnvironment.getAppCode(), strategyConfigure.getAppName())) {
				logger.error("app name not match, register app name: " + AppRuntimeEnvironment.getAppCode() +
						", configure file app name: " + strategyConfigure.getAppName());
			}
			List<StrategyDesc> strategyDescList = strategyConfigure.getStrategy();
			if (CollectionUtils.isEmpty(strategyDescList)) {
				return;
			}
			for (StrategyDesc desc : strategyDescList) {
				String apiMethod = formatDesc(desc.getDesc());
				// The lookup key is the desc with # turned into a dot, plus root; when
				// EntryManager returns null, the code falls back to Entry.enter with the method
				// name alone.
				entry = EntryManager.getEntry(apiMethod, desc.getRoot());
				if (entry == null) {
					entry = Entry.enter(apiMethod);
				}
				// Boxed values pass through unchanged, so a qps or threadCount missing from the
				// JSON reaches reload as null.
				entry.reload(desc.getQps(), desc.getThreadCount());
			}
		} catch (Exception e) {
			logger.error("reload failed, sentinel data: " + data, e);
		} finally {
			// Runs after a normal finish and after a logged exception alike, as long as at least
			// one entry was obtained.
			if (entry != null) {
				entry.exit();
			}
		}
	}
	
	/**
	 * Turns every # in desc into a dot; for example, pkg.Svc#api(java.lang.String) becomes
	 * pkg.Svc.api(java.lang.String). Text without # is returned as it is.
	 */
	private static String formatDesc(String desc) {
		if (!StringUtils.contains(desc, "#")) {
			return desc;
		}
		return StringUtils.replace(desc, "#", ".");
	}
	
	/**
	 * Prints the formatted form of one sample descriptor to standard output; reload does not call
	 * it.
	 */
	public static void main(String[] args) {
		String desc = "com.galnovex.cloud.sentinel#api(java.lang.String, java.lang.Integer)";
		System.out.print(formatDesc(desc));
	}

}
