package com.galnovex.cloud.middleware.embed.proteus.client.support.registry;

import java.util.List;

/**
 * Simple registry interface
 */
public interface Registry {

    <T> T getFirstByType(Class<T> requiredType, boolean isDisconf);

    <T> T getFirstByType(Class<T> requiredType, boolean isDisconf, boolean create);

    <T> List<T> findByType(Class<T> requiredType, boolean isDisconf);
}
