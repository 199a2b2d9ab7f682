package com.velteren.callerscreen.ffmpeg;

import android.media.MediaMetadataRetriever;

import java.util.List;

/**
 * Builds ffmpeg command lines for drawing pictures over a video and for joining videos, and runs
 * them through the FFmpegKit implementation of the "manage" module. Both calls block until ffmpeg
 * ends and report to the listener on the calling thread.
 */
public class EpEditor {

    private EpEditor() {
    }

    /**
     * Output file and encoding settings. A width, height, frame rate or bit rate of 0 keeps the
     * input's value.
     */
    public static class OutputOption {
        final String outPath;
        int width;
        int height;
        public int frameRate;
        public int bitRate;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Output size for a scale filter, rounded down to even numbers as the H.264 encoder needs.
         */
        String size() {
            return (width & ~1) + ":" + (height & ~1);
        }

        /**
         * Frame rate and bit rate options when set, then the quoted output path.
         */
        String tail() {
            return (frameRate > 0 ? " -r " + frameRate : "") + (bitRate > 0 ? " -b:v " + bitRate : "")
                    + " \"" + outPath + "\"";
        }
    }

    /**
     * Scales the video to the output size when one is set, then overlays each drawn picture,
     * scaled to its size, at its position. The audio is kept.
     */
    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener onEditorListener) {
        StringBuilder inputs = new StringBuilder("-y -i \"" + epVideo.videoPath + "\"");
        StringBuilder filter = new StringBuilder();
        String last = "0:v";
        if (outputOption.width > 0 && outputOption.height > 0) {
            filter.append("[0:v]scale=").append(outputOption.size()).append("[s];");
            last = "s";
        }
        for (int i = 0; i < epVideo.draws.size(); i++) {
            EpDraw draw = epVideo.draws.get(i);
            inputs.append(draw.isAnimation ? " -ignore_loop 0" : "").append(" -i \"").append(draw.picPath).append('"');
            filter.append('[').append(i + 1).append(":v]scale=").append((int) draw.width).append(':').append((int) draw.height)
                    .append("[p").append(i).append("];[").append(last).append("][p").append(i).append("]overlay=")
                    .append(draw.x).append(':').append(draw.y).append(draw.isAnimation ? ":shortest=1" : "")
                    .append("[o").append(i).append("];");
            last = "o" + i;
        }
        String video = filter.length() > 0
                ? " -filter_complex \"" + filter.substring(0, filter.length() - 1) + "\" -map \"[" + last + "]\""
                : " -map 0:v";
        run(inputs + video + " -map 0:a?" + outputOption.tail(), VideoUitls.getDuration(epVideo.videoPath), onEditorListener);
    }

    /**
     * Joins the videos in list order. Each is fitted into the output size (letterboxed) and set to
     * the output frame rate. The audio is joined too when every video has a sound track; otherwise
     * the result is silent.
     */
    public static void merge(List<EpVideo> epVideos, OutputOption outputOption, OnEditorListener onEditorListener) {
        boolean audio = true;
        long duration = 0;
        for (EpVideo epVideo : epVideos) {
            audio &= hasAudio(epVideo.videoPath);
            duration += VideoUitls.getDuration(epVideo.videoPath);
        }
        StringBuilder inputs = new StringBuilder("-y");
        StringBuilder filter = new StringBuilder();
        StringBuilder concat = new StringBuilder();
        for (int i = 0; i < epVideos.size(); i++) {
            inputs.append(" -i \"").append(epVideos.get(i).videoPath).append('"');
            filter.append('[').append(i).append(":v]");
            if (outputOption.width > 0 && outputOption.height > 0) {
                String size = outputOption.size();
                filter.append("scale=").append(size).append(":force_original_aspect_ratio=decrease,pad=").append(size)
                        .append(":(ow-iw)/2:(oh-ih)/2,");
            }
            filter.append(outputOption.frameRate > 0 ? "fps=" + outputOption.frameRate + "," : "")
                    .append("setsar=1[v").append(i).append("];");
            concat.append("[v").append(i).append(']').append(audio ? "[" + i + ":a]" : "");
        }
        String cmd = inputs + " -filter_complex \"" + filter + concat + "concat=n=" + epVideos.size() + ":v=1:a="
                + (audio ? "1[v][a]\" -map \"[v]\" -map \"[a]\"" : "0[v]\" -map \"[v]\"");
        run(cmd + outputOption.tail(), duration, onEditorListener);
    }

    private static boolean hasAudio(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            retriever.release();
            return "yes".equals(hasAudio);
        } catch (Exception e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    /**
     * Runs cmd, reporting progress as ffmpeg's output time over duration (both in milliseconds).
     * With an unknown duration (0) no progress is reported.
     */
    private static void run(String cmd, final long duration, final OnEditorListener listener) {
        try {
            FFmpegKitInterface ffmpeg = (FFmpegKitInterface) Class.forName("com.velteren.callerscreen.manage.ffmpeg.FFmpegKitImpl").newInstance();
            ffmpeg.enableStatisticsCallback(new FFmpegStatisticsCallback() {
                @Override
                public void apply(int time) {
                    if (duration > 0) {
                        listener.onProgress(time / (float) duration);
                    }
                }
            });
            ffmpeg.execute(cmd, new FFmpegExecuteCallback() {
                @Override
                public void isSuccess() {
                    listener.onSuccess();
                }

                @Override
                public void isFailure() {
                    listener.onFailure();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFailure();
        }
    }
}
