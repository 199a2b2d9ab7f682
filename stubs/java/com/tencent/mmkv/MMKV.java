// Stand-in for Tencent's MMKV: a pure-Java key-value store, one properties file per id under the
// root dir given to initialize. Multi-process mode re-reads the file when another process changed it.
package com.tencent.mmkv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static String rootDir;
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    private final boolean multiProcess;
    private final Properties values = new Properties();
    private long loadedStamp = -1;

    private MMKV(File file, int mode) {
        this.file = file;
        this.multiProcess = (mode & MULTI_PROCESS_MODE) != 0;
    }

    /** No native library is needed here, so the loader is never asked to load one. */
    public static synchronized String initialize(String root, LibLoader loader) {
        new File(root).mkdirs();
        rootDir = root;
        return root;
    }

    public static synchronized String getRootDir() {
        return rootDir;
    }

    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV not initialized");
        }
        String key = rootDir + "/" + id;
        MMKV kv = instances.get(key);
        if (kv == null) {
            kv = new MMKV(new File(rootDir, id), mode);
            instances.put(key, kv);
        }
        return kv;
    }

    private void sync() {
        long stamp = file.lastModified();
        if (loadedStamp == -1 || (multiProcess && stamp != loadedStamp)) {
            values.clear();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            loadedStamp = stamp;
        }
    }

    private synchronized String get(String key) {
        sync();
        return values.getProperty(key);
    }

    private synchronized boolean put(String key, String value) {
        sync();
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        loadedStamp = file.lastModified();
        return true;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int defaultValue) {
        String v = get(key);
        try {
            return v == null ? defaultValue : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long decodeLong(String key, long defaultValue) {
        String v = get(key);
        try {
            return v == null ? defaultValue : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String decodeString(String key, String defaultValue) {
        String v = get(key);
        return v == null ? defaultValue : v;
    }

    public boolean encode(String key, boolean value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }
}
