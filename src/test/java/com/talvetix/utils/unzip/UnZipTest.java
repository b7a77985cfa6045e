/*
 * Builds zip archives inside a JUnit temporary folder and checks UnZip.unzip against them. File
 * entries are written under the target folder and directory entries become folders. A leading
 * "../" stays inside the target. An entry that reaches a sibling folder through a symbolic link
 * makes unzip throw IOException without writing anything there. The content of each file entry is
 * its own name, so reading a file back shows which entry produced it.
 */
package com.talvetix.utils.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... names) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Names that end in "/" are directory entries and get no content.
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipsEntriesIntoTheFolderAndKeepsDotDotEntriesInside() throws IOException {
        // The target folder is not created beforehand, so unzip has to create it.
        File dir = new File(tmp.getRoot(), "1_layer");
        new UnZip().unzip(zip("a.mp3", "img/", "img/b.png", "../c.txt"), dir);
        assertEquals("a.mp3", read(new File(dir, "a.mp3")));
        assertEquals("img/b.png", read(new File(dir, "img/b.png")));
        // The entry "../c.txt" ends up as dir/c.txt, and its content shows that it came from that
        // entry.
        assertEquals("../c.txt", read(new File(dir, "c.txt")));
        // This would exist if the folder path and the entry name were joined without a separator.
        assertFalse(new File(tmp.getRoot(), "1_layera.mp3").exists());
    }

    @Test
    public void refusesEntriesThatResolveToASiblingWithTheSamePrefix() throws IOException {
        File dir = tmp.newFolder("1_layer");
        // The sibling's name starts with "1_layer", so a check that compares only string prefixes
        // of the resolved paths would let it through; the link sends link/x.txt into it.
        File sibling = tmp.newFolder("1_layer2");
        Files.createSymbolicLink(new File(dir, "link").toPath(), sibling.toPath());
        try {
            new UnZip().unzip(zip("link/x.txt"), dir);
            fail();
        } catch (IOException expected) {
            // The refused entry must leave nothing behind in the sibling folder.
            assertFalse(new File(sibling, "x.txt").exists());
        }
    }
}
