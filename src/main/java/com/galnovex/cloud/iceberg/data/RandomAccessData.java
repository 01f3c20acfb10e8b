/*
 * Abstraction over a block of data that reports its size, opens an input stream under a chosen
 * ResourceAccess mode, and yields subsections by offset and length.
 */
package com.galnovex.cloud.iceberg.data;

import java.io.IOException;
import java.io.InputStream;

public interface RandomAccessData {

    InputStream getInputStream(ResourceAccess access)
            throws IOException;

    RandomAccessData getSubsection(long offset, long length);

    long getSize();

    public static enum ResourceAccess {
        ONCE, PER_READ;
    }


}
