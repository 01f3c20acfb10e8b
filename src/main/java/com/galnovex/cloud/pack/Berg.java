package com.galnovex.cloud.pack;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import com.galnovex.cloud.iceberg.JarLauncher;

/**
 * Lays library jars out in a project folder as the nested libraries of a big jar: each jar of the
 * class path goes to the folder that JarLauncher loads nested libraries from.
 */
public class Berg {

	private String classPath;

	private String prjHome;

	/**
	 * Jar paths separated by ';'.
	 */
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	public void setPrjHome(String prjHome) {
		this.prjHome = prjHome;
	}

	/**
	 * Copies every listed jar to prjHome/BOOT-INF/lib/. A listed jar that does not exist is
	 * reported and fails the run before anything is copied.
	 */
	public void execute() {
		List<File> jars = new ArrayList<File>();
		List<String> missing = new ArrayList<String>();
		for (String path : classPath.split(";")) {
			if (path.trim().isEmpty()) {
				continue;
			}
			File jar = new File(path.trim());
			if (jar.isFile()) {
				jars.add(jar);
			} else {
				missing.add(path.trim());
			}
		}
		if (!missing.isEmpty()) {
			throw new IllegalArgumentException("jar not found: " + missing);
		}
		File lib = new File(prjHome, JarLauncher.BOOT_INF_LIB);
		lib.mkdirs();
		for (File jar : jars) {
			File target = new File(lib, jar.getName());
			try {
				Files.copy(jar.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.out.println(jar.getPath() + " -> " + target.getPath());
		}
	}
}
