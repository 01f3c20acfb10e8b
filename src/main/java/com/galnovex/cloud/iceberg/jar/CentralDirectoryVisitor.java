/*
 * Callback contract with hooks for the start of a central directory (end record and its data), for
 * each file header with a data offset, and for the end.
 */
package com.galnovex.cloud.iceberg.jar;

import com.galnovex.cloud.iceberg.data.RandomAccessData;

interface CentralDirectoryVisitor
{
    void visitStart(CentralDirectoryEndRecord endRecord, RandomAccessData centralDirectoryData);

    void visitFileHeader(CentralDirectoryFileHeader fileHeader, int dataOffset);

    void visitEnd();
}
