package com.galnovex.cloud.iceberg;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.loader.Launcher;
import org.springframework.boot.loader.archive.Archive;

/**
 * A launcher over the archive that holds the middleware; the archive is opened on first use.
 */
public abstract class ExecutableArchiveLauncher extends Launcher {

    private Archive archive;

    protected Archive getArchive() throws Exception {
        if (archive == null) {
            archive = createArchive();
        }
        return archive;
    }

    /**
     * Whether the entry is a nested archive to put on the class path.
     */
    protected abstract boolean isNestedArchive(Archive.Entry entry);

    @Override
    protected List<Archive> getClassPathArchives() throws Exception {
        return new ArrayList<Archive>(getArchive().getNestedArchives(new AnnoFilter(this)));
    }

    @Override
    protected String getMainClass() throws Exception {
        return getArchive().getManifest().getMainAttributes().getValue("Start-Class");
    }
}
