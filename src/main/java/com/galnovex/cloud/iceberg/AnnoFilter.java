/*
 * Archive entry filter that accepts exactly the entries the given ExecutableArchiveLauncher
 * reports as nested archives, delegating each matches call to eal.
 */
package com.galnovex.cloud.iceberg;

import org.springframework.boot.loader.archive.Archive;

class AnnoFilter implements Archive.EntryFilter {

    ExecutableArchiveLauncher eal;

    AnnoFilter(ExecutableArchiveLauncher eal){
        this.eal = eal;
    }

    @Override
    public boolean matches(Archive.Entry entry) {
        return eal.isNestedArchive(entry);
    }
}
