package com.galnovex.cloud.iceberg;

import java.util.List;

import org.springframework.boot.loader.archive.Archive;

/**
 * Gives the class loader of the middleware's libraries: the nested library archives of the archive that
 * holds the middleware, parent-first, or the middleware's own class loader when it holds none.
 */
public class JarLauncher extends ExecutableArchiveLauncher {

    public static final String BOOT_INF_CLASSES = "BOOT-INF/classes/";

    public static final String BOOT_INF_LIB = "BOOT-INF/lib/";

    @Override
    protected boolean isNestedArchive(Archive.Entry entry) {
        if (entry.isDirectory()) {
            return entry.getName().equals(BOOT_INF_CLASSES);
        }
        return entry.getName().startsWith(BOOT_INF_LIB);
    }

    public ClassLoader getLibsLoader() {
        try {
            List<Archive> archives = getClassPathArchives();
            if (!archives.isEmpty()) {
                return createClassLoader(archives);
            }
        } catch (Exception e) {
            // not run from an archive that holds nested libraries
        }
        return JarLauncher.class.getClassLoader();
    }
}
