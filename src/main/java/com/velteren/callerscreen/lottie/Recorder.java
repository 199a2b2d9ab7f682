package com.velteren.callerscreen.lottie;

import android.graphics.Bitmap;

import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.ffmpeg.FFmpegKitInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Records frames into an H.264 mp4 at a fixed frame rate. Frames are kept as numbered PNG files
 * beside the output until end() encodes them with the "manage" module's FFmpegKit.
 */
public final class Recorder {
    private final String path;
    private final int fps;
    private final File frames;
    private int count;

    public Recorder(String path, int fps) {
        this.path = path;
        this.fps = fps;
        frames = new File(path + ".frames");
        frames.mkdirs();
    }

    public void nextFrame(Bitmap bitmap) {
        File file = new File(frames, String.format(Locale.US, "%05d.png", count));
        boolean written = false;
        try (FileOutputStream out = new FileOutputStream(file)) {
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            written = false;
        }
        if (written) {
            count++;
        } else {
            file.delete();
        }
    }

    /** Writes the video and removes the frames; when encoding fails no file is left at the path. */
    public void end() {
        try {
            FFmpegKitInterface ffmpeg = (FFmpegKitInterface) Class.forName("com.velteren.callerscreen.manage.ffmpeg.FFmpegKitImpl").newInstance();
            ffmpeg.execute("-y -framerate " + fps + " -i \"" + frames + "/%05d.png\" -vf scale=trunc(iw/2)*2:trunc(ih/2)*2"
                    + " -pix_fmt yuv420p \"" + path + "\"", new FFmpegExecuteCallback() {
                @Override
                public void isSuccess() {
                }

                @Override
                public void isFailure() {
                    new File(path).delete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        File[] files = frames.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        frames.delete();
    }
}
