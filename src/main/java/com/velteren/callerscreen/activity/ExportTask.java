/*
 * Runs the first stage of an export. It prepares the output folders, loads the FFmpeg native
 * libraries and implementation, and optionally cuts the selected range into clip.mp4. It then
 * takes one of three paths. With a chosen audio track it separates the video stream for a later
 * merge. With a chosen effect it renders the effect into effects.mp4 and continues in
 * EffectRenderCallback. Otherwise it draws the watermark straight onto the input through EpEditor
 * and finishes in PlainWatermarkListener. The stages share their state through ProcessActivity
 * fields such as inputVideoPath, clipFilePath, scaleFilePath, step and outputPathMp4, which the
 * callbacks read later.
 */
package com.velteren.callerscreen.activity;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.ffmpeg.EpDraw;
import com.velteren.callerscreen.ffmpeg.EpEditor;
import com.velteren.callerscreen.ffmpeg.EpVideo;
import com.velteren.callerscreen.ffmpeg.FFmpegKitInterface;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.EffectsUtils;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.hw.videoprocessor.VideoProcessor;

import java.io.File;

    class ExportTask implements Runnable
    {

        ExportTask( ProcessActivity activity ){
            this.activity = activity;
        }
        /**
         * Shared state for the whole export chain; every callback reaches it through its task
         * field.
         */
        final ProcessActivity activity;

        public void run() {
            try
            {
                // All three output folders are created up front, since the clip, scale, extract,
                // merge, effect and final files are written directly into them.
                File diyDir = new File(FilePathUtils.DIYVIDEOFILEPAHT);
                if(!diyDir.exists())
                    diyDir.mkdirs();
                File diyNewDir = new File(FilePathUtils.DIYVIDEOFILEPAHTNEW);
                if(!diyNewDir.exists())
                    diyNewDir.mkdirs();
                File callerIdDir = new File(FilePathUtils.VIDEOCALLEIDRPAHT);
                if(!callerIdDir.exists())
                    callerIdDir.mkdirs();
                // The native libraries are loaded in this fixed order, c++_shared first and
                // avdevice last, before anything calls into FFmpeg.
                SplitInstallHelper.loadLibrary(activity, "c++_shared");
                SplitInstallHelper.loadLibrary(activity, "avutil");
                SplitInstallHelper.loadLibrary(activity, "swscale");
                SplitInstallHelper.loadLibrary(activity, "swresample");
                SplitInstallHelper.loadLibrary(activity, "avcodec");
                SplitInstallHelper.loadLibrary(activity, "avformat");
                SplitInstallHelper.loadLibrary(activity, "avfilter");
                SplitInstallHelper.loadLibrary(activity, "avdevice");
                // Created by name, so a missing class or constructor surfaces as an exception
                // caught at the end of run.
                activity.fFmpegKitInterface = (FFmpegKitInterface)Class.forName("com.velteren.callerscreen.manage.ffmpeg.FFmpegKitImpl").newInstance();
                // Starts as the user's source path and is replaced by clip.mp4 when clipping.
                // Every later command and the watermark job read whatever value is left here.
                activity.inputVideoPath = activity.video_path;
                if(activity.isClip) //裁剪了 执行裁剪 然后再提取音频
                {
                    activity.clipFilePath = FilePathUtils.DIYVIDEOFILEPAHT + "clip.mp4";
                    // Marks a clipped export; PlainWatermarkProgressUpdater reads this value to
                    // scale the watermark progress.
                    activity.step = 5;
                    File  clipFile = new File(activity.clipFilePath);
                    if(clipFile.exists())
                        clipFile.delete();
                    if(LogE.isLog)
                        LogE.e("process_video", "mStartTime:" + activity.mStartTime + "  mEndTime:" + activity.mEndTime);
                    // The clip is read right after this call, so the code relies on cutVideo
                    // having finished writing clip.mp4 when it returns.
                    VideoProcessor.cutVideo(activity.getApplicationContext(), activity.selectedVideoUri, activity.clipFilePath, activity.mStartTime, activity.mEndTime, new CutVideoProgressListener( this ));
                    activity.inputVideoPath = activity.clipFilePath;
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try
                    {
                        mediaMetadataRetriever.setDataSource(activity.getApplicationContext(), Uri.parse(activity.inputVideoPath));
                        // If the metadata can't be read or parsed, mVideoDuration keeps its
                        // previous value and the export continues.
                        activity.mVideoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        mediaMetadataRetriever.release();
                    }
                }
                // An empty path counts as no audio, the same as null.
                if(activity.selectedaudioPath!=null && !"".equals(activity.selectedaudioPath)) //设置了音乐
                {
                    // The scale pass runs only where Utils.isVivo() is true; any exception from it
                    // is printed and the extraction below still starts.
                    if(Utils.isVivo())
                        try
                        {
                            activity.scaleFilePath = FilePathUtils.DIYVIDEOFILEPAHT + "scale.mp4";
                            File scaleFile = new File(activity.scaleFilePath);
                            if(scaleFile.exists())
                                scaleFile.delete();
                            String scaleCmd = EffectsUtils.scaleVideoCmd(activity.inputVideoPath, String.valueOf(activity.mVideoWidth), String.valueOf(activity.mVideoHeight), activity.scaleFilePath);
                            // Each command gets its own statistics callback, set just before that
                            // command is started.
                            activity.fFmpegKitInterface.enableStatisticsCallback(new ScaleStatisticsCallback( this ));
                            if(LogE.isLog)
                                LogE.e("process_video", "scaleCmd:" + scaleCmd);
                            activity.fFmpegKitInterface.execute(scaleCmd, new ScaleExecuteCallback( this ));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    FirebaseUtils.getInstance().logEvent("process_save_audio");
                    // Old extract.avi and merge.mp4 files are deleted so no stale output is left.
                    // mergePath is only passed on to AudioSeparateExecuteCallback for the step
                    // after separation.
                    activity.outputPathExtract = FilePathUtils.DIYVIDEOFILEPAHT + "extract.avi";
                    File  extractFile = new File(activity.outputPathExtract);
                    if(extractFile.exists())
                        extractFile.delete();
                    String mergePath = FilePathUtils.DIYVIDEOFILEPAHT + "merge.mp4";
                    File  mergeFile = new File(mergePath);
                    if(mergeFile.exists())
                        mergeFile.delete();
                    String extractCmd = EffectsUtils.extractVideoCmd(activity.inputVideoPath, activity.outputPathExtract);
                    activity.fFmpegKitInterface.enableStatisticsCallback(new AudioSeparateStatisticsCallback( this ));
                    if(LogE.isLog)
                        LogE.e("process_video", "extractCmd:" + extractCmd);
                    activity.fFmpegKitInterface.execute(extractCmd, new AudioSeparateExecuteCallback( this, mergePath)); //音视频分离之后在合并视频
                } else
                {
                    // Without an input file no command is started and run simply returns.
                    File inputFile = new File(activity.inputVideoPath); //输入视频
                    if(!inputFile.exists())
                    {
                        return;
                    }
                    String effectsMergePath = FilePathUtils.DIYVIDEOFILEPAHT + "effects.mp4";
                    File  effectsFile = new File(effectsMergePath);
                    if(effectsFile.exists())
                        effectsFile.delete();
                    if(activity.currentEffectsInfo != null) //选了特效
                    {
                        // The effect branch reads the duration itself because the effect command
                        // needs it in whole seconds.
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                        try
                        {
                            FirebaseUtils.getInstance().logEvent("set_effects");
                            metadataRetriever.setDataSource(activity.getApplicationContext(), Uri.parse(activity.inputVideoPath));
                            long duration = Long.parseLong( metadataRetriever.extractMetadata(9) );
                            // Integer seconds, truncated: 12345 ms becomes "12". The full
                            // millisecond value goes to the statistics callback.
                            String mDuration = String.valueOf(duration / 1000L);
                            String effCmd = EffectsUtils.addOneEffectsCmd(activity.inputVideoPath, activity.currentEffectsInfo.getVideo_path(), "0", mDuration, 1688690, effectsMergePath);
                            activity.fFmpegKitInterface.enableStatisticsCallback(new EffectRenderStatisticsCallback( this, duration));
                            if(LogE.isLog)
                                LogE.e("process_video", "effectsCmd:" + effCmd);
                            // effectsMergePath is handed on so the watermark pass can read the
                            // effect output and later delete it.
                            activity.fFmpegKitInterface.execute(effCmd, new EffectRenderCallback( this, effectsMergePath, inputFile));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            metadataRetriever.release();
                        }
                    } else  //直接加水印
                    {
                        // Same mark size, placement and output rules as
                        // EffectRenderCallback.isSuccess, but applied to inputVideoPath directly.
                        EpVideo epVideo = new EpVideo(activity.inputVideoPath);
                        float width;
                        float height;
                        if( activity.explorVideoWidth < 720 ) {
                            width = 32F;
                            height = 9.3F;
                        } else {
                            width = 47;
                            height = 14;
                        }

                        float widthPx = DisplayUtil.dp2pxfloat( activity.getApplicationContext(), width );
                        float heightPx = DisplayUtil.dp2pxfloat( activity.getApplicationContext(), height );
                        int leftx = DisplayUtil.dip2px( activity.getApplicationContext(), 8);
                        int margin;
                        if( activity.isLandscape )
                            margin = 6;
                        else
                            margin = 20;
                        int topy = DisplayUtil.dip2px( activity.getApplicationContext(), margin);
                        Log.e("process_video", "width:" + widthPx);
                        Log.e("process_video", "height:" + heightPx);
                        String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
                        File waterMarkFile = new File( waterMarkPath );
                        if( !waterMarkFile.exists() )
                            FilePathUtils.saveWaterMark( activity.getApplicationContext());
                        //文件加水印: 水印路径, x, y, width, height
                        epVideo.addDraw( new EpDraw( waterMarkPath, leftx,topy, widthPx, heightPx, false ) );

                        // Caller-ID exports go to VIDEOCALLEIDRPAHT and the others to
                        // DIYVIDEOFILEPAHTNEW, under the name from getVideoName.
                        activity.outputPathMp4 = ( (activity.videocallerid) ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW ) + FilePathUtils.getVideoName() + ".mp4";

                        File outfile = new File( activity.outputPathMp4);
                        if( outfile.exists() )
                            outfile.delete();
                        EpEditor.OutputOption outputOption = new EpEditor.OutputOption( activity.outputPathMp4);
                        if( activity.explorVideoWidth != 0 && activity.mVideoWidth > activity.explorVideoWidth ) {
                            outputOption.setWidth( activity.explorVideoWidth);
                            outputOption.setHeight( activity.explorVideoHeight);
                        }
                        outputOption.bitRate = activity.mBitrate;
                        // inputFile is passed on so the success handler can ask the media scanner
                        // to index it.
                        EpEditor.exec(epVideo, outputOption, new PlainWatermarkListener( this, inputFile));
                    }
                }
            }
            catch(Exception | LinkageError e)
            {
                // A failure here, including library or class loading, lets the user leave again.
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.mIvBack.setEnabled(true);
                    }
                });
            }
        }
    }
