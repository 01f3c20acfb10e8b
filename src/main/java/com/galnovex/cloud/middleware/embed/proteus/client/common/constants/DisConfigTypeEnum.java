package com.galnovex.cloud.middleware.embed.proteus.client.common.constants;

/**
 * Kind of a configuration: a whole file or a single item.
 */
public enum DisConfigTypeEnum {

    FILE,

    ITEM
}
