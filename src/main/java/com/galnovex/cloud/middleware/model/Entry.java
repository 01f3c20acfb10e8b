/*
 * Collects one log record's fields through the static build factory and renders them as a single
 * text line, in the default time zone with millisecond precision.
 */
package com.galnovex.cloud.middleware.model;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One log entry line: time|appCode|userId|traceId|spanId|message.
 */
public class Entry {

    private static final String SEPARATOR = "|";

    private String userId;
    private String appCode;
    private String message;
    private String traceId;
    private String spanId;
    private Date time;

    public static Entry build(String userId, String appCode, String message, String traceId, String spanId, Date time) {
        Entry entry = new Entry();
        entry.userId = userId;
        entry.appCode = appCode;
        entry.message = message;
        entry.traceId = traceId;
        entry.spanId = spanId;
        entry.time = time;
        return entry;
    }

    public String toMessageLine() {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads. A
        // null text field prints as "null", and a "|" inside the message is not escaped, so a
        // reader that splits the line must treat the rest of it as the message.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(time) + SEPARATOR + appCode + SEPARATOR + userId
                + SEPARATOR + traceId + SEPARATOR + spanId + SEPARATOR + message;
    }
}
