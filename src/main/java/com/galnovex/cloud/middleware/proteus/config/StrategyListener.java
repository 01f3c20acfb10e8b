/*
 * Applies the flow limits from strategy.json to this app's sentinel entries each time the config
 * service pushes the file. reload parses the text into a StrategyConfigure and drops it when its
 * app name differs from the running app's code. For each strategy it normalises the method desc
 * with formatDesc and looks up or creates the matching Entry through EntryManager. It then reloads
 * that entry with the strategy's QPS and thread count.
 */
package com.galnovex.cloud.middleware.proteus.config;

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
@DisconfUpdateService(group = "mwclient", confFileKeys = {"strategy.json"})
public class StrategyListener implements IDisconfUpdate {
    ILogger logger = MwLogFactory.getLogger(StrategyListener.class);

    @Override
    public void reload(Object data) throws Exception {
        Entry entry = null;
        try {
            // Data that is not a String fails this cast; that exception, like a parse failure,
            // reaches the outer handler, which logs the raw data and applies nothing.
            String strategy = (String) data;
            if (StringUtils.isBlank(strategy)) {
                logger.warn("策略文件内容为空!");
                return;
            }
            StrategyConfigure strategyConfigure =
                GsonUtilHolder.fromJson(strategy, StrategyConfigure.class);

            // 判断app name是否一致
            if (!StringUtils.equalsIgnoreCase(AppRuntimeEnvironment.getAppCode(),
                strategyConfigure.getAppName())) {
                logger.error("app name not match, register app name: "
                    + AppRuntimeEnvironment.getAppCode() + ", configure file app name: "
                    + strategyConfigure.getAppName());
                return;
            }
            // An empty or absent strategy list changes nothing.
            List<StrategyDesc> strategyDescList = strategyConfigure.getStrategy();
            if (CollectionUtils.isEmpty(strategyDescList)) {
                return;
            }
            // A failing entry is logged and the later strategies in the file are still applied.
            for (StrategyDesc desc : strategyDescList) {
                try {
                    // Formatting first means a desc written with "#" and spaces and the same desc
                    // written with dots give the same lookup key.
                    String apiMethod = formatDesc(desc.getDesc());
                    // 根据配置,是否之前已经进入...
                    entry = EntryManager.getEntry(apiMethod, desc.getRoot());
                    if (entry == null) {
                        entry = Entry.enter(apiMethod);
                        entry.exit();
                    }
                    entry.reload(desc.getQps(), desc.getThreadCount());
                } catch (Exception e) {
                    logger.error("reload failed, strategy: " + desc.getDesc(), e);
                }
            }

        } catch (Exception e) {
            logger.error("reload failed, sentinel data: " + data, e);
        }
    }

    // Drops all blanks, as real signatures have none, and replaces every "#" with ".", so
    // "com.galnovex.cloud.sentinel#api(java.lang.String, int)" becomes
    // "com.galnovex.cloud.sentinel.api(java.lang.String,int)". A desc without "#" keeps its dots.
    private static String formatDesc(String desc) {
        desc = StringUtils.deleteWhitespace(desc);
        if (!StringUtils.contains(desc, "#")) {
            return desc;
        }
        return StringUtils.replace(desc, "#", ".");
    }

    // Prints the formatted sample,
    // "com.galnovex.cloud.sentinel.api(java.lang.String,java.lang.Integer)", with no trailing
    // newline.
    public static void main(String[] args) {
        String desc = "com.galnovex.cloud.sentinel#api(java.lang.String, java.lang.Integer)";
        System.out.print(formatDesc(desc));
    }
}
