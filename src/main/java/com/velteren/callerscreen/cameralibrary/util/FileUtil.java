package com.velteren.callerscreen.cameralibrary.util;

import android.graphics.Bitmap;

import com.velteren.callerscreen.FlashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * File helpers of the camera screen and the call screens that play its files.
 */
public class FileUtil {

    /**
     * false for a null or empty path and for a path that is missing or a folder.
     */
    public static boolean fileIsExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    /**
     * Deletes a single file; true only if a file was there and is gone now.
     */
    public static boolean deleteFile(String path) {
        if (!fileIsExists(path)) {
            return false;
        }
        return new File(path).delete();
    }

    /**
     * Writes the bitmap as a PNG into the "Picture" folder of the app's external files and returns
     * the file's path, or "" when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        File dir = FlashApplication.getInstance().getExternalFilesDir("Picture");
        if (bitmap == null || dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return "";
        }
        File file = new File(dir, "picture_" + System.currentTimeMillis() + ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return "";
    }
}
