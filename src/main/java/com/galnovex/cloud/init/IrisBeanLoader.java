/*
 * A web application context that always loads classpath*:/galnovex_iris_beaninit.xml as well,
 * appended after the configured locations or used alone when none is configured.
 */
package com.galnovex.cloud.init;

import com.galnovex.cloud.utils.StringUtils;

import org.springframework.web.context.support.XmlWebApplicationContext;

public class IrisBeanLoader extends XmlWebApplicationContext {

    @Override
    public void setConfigLocation(String configLocation) {
        //加入iris配置文件
        String  configLocationParam = configLocation;
        // Example: "/WEB-INF/app.xml" becomes
        // "/WEB-INF/app.xml;classpath*:/galnovex_iris_beaninit.xml", and the parent splits the
        // string on the semicolon.
        if(!StringUtils.isEmpty(configLocation)){
            configLocationParam =  configLocation + ";classpath*:/galnovex_iris_beaninit.xml";
        }else{
            configLocationParam = "classpath*:/galnovex_iris_beaninit.xml";
        }
        super.setConfigLocation(configLocationParam);
    }

    /**
     * Without a contextConfigLocation, the default location and the iris configuration.
     */
    @Override
    protected String[] getDefaultConfigLocations() {
        // Only the parent's first default location is kept.
        return new String[]{super.getDefaultConfigLocations()[0], "classpath*:/galnovex_iris_beaninit.xml"};
    }
}
