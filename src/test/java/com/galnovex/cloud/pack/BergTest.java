/*
 * Checks that Berg, given a semicolon-separated classpath of jars and a project home, lays those
 * jars out so Spring Boot's JarLauncher picks them up as nested libraries. It also checks that a
 * classpath naming a jar that does not exist makes execute throw IllegalArgumentException and
 * leaves no copy of the valid jar under BOOT-INF/lib.
 */
package com.galnovex.cloud.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.galnovex.cloud.iceberg.JarLauncher;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.boot.loader.archive.Archive;
import org.springframework.boot.loader.archive.ExplodedArchive;

public class BergTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so both tests can
     * create "home" and "a.jar" without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a real one-entry jar, for example jar("a.jar") gives a.jar holding a.jar.txt with the
     * bytes of "a.jar"; newFile throws if the name already exists, so each name can be used once
     * per test.
     */
    private File jar(String name) throws Exception {
        File file = tmp.newFile(name);
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(name + ".txt"));
            out.write(name.getBytes("UTF-8"));
        }
        return file;
    }

    /** Exposes the launcher's own test for nested libraries. */
    static class Launcher extends JarLauncher {
        boolean accepts(Archive.Entry entry) {
            return isNestedArchive(entry);
        }
    }

    @Test
    public void laysJarsOutAsNestedLibrariesOfTheLauncher() throws Exception {
        File home = tmp.newFolder("home");
        Berg berg = new Berg();
        berg.setClassPath(jar("a.jar").getPath() + ";" + jar("b.jar").getPath());
        berg.setPrjHome(home.getPath());
        berg.execute();
        // Only entries that the launcher itself treats as nested archives are counted, so 2 means
        // both jars landed where the launcher looks.
        List<Archive> libs = new ExplodedArchive(home).getNestedArchives(new Launcher()::accepts);
        assertEquals(2, libs.size());
    }

    @Test
    public void missingJarFailsTheRunAndCopiesNothing() throws Exception {
        File home = tmp.newFolder("home");
        Berg berg = new Berg();
        // The second entry names a file that is never created.
        berg.setClassPath(jar("a.jar").getPath() + ";" + new File(tmp.getRoot(), "gone.jar").getPath());
        berg.setPrjHome(home.getPath());
        try {
            berg.execute();
            fail("a missing jar was accepted");
        } catch (IllegalArgumentException e) {
            // The existing a.jar must be absent too, so the whole run fails without copying
            // anything.
            assertFalse(new File(home, "BOOT-INF/lib/a.jar").exists());
        }
    }
}
