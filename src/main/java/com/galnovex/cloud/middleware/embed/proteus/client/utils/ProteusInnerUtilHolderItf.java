/*
 * Declares helpers that list files by extension and check values against keys; the @Implement
 * annotation names the class to supply them, as a singleton.
 */
package com.galnovex.cloud.middleware.embed.proteus.client.utils;

import com.galnovex.cloud.mw.serv.Implement;

import java.io.File;
import java.util.Collection;

@Implement(value = "com.galnovex.cloud.middleware.embed.proteus.client.utils.ProteusInnerUtilHolder", singleton = true)
public interface ProteusInnerUtilHolderItf {

    Collection<File> listFiles(File file, String[] extensions, boolean recursive);

    boolean checkFile(String key, String newValue, String secretKey);

    boolean checkItem(String key, String proValue, Object item, Class clazz);

}
