/*
 * Prints a startup banner stored as a Base64 string of gzip-compressed bytes: printBanner decodes
 * the string, inflates it through a GZIPInputStream and copies the result into the caller's
 * stream, and main sends it to standard output.
 */
package com.galnovex.cloud.middleware;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;

public class GalnovexCloudBanner {
    private static final String bannerCode = "H4sIAAAAAAAAAG1OwQkDMQz7G7yDfr1C4RYKqINk+EpJ3ObK2SSWhIWckUHCdTsWVmETSkdGQxM61a4rw8A2d/Q/r5QM71PbDlPAhektlwe/os+Z5pVFtI4Hd1Y9zbso/J7mwQ8+8VtfbOT2OnsXj0o2b1o4h85iup+viXkj6s9wfwD8FWuudgEAAA==";

    public static void printBanner(OutputStream stream) {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gzip = null;
        try {

            byteArrayInputStream = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(bannerCode));

            gzip = new GZIPInputStream(byteArrayInputStream);
            IOUtils.copy(gzip, stream);
        } catch (Exception e) {
            // A decoding or inflation failure is only printed as a stack trace and not rethrown,
            // so the caller may get a partial or empty banner.
            e.printStackTrace();
        } finally {
            // Only the two input streams are closed here; the caller's output stream stays open.
            IOUtils.closeQuietly(byteArrayInputStream);
            IOUtils.closeQuietly(gzip);
        }
    }
    public static void main(String[] args) {
        printBanner(System.out);
    }
}
