// Stand-in for danikula's AndroidVideoCache HttpProxyCacheServer: instead of a local proxy it keeps
// whole files in a disk cache. getProxyUrl gives the cached file's file:// url once it is complete,
// otherwise the original url while the file is fetched in the background.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final long maxSize;
    private final FileNameGenerator nameGenerator;
    private final Set<String> fetching = new HashSet<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = builder.cacheDir;
        maxSize = builder.maxSize;
        nameGenerator = builder.nameGenerator;
        cacheDir.mkdirs();
    }

    public String getProxyUrl(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        final File file = new File(cacheDir, nameGenerator.generate(url));
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(file).toString();
        }
        fetch(url, file);
        return url;
    }

    private void fetch(final String url, final File file) {
        synchronized (fetching) {
            if (!fetching.add(url)) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".download");
                try {
                    // A generated name may hold '/' parts, so its folders are made first.
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    if (tmp.renameTo(file)) {
                        trim();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    tmp.delete();
                    synchronized (fetching) {
                        fetching.remove(url);
                    }
                }
            }
        }, "video-cache").start();
    }

    /** Deletes the least recently used complete files until the cache fits maxSize. */
    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            if (total <= maxSize) {
                break;
            }
            if (f.isFile() && !f.getName().endsWith(".download")) {
                total -= f.length();
                f.delete();
            }
        }
    }

    public static final class Builder {
        private final File cacheDir;
        private long maxSize = 512 * 1024 * 1024;
        private FileNameGenerator nameGenerator = ProxyCacheUtils::computeMD5;

        public Builder(Context context) {
            File base = context.getExternalCacheDir();
            cacheDir = new File(base != null ? base : context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            this.nameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
