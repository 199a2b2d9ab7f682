/*
 * Blinks the flash through FlashUtils on a pooled worker thread, 300 ms on and 300 ms off, until
 * releaseAll clears the shared isOpen flag.
 */
package com.velteren.callerscreen.module;

import com.velteren.callerscreen.utils.FlashUtils;
import com.velteren.callerscreen.utils.MyThreadPool;

public class LedFlashManager {
    private static LedFlashManager lightManager;
    private Runnable runnable;
    /**
     * volatile so the worker loop sees the false written by release on another thread.
     */
    private volatile boolean isOpen = false;

    private LedFlashManager() {
        try {
            FlashUtils.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance lazily, running FlashUtils.init once per instance; after releaseAll the
     * next call initialises again.
     */
    public static LedFlashManager get() {
        if (null == lightManager) {
            lightManager = new LedFlashManager();
        }
        return lightManager;
    }

    private void release() {
        isOpen = false;
        runnable = null;
    }

    public static void releaseAll(){
        try {
            if (null != lightManager) {
                lightManager.release();
                lightManager = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void startFlashlLight() {
        try {
            isOpen = true;
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The flag is checked only once per 600 ms cycle, so after release the current
                    // cycle finishes and the last call made is close.
                    while (isOpen) {
                        FlashUtils.open();
                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FlashUtils.close();
                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            MyThreadPool.getInstance().fixedThreadPool.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
