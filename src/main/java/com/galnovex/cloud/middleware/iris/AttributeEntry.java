/*
 * An immutable key/value pair for one attribute of a remote call; both strings are set only in the
 * constructor.
 */
package com.galnovex.cloud.middleware.iris;

/**
 * One attribute of a remote call.
 */
public class AttributeEntry {

    private String key;
    private String value;

    public AttributeEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
