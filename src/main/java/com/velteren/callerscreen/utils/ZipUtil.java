package com.velteren.callerscreen.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder and unzips an archive with progress callbacks.
 */
public class ZipUtil {

    public interface ZipProgressListener {
        void startZip();

        /**
         * Percentage of the archive's uncompressed bytes written so far, 0-100.
         */
        void zipProgress(int progress);

        void finishZip();

        void error();
    }

    /**
     * Packs the files under srcDir into zipPath, with entry names relative to srcDir (e.g.
     * "images/a.png").
     */
    public static void zip(String srcDir, String zipPath) throws IOException {
        File dir = new File(srcDir);
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            addToZip(zos, dir, "");
        }
    }

    private static void addToZip(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(zos, child, name.isEmpty() ? child.getName() : name + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, zos, null, 0, null);
        }
        zos.closeEntry();
    }

    /**
     * Extracts zipPath into outDir; entries that would land outside outDir are skipped. With
     * deleteZip the archive is removed after a successful extraction. Every outcome goes to the
     * listener: finishZip on success, error on any failure.
     */
    public static void unZip(String zipPath, String outDir, boolean deleteZip, ZipProgressListener listener) {
        listener.startZip();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            File dir = new File(outDir);
            String dirPath = dir.getCanonicalPath() + File.separator;
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                total += Math.max(0, e.nextElement().getSize());
            }
            long[] done = {0};
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dirPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, listener, total, done);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.error();
            return;
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
        listener.finishZip();
    }

    private static void copy(InputStream in, OutputStream os, ZipProgressListener listener, long total, long[] done) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            os.write(buffer, 0, n);
            if (listener != null && total > 0) {
                int before = (int) (done[0] * 100 / total);
                done[0] += n;
                int now = (int) Math.min(100, done[0] * 100 / total);
                if (now != before) {
                    listener.zipProgress(now);
                }
            }
        }
    }
}
