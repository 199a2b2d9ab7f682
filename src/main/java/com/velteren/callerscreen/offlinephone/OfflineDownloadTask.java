package com.velteren.callerscreen.offlinephone;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.net.Url;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.Event;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the offline number-lookup data (an archive of the phonenumbers, carrier and geocoding
 * folders) from Url.OFFLINE_PARSER and unpacks it into the app's files folder, where
 * OfflinePhoneManager's lookup reads it. Success is remembered with setOfflineDownloaded, so the
 * download is tried again only while it has never succeeded. One download runs at a time.
 */
public class OfflineDownloadTask {
    private static volatile boolean isDownloading;

    public void startDownload() {
        if (isDownloading) {
            return;
        }
        isDownloading = true;
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseUtils.getInstance().logEvent(Event.DOWNLOAD_OFFLINE_PARSER);
                    download(FlashApplication.getInstance().getFilesDir());
                    AppPreferences.setOfflineDownloaded(true);
                    FirebaseUtils.getInstance().logEvent(Event.DOWNLOAD_OFFLINE_PARSER_OK);
                } catch (Exception e) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "offline data download failed: " + e);
                    }
                } finally {
                    isDownloading = false;
                }
            }
        });
    }

    private static void download(File dir) throws IOException {
        Request request = new Request.Builder().url(Url.OFFLINE_PARSER).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            unzip(new ZipInputStream(response.body().byteStream()), dir);
        }
    }

    /**
     * Entries that would land outside dir are refused.
     */
    private static void unzip(ZipInputStream zis, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File out = new File(dir, entry.getName());
            if (!out.getCanonicalPath().startsWith(root)) {
                throw new IOException("Bad entry " + entry.getName());
            }
            if (entry.isDirectory()) {
                out.mkdirs();
                continue;
            }
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                int n;
                while ((n = zis.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
        }
        zis.close();
    }
}
