package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;

import java.io.File;

/**
 * Final UI state for the VideoSaveListener path. It touches views, so it is posted with
 * runOnUiThread.
 */
class SaveCompleteRunnable implements Runnable {
    final VideoSaveListener callback;

    SaveCompleteRunnable(VideoSaveListener listener) {
        this.callback = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 8 is View.GONE, and 0 below is View.VISIBLE.
        this.callback.parent.parent.activity.mCircleProgressBar.setVisibility(8);
        this.callback.parent.parent.activity.mTvPercent.setVisibility(8);
        this.callback.parent.parent.activity.mFlShare.setEnabled(true);
        this.callback.parent.parent.activity.mFlSetCallscreen.setEnabled(true);
        this.callback.parent.parent.activity.mIvBack.setEnabled(true);
        this.callback.parent.parent.activity.mTvExportTitle.setText(this.callback.parent.parent.activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
        this.callback.parent.parent.activity.mTvExportContent.setText(this.callback.parent.parent.activity.getApplicationContext().getResources().getString(R.string.save_ok));
        // Caller-ID exports show only the set-as-caller-ID button. Others get the action and share
        // rows.
        if (this.callback.parent.parent.activity.videocallerid) {
            this.callback.parent.parent.activity.mFlSetVideocallerid.setVisibility(0);
        } else {
            this.callback.parent.parent.activity.mLlAction.setVisibility(0);
            this.callback.parent.parent.activity.mLlShare.setVisibility(0);
        }
        this.callback.parent.parent.activity.mIvSavedPlay.setVisibility(0);
        LocalBroadcastManager.getInstance(this.callback.parent.parent.activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
        FirebaseUtils.getInstance().logEvent("clip_finish_count");
        // outputFile is scanned every time, before and apart from the outputPathMp4 check below.
        this.callback.parent.parent.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(this.callback.parent.outputFile)));
        File file = new File(this.callback.parent.parent.activity.outputPathMp4);
        if (file.exists()) {
            try {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(this.callback.parent.parent.activity.getApplicationContext(), Uri.parse(this.callback.parent.parent.activity.outputPathMp4));
                // Option 3 is OPTION_CLOSEST, so this takes the frame nearest time 0, key frame or
                // not.
                this.callback.parent.parent.activity.mIvImage.setImageBitmap(mediaMetadataRetriever.getFrameAtTime(0L, 3));
                this.callback.parent.parent.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
