/*
 * Single-method mapping from an AsciiBytes entry name to an AsciiBytes result, usable as a lambda.
 */
package com.galnovex.cloud.iceberg.jar;

@FunctionalInterface
interface JarEntryFilter {
    AsciiBytes apply(AsciiBytes name);
}
