package com.velteren.callerscreen.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.velteren.callerscreen.FlashApplication;

/**
 * Camera torch switched through CameraManager. init picks the first camera with a flash unit;
 * without one, open and close do nothing.
 */
public class FlashUtils {
    private static CameraManager sCameraManager;
    private static String sCameraId;

    public static void init() throws Exception {
        sCameraManager = (CameraManager) FlashApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);
        for (String id : sCameraManager.getCameraIdList()) {
            Boolean flash = sCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(flash)) {
                sCameraId = id;
                return;
            }
        }
    }

    public static void open() {
        setTorch(true);
    }

    public static void close() {
        setTorch(false);
    }

    private static void setTorch(boolean on) {
        if (sCameraManager == null || sCameraId == null) {
            return;
        }
        try {
            sCameraManager.setTorchMode(sCameraId, on);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
