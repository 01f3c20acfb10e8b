/*
 * Defines the classpath resource pattern for the middleware client's XML configuration file.
 */
package com.galnovex.cloud.middleware;

/**
 * Interface fields are implicitly public static final, so implementers inherit this constant.
 */
public interface IMiddlerWare {
    /**
     * 使用xml配置文件描述，和application.properties缺省配置一致，形类型虽然是xml的，使用的配置属性是和properties相同
     */
    static final String MWCLIENT_CONFIG_XML = "classpath*:" + Constans.FOLDER_SEPARATOR+"mwclient.config" + Constans.XML_FILE_EXTENSION;
}
