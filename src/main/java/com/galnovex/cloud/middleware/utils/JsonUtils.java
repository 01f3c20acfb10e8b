/*
 * Holds one shared Jackson mapper that ignores unknown properties, plus a helper that writes any
 * object as JSON text.
 */
package com.galnovex.cloud.middleware.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson helpers shared by the middleware.
 */
public class JsonUtils {

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object obj) {
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            // The checked JsonProcessingException is wrapped with its cause kept, so callers need
            // not declare it.
            throw new IllegalArgumentException(e);
        }
    }
}
