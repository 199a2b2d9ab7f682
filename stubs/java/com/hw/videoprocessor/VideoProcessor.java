// Stand-in for VideoProcessor (com.hw.videoprocessor): the cut is done by the system's ffmpeg binary,
// with progress taken from ffmpeg's "-progress pipe:1" output.
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoProcessor {

    /**
     * Writes the part of input from startTimeMs to endTimeMs (to the end when endTimeMs is not after
     * startTimeMs) to output, re-encoded so the cut is exact. Blocks until done; throws on failure.
     */
    public static void cutVideo(Context context, Uri input, String output, int startTimeMs, int endTimeMs,
                                VideoProgressListener listener) throws Exception {
        File copy = null;
        String inputPath = input.getPath();
        if (input.getScheme() != null && !"file".equals(input.getScheme())) {
            // ffmpeg cannot open content:// uris, so the source is copied to a temporary file first.
            copy = File.createTempFile("cut", ".tmp", context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(input);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            inputPath = copy.getPath();
        }
        try {
            int durationMs = endTimeMs - startTimeMs;
            List<String> args = new ArrayList<>(Arrays.asList(
                    new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg",
                    "-nostdin", "-y", "-progress", "pipe:1",
                    "-ss", seconds(startTimeMs), "-i", inputPath));
            if (durationMs > 0) {
                args.add("-t");
                args.add(seconds(durationMs));
            }
            args.add(output);
            Process process = new ProcessBuilder(args).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (listener != null && durationMs > 0 && line.startsWith("out_time_us=")) {
                        try {
                            long ms = Long.parseLong(line.substring(12).trim()) / 1000;
                            listener.onProgress(Math.min(1f, ms / (float) durationMs));
                        } catch (NumberFormatException ignored) {
                            // "N/A" before the first frame is written
                        }
                    }
                }
            }
            int code = process.waitFor();
            if (code != 0) {
                throw new IOException("ffmpeg exited with code " + code);
            }
            if (listener != null) {
                listener.onProgress(1f);
            }
        } finally {
            if (copy != null) {
                copy.delete();
            }
        }
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
