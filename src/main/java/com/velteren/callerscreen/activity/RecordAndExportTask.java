/*
 * Renders the template's Lottie animation to a video file, then runs FFmpeg to add the selected
 * audio and, unless noEffects is set, runs a second FFmpeg pass that overlays the template's
 * effect video. Progress is shown on one circular bar split into phases: recording fills 0–50, the
 * audio merge fills 50–100 without effects or 50–75 with them, and the overlay fills 75–100. Every
 * view change is posted through runOnUiThread, and the activity's path fields decide where each
 * stage reads and writes. On success the intermediate files are deleted and the output is shown as
 * a thumbnail and announced by broadcasts; on an exception or a failed overlay, the close button
 * is re-enabled and the exporting layout is hidden.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieDrawable;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.FFmpegExecuteCallback;
import com.velteren.callerscreen.ffmpeg.FFmpegKitInterface;
import com.velteren.callerscreen.ffmpeg.FFmpegStatisticsCallback;
import com.velteren.callerscreen.lottie.FrameCreator;
import com.velteren.callerscreen.lottie.Recorder;
import com.velteren.callerscreen.lottie.RecordingOperation;
import com.velteren.callerscreen.utils.EffectsUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.google.android.play.core.splitinstall.SplitInstallHelper;

import java.io.File;

/**
 * 使用lottie和Audio生成视频任务
 */
class RecordAndExportTask implements Runnable {
    /**
     * Source of every input and output path and the target of all progress and result view
     * updates; its fields are read from the listener and FFmpeg callbacks.
     */
    final TemplatesActivity activity;
    /**
     * Intermediate file that holds the audio-merged video when effects are applied; with noEffects
     * it is never written, and it is deleted after the overlay succeeds.
     */
    final String mergedVideoPath;

    RecordAndExportTask(TemplatesActivity activity, String mergedVideoPath) {
        this.activity = activity;
        this.mergedVideoPath = mergedVideoPath;
    }

    @Override
    public void run() {
        // A separate drawable gets the same composition currently loaded in mLottieViewTemplate
        // and is handed to FrameCreator as the frame source.
        LottieDrawable lottieDrawable = new LottieDrawable();
        lottieDrawable.setComposition(activity.mLottieViewTemplate.getComposition());

        // Recorder writes to templatesFilePath using activity.fr; the listener below carries the
        // rest of the pipeline, since FFmpeg work only starts from onFinish.
        RecordingOperation recordingOperation = new RecordingOperation(new Recorder(activity.templatesFilePath,
                activity.fr), new FrameCreator(lottieDrawable), new RecordingOperation.RecordListener() {
            @Override
            public void onRecordProgress(final int progress) {
                if (LogE.isLog) {
                    LogE.e("templates", "current:" + progress);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Recording covers the first half of the bar: progress is halved with
                        // integer division, so 37 shows as 18%, and values above 100 are ignored.
                        if (progress <= 100) {
                            activity.mCircleProgressBar.setPercentage(progress / 2);
                            activity.mTvPercent.setText(progress / 2 + "%");
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                if (LogE.isLog) {
                    LogE.e("templates", "onFinish");
                }
                // If the recorder produced no file, the task stops here without touching the UI.
                if (!new File(activity.templatesFilePath).exists()) {
                    return;
                }
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    final long duration;
                    // The recorded length in milliseconds drives both the FFmpeg duration
                    // argument, in whole seconds (6500 becomes "6"), and every progress ratio; a
                    // missing duration makes parseLong throw, and the outer catch handles it.
                    try {
                        retriever.setDataSource(activity.getApplicationContext(), Uri.parse(activity.templatesFilePath));
                        duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    } finally {
                        // Released in finally so the retriever is freed even when setDataSource or
                        // parsing fails.
                        releaseRetriever(retriever);
                    }
                    // Native libraries are loaded one by one in this order through
                    // SplitInstallHelper, which makes libraries from installed feature splits
                    // loadable, before the FFmpeg class is created; a missing library raises an
                    // UnsatisfiedLinkError, which is caught below as a LinkageError.
                    SplitInstallHelper.loadLibrary(activity, "c++_shared");
                    SplitInstallHelper.loadLibrary(activity, "avutil");
                    SplitInstallHelper.loadLibrary(activity, "swscale");
                    SplitInstallHelper.loadLibrary(activity, "swresample");
                    SplitInstallHelper.loadLibrary(activity, "avcodec");
                    SplitInstallHelper.loadLibrary(activity, "avformat");
                    SplitInstallHelper.loadLibrary(activity, "avfilter");
                    SplitInstallHelper.loadLibrary(activity, "avdevice");
                    // The implementation is created by name, so this class depends only on
                    // FFmpegKitInterface; a missing class or a failed instantiation is caught
                    // below.
                    Class<?> ffmpegClass = Class.forName("com.velteren.callerscreen.manage.ffmpeg.FFmpegKitImpl");
                    FFmpegKitInterface ffmpegKit = (FFmpegKitInterface) ffmpegClass.newInstance();
                    // 合成音频部分；没有特效时直接输出到最终文件
                    String mergeCmd = EffectsUtils.mergeVideoCmd(activity.templatesFilePath,
                            activity.selectedaudioPath, String.valueOf(duration / 1000), activity.noEffects ? activity.outputPathMp4 : mergedVideoPath);
                    // Maps the statistics value to a fraction of the recorded duration: 3000 of
                    // 6000 gives current 50, shown as 75% without effects, or as 62% with effects
                    // because the merge then covers only 50–75.
                    ffmpegKit.enableStatisticsCallback(new FFmpegStatisticsCallback() {
                        @Override
                        public void apply(int newStatistics) {
                            Log.e("templates", "newStatistics:" + newStatistics);
                            float temp = ((float) newStatistics);
                            float percent = temp / ((float) duration);
                            Log.e("templates", "percent:" + percent);
                            final int current = (int) (percent * 100f);
                            // Values over 100 are dropped so the bar never passes its phase range.
                            if (current <= 100) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LogE.isLog) {
                                            LogE.e("templates", "合并音频current:" + current);
                                        }
                                        if (activity.noEffects) {
                                            activity.mCircleProgressBar.setPercentage(50 + current / 2);
                                            activity.mTvPercent.setText(50 + current / 2 + "%");
                                        } else {
                                            activity.mCircleProgressBar.setPercentage(50 + current / 4);
                                            activity.mTvPercent.setText(50 + current / 4 + "%");
                                        }

                                    }
                                });
                            }
                        }
                    });
                    if (LogE.isLog) {
                        LogE.e("templates", "mergeCmd:" + mergeCmd);
                    }
                    ffmpegKit.execute(mergeCmd, new FFmpegExecuteCallback() {
                        @Override
                        public void isSuccess() {
                            Log.e("templates", "Command execution completed successfully.");
                            Log.e("templates", "合成音频成功");
                            // Without effects the merge has already written outputPathMp4, so this
                            // branch finishes the export directly.
                            if (activity.noEffects) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Switches from the exporting layout to the saved-result
                                        // layout and re-enables share, set-as-callscreen and
                                        // close; isSaveFinished marks the export as complete for
                                        // the activity.
                                        activity.mLlExporting.setVisibility(View.GONE);
                                        activity.mRlExporting.setVisibility(View.VISIBLE);
                                        activity.mLlView.setVisibility(View.GONE);
                                        activity.mCircleProgressBar.setVisibility(View.GONE);
                                        activity.mTvPercent.setVisibility(View.GONE);
                                        activity.mFlShare.setEnabled(true);
                                        activity.mFlSetCallscreen.setEnabled(true);
                                        activity.mIvClose.setEnabled(true);
                                        activity.isSaveFinished = true;
                                        activity.mTvExporting.setText(activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
                                        activity.mLlAction.setVisibility(View.VISIBLE);
                                        activity.mIvSavedPlay.setVisibility(View.VISIBLE);
                                        FirebaseUtils.getInstance().logEvent("templates_saved");
                                        // Tells local listeners that a new video was saved, then,
                                        // if the output exists, shows its first frame as the
                                        // thumbnail and asks the media scanner to index the file.
                                        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                                        File outputFile = new File(activity.outputPathMp4);
                                        if (outputFile.exists()) {
                                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                            retriever.setDataSource(activity.getApplicationContext(), Uri.parse(activity.outputPathMp4));
                                            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                                            releaseRetriever(retriever);
                                            activity.mIvImage.setImageBitmap(bitmap);

                                            activity.sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.fromFile(outputFile)));
                                        }
                                    }
                                });

                                // Runs on the callback thread right after the UI runnable is
                                // posted; only the recorded intermediate is removed, and the
                                // output remains.
                                FileUtil.deleteFile(activity.templatesFilePath);
                            } else {
                                // 有特效时再叠加特效视频
                                String addEndingCommand = EffectsUtils.addOneEffectsCmd(mergedVideoPath,
                                        activity.templatesInfo.getVideo_path(), "0",
                                        String.valueOf(duration / 1000), 1688690, activity.outputPathMp4);
                                // A new statistics callback for the overlay pass maps progress
                                // onto the last quarter, so progress 50 shows 75 + 12 = 87%; the
                                // ratio still uses the recorded duration from above.
                                ffmpegKit.enableStatisticsCallback(new FFmpegStatisticsCallback() {
                                    @Override
                                    public void apply(int newStatistics) {
                                        if (LogE.isLog) {
                                            Log.e("templates", "newStatistics:" + newStatistics);
                                        }
                                        float temp = ((float) newStatistics);
                                        float percent = temp / ((float) duration);
                                        if (LogE.isLog) {
                                            Log.e("templates", "percent:" + percent);
                                        }
                                        final int progress = (int) (percent * 100f);
                                        if (LogE.isLog) {
                                            LogE.e("templates", "progress:" + progress);
                                        }
                                        if (progress <= 100) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (LogE.isLog) {
                                                        LogE.e("templates", "current:" + progress);
                                                    }
                                                    activity.mCircleProgressBar.setPercentage(75 + progress / 4);
                                                    activity.mTvPercent.setText(75 + progress / 4 + "%");
                                                }
                                            });

                                        }
                                    }
                                });
                                if (LogE.isLog) {
                                    LogE.e("templates", "effectsCmd:" + addEndingCommand);
                                }
                                // On success the output is finalized the same way as in the
                                // no-effects branch, and both intermediates, the recording and the
                                // audio-merged file, are deleted.
                                ffmpegKit.execute(addEndingCommand, new FFmpegExecuteCallback() {
                                    @Override
                                    public void isSuccess() {
                                        if (LogE.isLog) {
                                            Log.e("templates", "Command execution completed successfully.");
                                        }
                                        //合成成功，更新界面
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.mLlExporting.setVisibility(View.GONE);
                                                activity.mRlExporting.setVisibility(View.VISIBLE);
                                                activity.mLlView.setVisibility(View.GONE);
                                                activity.mCircleProgressBar.setVisibility(View.GONE);
                                                activity.mTvPercent.setVisibility(View.GONE);
                                                activity.mFlShare.setEnabled(true);
                                                activity.mFlSetCallscreen.setEnabled(true);
                                                activity.mIvClose.setEnabled(true);
                                                activity.isSaveFinished = true;
                                                activity.mTvExporting.setText(activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
                                                activity.mLlAction.setVisibility(View.VISIBLE);
                                                activity.mIvSavedPlay.setVisibility(View.VISIBLE);
                                                FirebaseUtils.getInstance().logEvent("templates_saved");
                                                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
                                                File outputFile = new File(activity.outputPathMp4);
                                                if (outputFile.exists()) {
                                                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                    retriever.setDataSource(activity.getApplicationContext(), Uri.parse(activity.outputPathMp4));
                                                    Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                                                    releaseRetriever(retriever);
                                                    activity.mIvImage.setImageBitmap(bitmap);

                                                    activity.sendBroadcast(new Intent(
                                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                            Uri.fromFile(outputFile)));
                                                }
                                            }
                                        });
                                        FileUtil.deleteFile(activity.templatesFilePath);
                                        FileUtil.deleteFile(mergedVideoPath);
                                    }

                                    @Override
                                    public void isFailure() {
                                        // A failed overlay re-enables close and hides the
                                        // exporting layout; the intermediate files are left in
                                        // place.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                activity.mIvClose.setEnabled(true);
                                                activity.mLlExporting.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            }
                        }

                        @Override
                        public void isFailure() {
                        }
                    });
                } catch (Exception | LinkageError e) {
                    // Catches any failure from metadata, library loading, reflection or command
                    // setup, including LinkageError from native loading, then restores the close
                    // button and hides the exporting layout.
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.mIvClose.setEnabled(true);
                            activity.mLlExporting.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // Starts the recording; everything after it runs from the listener callbacks.
        recordingOperation.start();

    }

    /**
     * Releases a retriever and swallows any exception, so cleanup inside finally blocks and UI
     * runnables cannot replace the original error or crash the callback.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
