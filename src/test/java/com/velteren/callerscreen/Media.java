package com.velteren.callerscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * What the device tells the app about media: MediaStore rows for the files a test puts on it, and
 * the platform's metadata and frame reader, which reads the real file (through ffprobe/ffmpeg).
 */
public class Media {
    private static final String[] COLUMNS = {"_id", "title", "album", "artist", "_display_name", "mime_type", "_data",
            "duration", "_size", "date_modified", "date_added"};
    private static final Map<String, List<Object[]>> rows = new HashMap<>();

    /** The media provider: queries on content://media/external/{video,images,audio}/media. */
    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows.getOrDefault(uri.getPathSegments().get(1), new ArrayList<>())) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Starts a device with no media; its players can play any source (of 8 s). */
    static void reset() {
        rows.clear();
        ShadowContentResolver.registerProviderInternal("media", new Store());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /** Lists the file in MediaStore under type "video", "images" or "audio". */
    static File add(String type, File file, long durationMs) {
        List<Object[]> list = rows.computeIfAbsent(type, k -> new ArrayList<>());
        list.add(new Object[]{list.size() + 1, file.getName(), "", "", file.getName(), "", file.getPath(), durationMs,
                file.length(), file.lastModified() / 1000, file.lastModified() / 1000});
        return file;
    }

    /** Runs a tool and returns its output; fails the test when it exits non-zero. */
    static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(String.join(" ", command) + "\n" + out, p.waitFor() == 0);
        return out;
    }

    /** Makes a file with ffmpeg from lavfi sources, e.g. "testsrc=size=320x240:rate=25" and "sine". */
    static File make(File file, int seconds, String... inputsAndOptions) throws Exception {
        List<String> c = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        for (String s : inputsAndOptions) {
            c.addAll(s.startsWith("-") ? Arrays.asList(s.split(" ")) : Arrays.asList("-f", "lavfi", "-i", s));
        }
        c.addAll(Arrays.asList("-t", String.valueOf(seconds), file.getPath()));
        run(c.toArray(new String[0]));
        return file;
    }

    /** ffprobe's "key=value" lines for the streams' codec_type, width, height and the duration. */
    static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration,bit_rate",
                "-of", "default=nw=1", file.getPath());
    }

    static String field(String probe, String key) {
        Matcher m = Pattern.compile("(?m)^" + key + "=(\\S+)$").matcher(probe);
        return m.find() && !"N/A".equals(m.group(1)) ? m.group(1) : null;
    }

    /** Duration in seconds as ffprobe reports it. */
    static double seconds(File file) throws Exception {
        return Double.parseDouble(field(probe(file), "duration"));
    }

    /** The colour (r, g, b) of one pixel of the frame at one second. */
    static int[] rgb(File video, int x, int y) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", video.getPath(), "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        assertTrue(p.waitFor() == 0 && b.length == 3);
        return new int[]{b[0] & 255, b[1] & 255, b[2] & 255};
    }

    /** Lets the main looper run, time passing, until the condition holds (at most a minute). */
    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /** The platform's MediaMetadataRetriever, reading the real file. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        private String path;

        @Implementation
        protected void setDataSource(String path) {
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            path = uri.getPath();
            super.setDataSource(context, uri);
        }

        @Implementation
        protected String extractMetadata(int key) {
            try {
                String probe = probe(new File(path));
                switch (key) {
                    case MediaMetadataRetriever.METADATA_KEY_DURATION:
                        return String.valueOf(Math.round(Double.parseDouble(field(probe, "duration")) * 1000));
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                        return field(probe, "width");
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                        return field(probe, "height");
                    case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                        return field(probe, "bit_rate");
                    case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                        return "0";
                    case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                        return probe.contains("codec_type=audio") ? "yes" : null;
                    default:
                        return null;
                }
            } catch (Throwable e) {
                return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            try {
                File png = File.createTempFile("frame", ".png");
                run("ffmpeg", "-nostdin", "-y", "-v", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                        "-frames:v", "1", png.getPath());
                byte[] data = Files.readAllBytes(png.toPath());
                png.delete();
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
