/*
 * Holds one shared in-memory LRU cache of Bitmaps keyed by String, with a budget of one eighth of
 * the VM's maximum heap; each Cache method passes straight through to the LruCache.
 */
package com.velteren.callerscreen.lrccache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class IconLrcCache implements Cache<String, Bitmap> {
    private final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Both values are in KiB to match sizeOf. For example, a 256 MiB heap gives 262144 KiB, which
     * makes the budget 32768 KiB.
     */
    private final int cacheSize = maxMemory / 8;

    private LruCache<String, Bitmap> lruCache;

    private static IconLrcCache iconLrcCache;

    private IconLrcCache(){
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry in whole KiB, rounded down but never below 1. A 40000-byte
                // bitmap counts as 39, and a very small bitmap still counts as 1.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static IconLrcCache get(){
        if(iconLrcCache == null){
            iconLrcCache = new IconLrcCache();
        }
        return iconLrcCache;
    }


    @Override
    public void put(String key, Bitmap value) {
        lruCache.put(key, value);
    }


    @Override
    public void remove(String key) {
        lruCache.remove(key);
    }

    @Override
    public Bitmap get(String key) {
        return lruCache.get(key);
    }
}
