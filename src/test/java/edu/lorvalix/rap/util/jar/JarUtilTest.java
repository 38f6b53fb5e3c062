/*
 * Builds a small jar with a directory entry, a file inside that directory and a top-level file. It
 * unpacks the jar with JarUtil.unjar and checks that each entry is recreated with the same bytes.
 */
package edu.lorvalix.rap.util.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unjarWritesEveryEntry() throws Exception
    {
        File jar = tmp.newFile("maps.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // A directory entry written with no data; each putNextEntry closes the entry before it.
        out.putNextEntry(new JarEntry("maps/"));
        out.putNextEntry(new JarEntry("maps/us.map"));
        out.write("POLYLINE US 2\n".getBytes("UTF-8"));
        out.putNextEntry(new JarEntry("README"));
        out.write("hello".getBytes("UTF-8"));
        // Closing finishes the last entry and writes the jar's central directory, which must
        // happen before the file is read.
        out.close();

        File dest = tmp.newFolder("dest");
        JarUtil.unjar(jar, dest);

        // The "maps/" entry must become a real directory and not an empty file.
        assertTrue(new File(dest, "maps").isDirectory());
        assertEquals("POLYLINE US 2\n", new String(Files.readAllBytes(new File(dest, "maps/us.map").toPath()), "UTF-8"));
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "README").toPath()), "UTF-8"));
    }
}
