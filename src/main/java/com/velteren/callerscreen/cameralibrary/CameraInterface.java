package com.velteren.callerscreen.cameralibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The one owner of the back camera for the recording screen: preview, pictures and video
 * recording through android.hardware.Camera and MediaRecorder. While it holds the camera, other
 * users such as the LED flash must leave the camera alone.
 */
public class CameraInterface {
    private static final CameraInterface sInstance = new CameraInterface();
    private final int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    private String mRecordPath;

    public interface TakePictureCallback {
        /** The picture upright as the user saw it, or null when taking it failed. */
        void onPicture(Bitmap bitmap);
    }

    static CameraInterface getInstance() {
        return sInstance;
    }

    /**
     * true while the recording screen holds the camera open.
     */
    public static boolean isCameraInterface() {
        return sInstance.mCamera != null;
    }

    private int getOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.orientation;
    }

    /**
     * Opens the camera if needed and starts the preview on the holder, in portrait, using the
     * preview size whose shape is closest to the view's. Returns false when the camera is busy or
     * missing.
     */
    boolean startPreview(SurfaceHolder holder, int viewWidth, int viewHeight) {
        try {
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
            }
            Camera.Parameters params = mCamera.getParameters();
            // Preview sizes are landscape; the view is portrait.
            float target = viewWidth > 0 ? (float) viewHeight / viewWidth : 16f / 9f;
            Camera.Size best = null;
            float bestDiff = Float.MAX_VALUE;
            for (Camera.Size s : params.getSupportedPreviewSizes()) {
                float diff = Math.abs((float) s.width / s.height - target);
                // Same shape within 0.01: the larger size wins, up to 1920 wide.
                if (s.width <= 1920 && (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && s.width > best.width))) {
                    best = s;
                    bestDiff = diff;
                }
            }
            if (best != null) {
                params.setPreviewSize(best.width, best.height);
            }
            if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(getOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return false;
        }
    }

    void takePicture(final TakePictureCallback callback) {
        if (mCamera == null) {
            callback.onPicture(null);
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(getOrientation());
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onPicture(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onPicture(null);
        }
    }

    /**
     * Starts recording into a new mp4 in dir and returns its path, or null when it could not start.
     */
    String startRecord(SurfaceHolder holder, String dir) {
        if (mCamera == null || mRecorder != null) {
            return null;
        }
        try {
            File folder = new File(dir);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            mRecordPath = new File(folder, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            int quality = CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)
                    ? CamcorderProfile.QUALITY_720P : CamcorderProfile.QUALITY_HIGH;
            mRecorder.setProfile(CamcorderProfile.get(mCameraId, quality));
            mRecorder.setOrientationHint(getOrientation());
            mRecorder.setOutputFile(mRecordPath);
            mRecorder.setPreviewDisplay(holder.getSurface());
            mRecorder.prepare();
            mRecorder.start();
            return mRecordPath;
        } catch (Exception e) {
            e.printStackTrace();
            stopRecord(true);
            return null;
        }
    }

    boolean isRecording() {
        return mRecorder != null;
    }

    /**
     * Ends the recording. discard, or a recording too short to be valid, deletes the file;
     * otherwise its path is returned. Returns null when nothing was kept.
     */
    String stopRecord(boolean discard) {
        if (mRecorder == null) {
            return null;
        }
        String path = mRecordPath;
        boolean ok = false;
        try {
            mRecorder.stop();
            ok = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mRecorder.release();
        mRecorder = null;
        mRecordPath = null;
        try {
            mCamera.lock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (discard || !ok) {
            new File(path).delete();
            return null;
        }
        return path;
    }

    /**
     * Focuses on the tapped point, given in view pixels. false when the camera cannot focus on
     * an area.
     */
    boolean handleFocus(float x, float y, int viewWidth, int viewHeight) {
        try {
            Camera.Parameters params = mCamera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0 || !params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                return false;
            }
            // Camera areas run from -1000 to 1000 in sensor (landscape) orientation.
            int cx = (int) (y / viewHeight * 2000 - 1000);
            int cy = (int) (1000 - x / viewWidth * 2000);
            Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100), Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
            mCamera.cancelAutoFocus();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(areas);
            mCamera.setParameters(params);
            mCamera.autoFocus(null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Drops any recording, stops the preview and frees the camera for other users.
     */
    void release() {
        stopRecord(true);
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }
}
