/*
 * Supplies a Spring Boot banner that prints a blank line and then text stored Base64-encoded in a
 * constant, decoding it each time the banner is printed.
 */
package com.galnovex.cloud.mwclient;

import java.io.PrintStream;
import java.util.Base64;

import org.springframework.boot.Banner;
import org.springframework.core.env.Environment;

public class GalnovexCloudBanner {

	/**
	 * Read with the MIME decoder, which ignores characters outside the Base64 alphabet instead of
	 * failing on them.
	 */
	private static final String bannerCode = "Cl9fICAgICBfXyAgICAgX18gICAgIF9fICAgICAgICAgIF9fX19fIF8gICAgICAgICAgICAgICAgIF8gClwgXCAgIC8gLyAgICAgXCBcICAgLyAvICAgICAgICAgLyBfX19ffCB8ICAgICAgICAgICAgICAgfCB8CiBcIFxfLyAvX18gIF8gX1wgXF8vIC9fXyAgXyAgIF98IHwgICAgfCB8IF9fXyAgXyAgIF8gIF9ffCB8CiAgXCAgIC8gXyBcfCAnXyBcICAgLyBfIFx8IHwgfCB8IHwgICAgfCB8LyBfIFx8IHwgfCB8LyBfYCB8CiAgIHwgfCAoXykgfCB8IHwgfCB8IChfKSB8IHxffCB8IHxfX19ffCB8IChfKSB8IHxffCB8IChffCB8CiAgIHxffFxfX18vfF98IHxffF98XF9fXy8gXF9fLF98XF9fX19ffF98XF9fXy8gXF9fLF98XF9fLF98CgotLS0tLS0tLS0tLS0tLS0tLSBNaWRkbGVXaXJlIENsaWVudCB2MS4wLjAgLS0tLS0tLS0tLS0tLS0tLS0=";

	/**
	 * Returns a new instance on each call; MwClientLoader passes it to its application builder.
	 */
	public static final Banner get() {
		return new StringBanner();
	}

	public static final class StringBanner implements Banner {
		@Override
		public void printBanner(Environment environment, Class<?> sourceClass, PrintStream printStream) {
			try {
				printStream.println();
				// Decoded bytes become a String in the platform default charset; a decoding
				// error only prints a stack trace and does not stop startup.
				printStream.println(new String(Base64.getMimeDecoder().decode(bannerCode)));
			} catch (IllegalArgumentException e) {
				// The trace goes to standard error, not to the banner stream.
				e.printStackTrace();
			}
		}
	}
}
