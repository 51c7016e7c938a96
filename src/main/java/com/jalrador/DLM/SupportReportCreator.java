/*
 * Collects files to bundle into a support zip: add records a path and the name the file takes
 * inside the archive. writeZip packs the recorded files, writes the archive to zipPath and returns
 * the same bytes. Adding and writing share the instance lock, so entries cannot change during a
 * write.
 */
package com.jalrador.DLM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportReportCreator {
    final String zipPath;
    final List<String[]> entries = new ArrayList<>();

    SupportReportCreator(String zipPath) {
        this.zipPath = zipPath;
    }

    public static SupportReportCreator createInstance(String zipPath) {
        return new SupportReportCreator(zipPath);
    }

    /**
     * Files are not read here, only in writeZip, so a file changed in between is packed with its
     * later contents.
     */
    public synchronized void add(String filePath, String nameInZip) {
        entries.add(new String[] {filePath, nameInZip});
    }

    /**
     * The entry is named after the file's last path element; for example, /data/logs/app.log
     * becomes app.log.
     */
    public void add(String filePath) {
        add(filePath, new File(filePath).getName());
    }

    // Writes the zip to its path and returns its bytes; files that are gone are left out.
    synchronized byte[] writeZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive is built in memory first, so it is closed and complete before anything is
        // written to disk. An IOException while reading a file leaves zipPath untouched.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String[] entry : entries) {
                File file = new File(entry[0]);
                // Missing paths and directories are skipped. Two entries with the same name make
                // putNextEntry throw ZipException, which fails the whole write.
                if (file.isFile()) {
                    zip.putNextEntry(new ZipEntry(entry[1]));
                    zip.write(Files.readAllBytes(file.toPath()));
                    zip.closeEntry();
                }
            }
        }
        // Overwrites any existing file at zipPath.
        try (FileOutputStream out = new FileOutputStream(zipPath)) {
            out.write(bytes.toByteArray());
        }
        return bytes.toByteArray();
    }
}
