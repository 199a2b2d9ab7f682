/*
 * Typed get and put helpers over MMKV key-value stores. The caller names the store by id and each
 * value by key. Every method first initializes MMKV lazily when no root directory is set, loading
 * its native library through ReLinker. It then opens the store in multi-process mode and reads or
 * writes one value. Every Throwable is caught and printed: getters fall back to the caller's
 * default, and putters give no sign of failure. Stores live under the app's files directory in
 * "mmkv".
 */
package com.velteren.callerscreen.utils;

import android.content.Context;

import com.velteren.callerscreen.FlashApplication;
import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;

public class MmkvUtil {

    /**
     * Computed once when the class loads. The FlashApplication instance must already exist by
     * then, or the path stays "" for the life of the process.
     */
    public static String rootDirPath = getRootDirPath();

    private static String getRootDirPath() {
        String path = "";
        try {
            Context context = FlashApplication.getInstance();
            // If getInstance returns null, the resulting exception is caught and the path remains
            // "".
            path = context.getFilesDir().getAbsolutePath() + "/mmkv";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns the stored boolean, or defaultValue when the key is absent, MMKV cannot start, or
     * any error occurs.
     */
    public static boolean getBoolean(String id, String key, boolean defaultValue) {
        try {
            // Any of these methods may be the first MMKV use in a process, so each repeats this
            // one-time setup; once a root directory exists, later calls skip it.
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            // A library that fails to load is only printed here. The outer
                            // Throwable catch then turns any later native error into the default
                            // value.
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Checked again because initialization can fail without throwing. In that case,
            // nothing is read and the default is returned.
            if (MMKV.getRootDir() != null) {
                // MULTI_PROCESS_MODE lets every process of the app open the same store by id and
                // see each other's writes. The store is looked up again on every call.
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                return kv.decodeBool(key, defaultValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Same flow as getBoolean; the default covers a missing key and any failure.
     */
    public static int getInt(String id, String key, int defaultValue) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                return kv.decodeInt(key, defaultValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Same flow as getBoolean, for long values.
     */
    public static long getLong(String id, String key, long defaultValue) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                return kv.decodeLong(key, defaultValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Same flow as getBoolean, for strings; the caller's defaultValue, which may be null, is
     * returned as is.
     */
    public static String getString(String id, String key, String defaultValue) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                return kv.decodeString(key, defaultValue);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Writes use the same setup and store lookup as the getters. A failed write is only printed,
     * so callers cannot tell it did not happen.
     */
    public static void putBoolean(String id, String key, boolean value) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                // The value is stored under key in store id; an existing value for that key is
                // replaced.
                kv.encode(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as putBoolean, for int values.
     */
    public static void putInt(String id, String key, int value) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                kv.encode(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as putBoolean, for long values.
     */
    public static void putLong(String id, String key, long value) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                kv.encode(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as putBoolean, for strings.
     */
    public static void putString(String id, String key, String value) {
        try {
            if (MMKV.getRootDir() == null) {
                MMKV.initialize(rootDirPath, new MMKV.LibLoader() {
                    @Override
                    public void loadLibrary(String libName) {
                        try {
                            ReLinker.loadLibrary(FlashApplication.getInstance(), libName);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (MMKV.getRootDir() != null) {
                MMKV kv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
                kv.encode(key, value);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
