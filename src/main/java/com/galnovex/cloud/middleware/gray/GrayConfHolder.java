package com.galnovex.cloud.middleware.gray;

import com.galnovex.cloud.middleware.gray.judge.GrayRuleJudger;
import com.galnovex.cloud.middleware.iris.RemoteInvocation;
import com.galnovex.cloud.utils.GsonUtilHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Both static fields are replaced one after the other without locking, so a reader may briefly see
 * the new GrayRule alongside the old cache.
 */
public class GrayConfHolder {

    public static GrayConf GrayRule;

    public static CacheGrayConf CacheGrayConf;

    // 根据path，读取json灰度规则
    public static void readLocalGrayRule(String path){

        StringBuffer txtContent = new StringBuffer();
        File file = new File(path);

        Reader in = null;
        char[] buffer = new char[8192];
        try {
                in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);

                int len;
                while((len = in.read(buffer)) != -1){
                    txtContent.append(buffer, 0, len);
                }
        } catch (IOException e) {
            // A missing or unreadable file fails the load with its cause; the rules in use stay.
            throw new UncheckedIOException(e);
        }
        finally {
            if(in !=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

       genGrayRuleJson(txtContent.toString());

    }

    // 解析json规则
    public static void genGrayRuleJson(String jsoncontent){

        GrayRule = GsonUtilHolder.fromJson(jsoncontent,GrayConf.class);
        CacheGrayConf = new CacheGrayConf(GrayRule);
    }


    /**
     * Returns the version of the first matching rule, or null if the signature has no rules or
     * none match. Global rules match every call and are tried before all others. CacheGrayConf
     * must already be set, or this throws NullPointerException.
     */
    public static String getGrayRuleVersion(RemoteInvocation invocation){

        // 获取方法签名
        String methodSign = getMethodSignature(invocation);

        // 判断是否命中灰度规则
        if( CacheGrayConf.GrayRuleMap.containsKey(methodSign) ){

            CacheGrayContent content = CacheGrayConf.GrayRuleMap.get(methodSign);
            // 原始灰度规则
            GrayRuleMethodContent raw_content = GrayRule.GrayRuleMap.get(methodSign);

            // 全局灰度规则判定
            List<RuleItem> global_rule = content.getRuleItems().get(-1);
            // 找到规则，直接进行路由处理: a global rule reads no argument, the first one gives its version
            if(global_rule !=null && !global_rule.isEmpty()){

                return global_rule.get(0).getVersion();
            }

            // 非全局灰度规则判定
            if(raw_content !=null && raw_content.getRuleItems()!=null && !raw_content.getRuleItems().isEmpty()){

                // The raw list keeps file order, so non-global rules are tried in declared order
                // across all indexes.
                for(RuleItem item : raw_content.getRuleItems()){
                    if(item.getParamIndex()== -1 ){
                        continue;
                    }

                    // String.valueOf turns a null argument into the text "null" before judging.
                    if(GrayRuleJudger.Judge(item.getParamIndex(),item.getType(),String.valueOf( invocation.getArguments()[item.getParamIndex()]),item.getValue(),item.getRule())){
                        return item.getVersion();
                    }
                }
            }

        }
        return null;

    }

    /**
     * Builds the lookup key from the method name and canonical parameter type names, for example
     * foo(java.lang.String,int), or foo() with no (or null) parameter types. It must match the rule
     * file keys exactly.
     */
    private static String getMethodSignature(RemoteInvocation invocation) {
        StringBuilder sb = new StringBuilder(64);
        sb.append(invocation.getMethodName());
        Class<?>[] paramTypes = invocation.getParameterTypes();
        sb.append("(");
        if (paramTypes == null || paramTypes.length == 0) {
            sb.append(")");
        } else {
            for (Class<?> type : paramTypes) {
                sb.append(type.getCanonicalName()).append(",");
            }
            sb.replace(sb.length() - 1, sb.length(), ")");
        }
        return sb.toString();
    }

}
