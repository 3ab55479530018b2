/*
 * Builds a two-entry zip on disk and checks that UnzipUtils recreates both files. This includes a
 * nested path whose folders the archive never lists as entries.
 */
package com.torsara.common.util;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

public class UnzipUtilsTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void extractsEveryEntryWithItsFolders() throws Exception {
        File zip = _folder.newFile("app.zip");
        // Closing the stream writes the zip's central directory. putNextEntry closes the previous
        // entry itself.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("game.txt"));
            out.write("top".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("assets/images/logo.txt"));
            out.write("nested".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        // The destination folder does not exist yet, so unzip must create it along with
        // assets/images.
        File destination = new File(_folder.getRoot(), "app");

        UnzipUtils.unzip(zip.getPath(), destination.getPath());

        assertEquals("top", FileUtils.readFileToString(new File(destination, "game.txt"), StandardCharsets.UTF_8));
        assertEquals("nested", FileUtils.readFileToString(new File(destination, "assets/images/logo.txt"), StandardCharsets.UTF_8));
    }
}
