/*
 * Reads video metadata from a file path with MediaMetadataRetriever. Each getter opens its own
 * retriever, reads one metadata key, and parses it with Integer.parseInt. On any exception the
 * getter releases the retriever and returns a fixed fallback instead of throwing. No retriever is
 * shared between calls.
 */
package com.velteren.callerscreen.ffmpeg;

import android.media.MediaMetadataRetriever;

public class VideoUitls {

    /**
     * All members are static, and the private constructor prevents creating instances.
     */
    private VideoUitls() {
    }

    /**
     * Swallows any exception from release so that cleanup on the error path cannot throw in place
     * of the fallback value.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    public static long getDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata returns null for an absent key, so parseInt throws and the method
            // returns 0. A digit string longer than the int range also fails. Duration metadata is
            // in milliseconds.
            long videoDuation = Integer.parseInt(duration);
            retriever.release();
            return videoDuation;
        } catch (Exception e) {
            release(retriever);
            return 0;
        }
    }

    /**
     * On any failure this returns 720, for example when the file has no video track.
     */
    public static int getWidth(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int videoWidth = Integer.parseInt(width);
            retriever.release();
            return videoWidth;
        } catch (Exception e) {
            release(retriever);
            return 720;
        }
    }

    /**
     * On any failure this returns 1280.
     */
    public static int getHeight(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int videoHeight = Integer.parseInt(height);
            retriever.release();
            return videoHeight;
        } catch (Exception e) {
            release(retriever);
            return 1280;
        }
    }

    /**
     * Parses the METADATA_KEY_VIDEO_FRAME_COUNT value and returns 10 on any failure.
     */
    public static int getFrameRate(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            int rotationRotation = Integer.parseInt(rotation);
            retriever.release();
            return rotationRotation;
        } catch (Exception e) {
            release(retriever);
            return 10;
        }
    }

    /**
     * Returns the METADATA_KEY_BITRATE value, in bits per second, or 10 on any failure.
     */
    public static int getBitRate(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            int rotationRotation = Integer.parseInt(rotation);
            retriever.release();
            return rotationRotation;
        } catch (Exception e) {
            release(retriever);
            return 10;
        }
    }

}
