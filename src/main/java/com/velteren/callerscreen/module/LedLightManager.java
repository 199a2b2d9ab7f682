/*
 * Blinks the camera flash in torch mode on its own thread through android.hardware.Camera, 300 ms
 * on and 300 ms off, while binding the preview to a SurfaceView. startFlashlLight sets isOpen and
 * starts the loop. Each cycle calls open() to start the preview and switch the torch on, then
 * close() to turn the flash off. releaseAll clears isOpen, releases the camera and drops the
 * singleton, and any failure in open() also ends the loop.
 */
package com.velteren.callerscreen.module;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.velteren.callerscreen.utils.LogE;

public class LedLightManager {
    private static LedLightManager lightManager;
    private Camera camera;
    private Runnable runnable;
    private volatile boolean isOpen = false;
    private SurfaceHolder.Callback holderCallback;

    private LedLightManager() {
        try {
            // A failure leaves camera null; open() retries Camera.open() on each cycle.
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized; a null or released camera throws here and the exception is only printed,
     * so the loop carries on to its next check.
     */
    private void close() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode("off");
            camera.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LedLightManager get() {
        if (null == lightManager) {
            lightManager = new LedLightManager();
        }
        return lightManager;
    }

    /**
     * Called every 600 ms cycle. Each call starts the preview, adds a holder callback if none is
     * registered and sets torch mode. Any failure sets isOpen false, which ends the blink loop.
     */
    private synchronized void open(SurfaceView surfaceView) {
        if (!isOpen) {
            return;
        }
        try {

            if (camera == null) {
                camera = Camera.open();
            }

            camera.startPreview();

            Camera.Parameters parameters = camera.getParameters();
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            if (holderCallback == null) {
            holderCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
                        // If binding fails, the camera is released and nulled, and the next open()
                        // cycle opens a new one.
                        camera.setPreviewDisplay(surfaceHolder);
                    } catch (Exception e) {
                        try {
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    try {
                        holder.removeCallback(this);
                        // Clearing the field lets the next open() register a callback on a new
                        // surface.
                        holderCallback = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            surfaceHolder.addCallback(holderCallback);
            }


            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);

        } catch (Exception e) {
            e.printStackTrace();
            if(LogE.isLog){
                LogE.e("dbg","Exception: "+e.getMessage());
            }
            isOpen = false;
        }
    }

    /**
     * Shares the lock with open(), so the camera is never released while a cycle is switching it
     * on. Afterwards open() returns at once and close() only prints its error.
     */
    private synchronized void release() {
        isOpen = false;
        runnable = null;
        try {
            if (camera != null) {
                camera.stopPreview();
                if (camera != null) {
                    camera.release();
                }
                camera = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static void releaseAll(){
        if (null != lightManager) {
            lightManager.release();
            lightManager = null;
        }
    }

    public void startFlashlLight(SurfaceView surfaceView) {

        // A null surfaceView makes open() throw inside its try, which clears isOpen, so the loop
        // stops after one cycle.
        isOpen = true;
        runnable = new Runnable() {
            @Override
            public void run() {
                while (isOpen) {
                    open(surfaceView);

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    close();

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
        // Each call starts a new thread; calling again before release runs two loops that share
        // isOpen and stop together.
        new Thread(runnable).start();
    }
}
