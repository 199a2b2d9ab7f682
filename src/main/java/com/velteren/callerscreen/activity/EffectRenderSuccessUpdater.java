package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;

import java.io.File;

/**
 * Final UI state for the EffectRenderWatermarkListener path. It touches views, so it is posted with
 * runOnUiThread.
 */
class EffectRenderSuccessUpdater implements Runnable {
    final EffectRenderWatermarkListener callback;

    EffectRenderSuccessUpdater(EffectRenderWatermarkListener listener) {
        this.callback = listener;
    }

    @Override
    public void run() {
        this.callback.callback.task.activity.mCircleProgressBar.setVisibility(View.GONE);
        this.callback.callback.task.activity.mTvPercent.setVisibility(View.GONE);
        this.callback.callback.task.activity.mFlShare.setEnabled(true);
        this.callback.callback.task.activity.mFlSetCallscreen.setEnabled(true);
        this.callback.callback.task.activity.mIvBack.setEnabled(true);
        this.callback.callback.task.activity.mTvExportTitle.setText(this.callback.callback.task.activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
        this.callback.callback.task.activity.mTvExportContent.setText(this.callback.callback.task.activity.getApplicationContext().getResources().getString(R.string.save_ok));
        // Caller-ID exports show only the set-as-caller-ID button. Others get the action and share
        // rows.
        if (this.callback.callback.task.activity.videocallerid) {
            this.callback.callback.task.activity.mFlSetVideocallerid.setVisibility(View.VISIBLE);
        } else {
            this.callback.callback.task.activity.mLlAction.setVisibility(View.VISIBLE);
            this.callback.callback.task.activity.mLlShare.setVisibility(View.VISIBLE);
        }
        this.callback.callback.task.activity.mIvSavedPlay.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(this.callback.callback.task.activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
        FirebaseUtils.getInstance().logEvent("clip_finish_count");
        // outputFile is scanned every time, before and apart from the outputPathMp4 check below.
        this.callback.callback.task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(this.callback.callback.file)));
        File file = new File(this.callback.callback.task.activity.outputPathMp4);
        if (file.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.callback.callback.task.activity.getApplicationContext(), Uri.parse(this.callback.callback.task.activity.outputPathMp4));
                // Option 3 is OPTION_CLOSEST, so this takes the frame nearest time 0, key frame or
                // not.
                this.callback.callback.task.activity.mIvImage.setImageBitmap(mediaMetadataRetriever.getFrameAtTime(0L, 3));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.callback.callback.task.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        }
    }
}
