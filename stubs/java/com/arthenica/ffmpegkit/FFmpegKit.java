// Stand-in for FFmpegKit (com.arthenica.ffmpegkit): runs the command with the system's ffmpeg binary,
// reporting progress from ffmpeg's "-progress pipe:1" output to the global statistics callback.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {

    /** Runs the command synchronously; the session's return code is ffmpeg's exit code. */
    public static AbstractSession execute(String command) {
        int code;
        try {
            List<String> args = new ArrayList<>();
            args.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
            args.add("-nostdin");
            args.add("-progress");
            args.add("pipe:1");
            args.addAll(parseArguments(command));
            Process process = new ProcessBuilder(args)
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    StatisticsCallback callback = FFmpegKitConfig.statisticsCallback;
                    if (callback != null && line.startsWith("out_time_us=")) {
                        try {
                            callback.apply(new Statistics((int) (Long.parseLong(line.substring(12).trim()) / 1000)));
                        } catch (NumberFormatException ignored) {
                            // "N/A" before the first frame is written
                        }
                    }
                }
            }
            code = process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            code = ReturnCode.CANCEL;
        } catch (Exception e) {
            e.printStackTrace();
            code = 1;
        }
        return new AbstractSession(new ReturnCode(code)) {
        };
    }

    /** Splits a command line at spaces, keeping quoted ('...' or "...") parts together without the quotes. */
    static List<String> parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArg = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                } else {
                    current.append(c);
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArg = true;
            } else if (c == ' ') {
                if (inArg) {
                    args.add(current.toString());
                    current.setLength(0);
                    inArg = false;
                }
            } else {
                current.append(c);
                inArg = true;
            }
        }
        if (inArg) {
            args.add(current.toString());
        }
        return args;
    }
}
