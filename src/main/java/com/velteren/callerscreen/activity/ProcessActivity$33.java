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

    /**
     * Export pipeline: an optional clip, then either audio extraction and merge, an effect plus
     * watermark, or a watermark alone. Listeners update the UI only through runOnUiThread.
     */
    class ProcessActivity$33 implements Runnable
    {

        ProcessActivity$33( ProcessActivity activity ){
            owner=activity;
        }
        final ProcessActivity owner;

        public void run() {
            try
            {
                // All output folders are created up front. Later steps write into them without
                // checking.
                File file = new File(FilePathUtils.DIYVIDEOFILEPAHT);
                if(!file.exists())
                    file.mkdirs();
                File file1 = new File(FilePathUtils.DIYVIDEOFILEPAHTNEW);
                if(!file1.exists())
                    file1.mkdirs();
                File file2 = new File(FilePathUtils.VIDEOCALLEIDRPAHT);
                if(!file2.exists())
                    file2.mkdirs();
                // FFmpeg native libraries are loaded in dependency order. c++_shared and avutil
                // come before the codec, format, filter and device libraries built on them.
                SplitInstallHelper.loadLibrary(owner, "c++_shared");
                SplitInstallHelper.loadLibrary(owner, "avutil");
                SplitInstallHelper.loadLibrary(owner, "swscale");
                SplitInstallHelper.loadLibrary(owner, "swresample");
                SplitInstallHelper.loadLibrary(owner, "avcodec");
                SplitInstallHelper.loadLibrary(owner, "avformat");
                SplitInstallHelper.loadLibrary(owner, "avfilter");
                SplitInstallHelper.loadLibrary(owner, "avdevice");
                // The implementation is created by class name, only after its native libraries are
                // loaded.
                owner.fFmpegKitInterface = (FFmpegKitInterface)Class.forName("com.velteren.callerscreen.manage.ffmpeg.FFmpegKitImpl").newInstance();
                // This starts as the picked video and is replaced by the clip when one is cut.
                owner.inputVideoPath = owner.video_path;
                if(owner.isClip) //裁剪了 执行裁剪 然后再提取音频
                {
                    owner.clipFilePath = FilePathUtils.DIYVIDEOFILEPAHT + "clip.mp4";
                    // Step 5 tells the progress runnable that clipping has already taken the first
                    // 20% of the bar.
                    owner.step = 5;
                    File  file3 = new File(owner.clipFilePath);
                    if(file3.exists())
                        file3.delete();
                    if(LogE.isLog)
                        LogE.e("process_video", (new StringBuilder()).append("mStartTime:").append(owner.mStartTime).append("  mEndTime:").append(owner.mEndTime).toString());
                    VideoProcessor.cutVideo(owner.getApplicationContext(), owner.selectedVideoUri, owner.clipFilePath, owner.mStartTime, owner.mEndTime, new ProcessActivity$33$1( this ));
                    // Every later step reads the clip, not the original.
                    owner.inputVideoPath = owner.clipFilePath;
                    try
                    {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(owner.getApplicationContext(), Uri.parse(owner.inputVideoPath));
                        // Key 9 is METADATA_KEY_DURATION, in milliseconds. If parsing fails, the
                        // previous mVideoDuration is kept.
                        owner.mVideoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // Null and empty both mean no music was picked.
                if(owner.selectedaudioPath!=null && !"".equals(owner.selectedaudioPath)) //设置了音乐
                {
                    // On Vivo devices the input is first rescaled to mVideoWidth × mVideoHeight
                    // into scale.mp4. Errors there are only printed, and the audio path carries
                    // on.
                    if(Utils.isVivo())
                        try
                        {
                            owner.scaleFilePath = FilePathUtils.DIYVIDEOFILEPAHT + "scale.mp4";
                            File file4 = new File(owner.scaleFilePath);
                            if(file4.exists())
                                file4.delete();
                            String scaleCmd = EffectsUtils.scaleVideoCmd(owner.inputVideoPath, String.valueOf(owner.mVideoWidth), String.valueOf(owner.mVideoHeight), owner.scaleFilePath);
                            // The statistics callback is replaced before every execute.
                            owner.fFmpegKitInterface.enableStatisticsCallback(new ProcessActivity$33$2( this ));
                            if(LogE.isLog)
                                LogE.e("process_video", (new StringBuilder()).append("scaleCmd:").append(scaleCmd).toString());
                            owner.fFmpegKitInterface.execute(scaleCmd, new ProcessActivity$33$3( this ));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    FirebaseUtils.getInstance().logEvent("process_save_audio");
                    // Stale extract and merge files are removed first. The merge path is handed to
                    // the extraction callback.
                    owner.outputPathExtract = FilePathUtils.DIYVIDEOFILEPAHT + "extract.avi";
                    File  file5 = new File(owner.outputPathExtract);
                    if(file5.exists())
                        file5.delete();
                    String mergePath = FilePathUtils.DIYVIDEOFILEPAHT + "merge.mp4";
                    File  file6 = new File(mergePath);
                    if(file6.exists())
                        file6.delete();
                    String extractCmd = EffectsUtils.extractVideoCmd(owner.inputVideoPath, owner.outputPathExtract);
                    owner.fFmpegKitInterface.enableStatisticsCallback(new ProcessActivity$33$4( this ));
                    if(LogE.isLog)
                        LogE.e("process_video", (new StringBuilder()).append("extractCmd:").append(extractCmd).toString());
                    owner.fFmpegKitInterface.execute(extractCmd, new ProcessActivity$33$5( this, mergePath)); //音视频分离之后在合并视频
                } else
                {
                    // Without music, a missing input ends the export here with no listener and no
                    // UI update.
                    File file8 = new File(owner.inputVideoPath); //输入视频
                    if(!file8.exists())
                    {
                        return;
                    }
                    // effects.mp4 is the intermediate that the effect callback watermarks and
                    // later deletes.
                    String effectsMergePath = FilePathUtils.DIYVIDEOFILEPAHT + "effects.mp4";
                    File  file7 = new File(effectsMergePath);
                    if(file7.exists())
                        file7.delete();
                    if(owner.currentEffectsInfo != null) //选了特效
                    {
                        try
                        {
                            FirebaseUtils.getInstance().logEvent("set_effects");
                            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                            metadataRetriever.setDataSource(owner.getApplicationContext(), Uri.parse(owner.inputVideoPath));
                            // Duration is in milliseconds and is passed to the command as whole
                            // seconds, truncated: 15500 ms → "15".
                            long duration = Long.parseLong( metadataRetriever.extractMetadata(9) );
                            String mDuration = String.valueOf(duration / 1000L);
                            String effCmd = EffectsUtils.addOneEffectsCmd(owner.inputVideoPath, owner.currentEffectsInfo.getVideo_path(), "0", mDuration, 1688690, effectsMergePath);
                            // The progress callback gets the full millisecond duration.
                            owner.fFmpegKitInterface.enableStatisticsCallback(new ProcessActivity$33$6( this, duration));
                            if(LogE.isLog)
                                LogE.e("process_video", (new StringBuilder()).append("effectsCmd:").append(effCmd).toString());
                            owner.fFmpegKitInterface.execute(effCmd, new ProcessActivity$33$7( this, effectsMergePath, file8));
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else  //直接加水印
                    {
                        // No effect was chosen, so the input is watermarked directly. Sizing,
                        // insets and output rules match the post-effect path.
                        EpVideo epVideo = new EpVideo(owner.inputVideoPath);
                        float width;
                        float height;
                        if( owner.explorVideoWidth < 720 ) {
                            width = 32F;
                            height = 9.3F;
                        } else {
                            width = 47;
                            height = 14;
                        }

                        float width1 = DisplayUtil.dp2pxfloat( owner.getApplicationContext(), width );
                        float height1 = DisplayUtil.dp2pxfloat( owner.getApplicationContext(), height );
                        int leftx = DisplayUtil.dip2px( owner.getApplicationContext(), 8);
                        int margin;
                        if( owner.isLandscape )
                            margin = 6;
                        else
                            margin = 20;
                        int topy = DisplayUtil.dip2px( owner.getApplicationContext(), margin);
                        Log.e("process_video", (new StringBuilder()).append("width:").append(width1).toString());
                        Log.e("process_video", (new StringBuilder()).append("height:").append(height1).toString());
                        String waterMarkPath = FlashApplication.getInstance().getExternalFilesDir("") + "/watermark.png";
                        File waterMarkFile = new File( waterMarkPath );
                        if( !waterMarkFile.exists() )
                            FilePathUtils.saveWaterMark( owner.getApplicationContext());
                        //文件加水印: 水印路径, x, y, width, height
                        epVideo.addDraw( new EpDraw( waterMarkPath, leftx,topy, width1, height1, false ) );

                        owner.outputPathMp4 = ( (owner.videocallerid) ? FilePathUtils.VIDEOCALLEIDRPAHT : FilePathUtils.DIYVIDEOFILEPAHTNEW ) + FilePathUtils.getVideoName() + ".mp4";

                        File outfile = new File( owner.outputPathMp4);
                        if( outfile.exists() )
                            outfile.delete();
                        EpEditor.OutputOption outputOption = new EpEditor.OutputOption( owner.outputPathMp4);
                        // The output is resized only when an export width is set and the source is
                        // wider.
                        if( owner.explorVideoWidth != 0 && owner.mVideoWidth > owner.explorVideoWidth ) {
                            outputOption.setWidth( owner.explorVideoWidth);
                            outputOption.setHeight( owner.explorVideoHeight);
                        }
                        outputOption.bitRate = owner.mBitrate;
                        EpEditor.exec(epVideo, outputOption, new ProcessActivity$33$8( this, file8));
                    }
                }
            }
            catch(Exception e)
            {
                // Any failure here, including library or class loading, is only printed.
                e.printStackTrace();
            }
        }
    }
