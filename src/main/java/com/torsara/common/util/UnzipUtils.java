/*
 * Extracts a zip archive into a folder entry by entry. Any entry whose resolved path falls outside
 * that folder stops the extraction with an IOException, and the parent folders are created before
 * each file is written.
 */
package com.torsara.common.util;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class UnzipUtils {

    private UnzipUtils() {
    }

    /**
     * Extracts every entry under the destination folder, creating folders as needed.
     */
    public static void unzip(String zipFilePath, String destinationDir) throws IOException {
        File destination = new File(destinationDir);

        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destination, entry.getName());
                // Both paths are canonical, so "..", "." and links are resolved before they are
                // compared. For destination /data/out, the entry "../x" resolves to /data/x and is
                // rejected, while "a/b" gives /data/out/a/b. The separator suffix keeps
                // /data/outside from passing the prefix test.
                String destinationPath = destination.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(destinationPath)
                        && !targetPath.startsWith(destinationPath + File.separator)) {
                    throw new IOException("Entry is outside the destination folder: " + entry.getName());
                }

                if (entry.isDirectory()) {
                    mkdirs(target);
                    continue;
                }

                // A file entry need not follow an entry for its folder, so the parent is created
                // here.
                mkdirs(target.getParentFile());
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }

    /**
     * Succeeds if the folder already exists; throws when it is missing and cannot be created.
     */
    private static void mkdirs(File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Could not create " + dir);
        }
    }
}
