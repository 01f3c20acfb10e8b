package com.galnovex.cloud.middleware.embed.proteus.client.utils;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.SimpleTypeConverter;

/**
 * File and value helpers of the config-centre client.
 */
public class ProteusInnerUtilHolder implements ProteusInnerUtilHolderItf {

    /**
     * Digest of the value last checked per file key.
     */
    private final Map<String, String> fileDigests = new ConcurrentHashMap<String, String>();

    @Override
    public Collection<File> listFiles(File file, String[] extensions, boolean recursive) {
        return FileUtils.listFiles(file, extensions, recursive);
    }

    /**
     * True when newValue differs from the value last checked under the same key (the first check
     * of a key is true); the new value is then recorded. The digest is taken over secretKey
     * followed by the value.
     */
    @Override
    public boolean checkFile(String key, String newValue, String secretKey) {
        String digest = DigestUtils.sha256Hex((secretKey == null ? "" : secretKey) + newValue);
        return !digest.equals(fileDigests.put(key, digest));
    }

    /**
     * True when proValue, converted to clazz, differs from the item's current value.
     */
    @Override
    public boolean checkItem(String key, String proValue, Object item, Class clazz) {
        return !Objects.equals(new SimpleTypeConverter().convertIfNecessary(proValue, clazz), item);
    }
}
