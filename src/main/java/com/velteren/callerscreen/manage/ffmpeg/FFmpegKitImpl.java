/*
 * Bridges the app's FFmpeg interface onto the FFmpegKit library: a statistics listener is
 * registered with the library and passes each update's time to the caller's callback, and commands
 * run to completion before their outcome is reported through the caller's execute callback.
 */
package com.velteren.callerscreen.manage.ffmpeg;

import com.arthenica.ffmpegkit.AbstractSession;
import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;
import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.ffmpeg.FFmpegKitInterface;
import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;

/**
 * Adapts FFmpegKit to FFmpegKitInterface.
 */
public class FFmpegKitImpl implements FFmpegKitInterface {

    @Override
    public void enableStatisticsCallback(final FFmpegStatisticsCallback statisticsCallback) {
        try {
            // This callback is registered globally in FFmpegKitConfig. Only the elapsed time from
            // each Statistics update is forwarded.
            FFmpegKitConfig.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics statistics) {
                    statisticsCallback.apply(statistics.getTime());
                }
            });
        } catch (Exception e) {
            // A failed registration is only printed, so the caller gets no exception and no sign
            // that updates won't arrive.
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String cmd, FFmpegExecuteCallback executeCallback) {
        try {
            // FFmpegKit.execute blocks until the command ends, so the callback below runs on the
            // calling thread.
            AbstractSession session = FFmpegKit.execute(cmd);
            // Cancellation is reported as plain failure, so callers cannot tell the two apart.
            if (ReturnCode.isSuccess(session.getReturnCode())) {
                // SUCCESS
                executeCallback.isSuccess();
            } else if (ReturnCode.isCancel(session.getReturnCode())) {
                // CANCEL
                executeCallback.isFailure();
            } else {
                // FAILURE
                executeCallback.isFailure();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown by isSuccess itself also land here, so isFailure can follow an
            // isSuccess call.
            executeCallback.isFailure();
        }
    }
}
