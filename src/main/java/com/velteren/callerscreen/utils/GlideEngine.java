package com.velteren.callerscreen.utils;

import com.luck.picture.lib.engine.ImageEngine;

/**
 * The image engine handed to the picture picker; one shared instance.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine sInstance;

    private GlideEngine() {
    }

    public static synchronized GlideEngine createGlideEngine() {
        if (sInstance == null) {
            sInstance = new GlideEngine();
        }
        return sInstance;
    }
}
