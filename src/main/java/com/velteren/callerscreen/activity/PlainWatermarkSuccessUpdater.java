/*
 * Runs on the UI thread once the plain watermark pass has succeeded. It hides the progress views,
 * enables the share, set-callscreen and back controls, and shows the saved message with either the
 * caller-ID button or the action and share rows. It then announces the save with a local
 * DIY_VIDEO_SAVED broadcast, asks the media scanner to index the input and output files, and shows
 * the output's first frame as a preview.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;

import java.io.File;

    class PlainWatermarkSuccessUpdater implements Runnable
    {
        final PlainWatermarkListener listener;

        PlainWatermarkSuccessUpdater( PlainWatermarkListener parent ) {
            listener = parent;
        }

        public void run() {
            listener.task.activity.mCircleProgressBar.setVisibility(View.GONE);
            listener.task.activity.mTvPercent.setVisibility(View.GONE);
            listener.task.activity.mFlShare.setEnabled(true);
            listener.task.activity.mFlSetCallscreen.setEnabled(true);
            listener.task.activity.mIvBack.setEnabled(true);
            listener.task.activity.mTvExportTitle.setText(listener.task.activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
            listener.task.activity.mTvExportContent.setText(listener.task.activity.getApplicationContext().getResources().getString(R.string.save_ok));
            // Caller-ID exports show only the caller-ID button; the others show the action and
            // share rows instead.
            if(listener.task.activity.videocallerid)
            {
                listener.task.activity.mFlSetVideocallerid.setVisibility(View.VISIBLE);
            } else
            {
                listener.task.activity.mLlAction.setVisibility(View.VISIBLE);
                listener.task.activity.mLlShare.setVisibility(View.VISIBLE);
            }
            listener.task.activity.mIvSavedPlay.setVisibility(View.VISIBLE);
            
            LocalBroadcastManager.getInstance(listener.task.activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
            FirebaseUtils.getInstance().logEvent("clip_finish_count");
            // listener.file is the export's input and is scanned even when no output exists; the
            // output is scanned only inside the check below.
            listener.task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(listener.file)));
            File file = new File(listener.task.activity.outputPathMp4);
            // The preview and the output scan are skipped when no file exists at outputPathMp4.
            if(file.exists())
            {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try
                {
                    mediaMetadataRetriever.setDataSource(listener.task.activity.getApplicationContext(), Uri.parse(listener.task.activity.outputPathMp4));
                    // The frame at time 0 becomes the preview; an exception before setImageBitmap
                    // leaves the previous image in place.
                    Bitmap bitmap1 = mediaMetadataRetriever.getFrameAtTime(0L, 3);
                    listener.task.activity.mIvImage.setImageBitmap(bitmap1);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // release is wrapped on its own, so an exception from it does not stop the
                    // scan broadcast below.
                    try
                    {
                        mediaMetadataRetriever.release();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                listener.task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            }
        }
    }
