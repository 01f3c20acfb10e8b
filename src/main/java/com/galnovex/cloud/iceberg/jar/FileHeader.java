/*
 * Common view of a zip file header: name matching, local header offset, sizes and method.
 */
package com.galnovex.cloud.iceberg.jar;

interface FileHeader {

    boolean hasName(String name, String suffix);

    long getLocalHeaderOffset();

    long getCompressedSize();

    long getSize();

    int getMethod();
}
