/*
 * A Reflections URL type that claims any URL whose path ends in ".pom", ignoring case, and opens
 * it as a directory with no files, so classpath scans skip POM entries.
 */
package com.galnovex.cloud.utils;

import com.google.common.collect.AbstractIterator;

import java.net.URL;
import java.util.Iterator;

import org.reflections.vfs.Vfs;

public class PomIgnoreUrlType implements Vfs.UrlType {

	private static final String POM_POSTFIX = ".pom";

	@Override
	public boolean matches(URL url) throws Exception {
		return url.getPath().toLowerCase().endsWith(POM_POSTFIX);
	}

	@Override
	public Vfs.Dir createDir(URL url) throws Exception {
		return new PomDir();
	}

	public class PomDir implements Vfs.Dir {

		private String path;

		@Override
		public String getPath() {
			return null;
		}

		@Override
		public Iterable<Vfs.File> getFiles() {
			return new Iterable<Vfs.File>() {
				@Override
				public Iterator<Vfs.File> iterator() {
					return new AbstractIterator<Vfs.File>() {
						@Override
						protected Vfs.File computeNext() {
							// The iterator ends at once, so a POM entry contributes no classes.
							return endOfData();
						}
					};
				}
			};
		}

		@Override
		public void close() {

		}

	}

}
