/*
 * Switches the export screen to its finished state. It hides progress views, enables share,
 * set-callscreen and back controls, and shows the saved texts. It then broadcasts DIY_VIDEO_SAVED
 * locally and logs an analytics event. If the file at outputPathMp4 exists, it shows that file's
 * first frame as a thumbnail and asks the media scanner to index it.
 */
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

class SaveSuccessRunnable implements Runnable {
    final WatermarkEditorListener listener;

    SaveSuccessRunnable(WatermarkEditorListener watermarkEditorListener) {
        this.listener = watermarkEditorListener;
    }

    @Override
    public void run() {
        this.listener.effects.parent.parent.activity.mCircleProgressBar.setVisibility(View.GONE);
        this.listener.effects.parent.parent.activity.mTvPercent.setVisibility(View.GONE);
        this.listener.effects.parent.parent.activity.mFlShare.setEnabled(true);
        this.listener.effects.parent.parent.activity.mFlSetCallscreen.setEnabled(true);
        this.listener.effects.parent.parent.activity.mIvBack.setEnabled(true);
        this.listener.effects.parent.parent.activity.mTvExportTitle.setText(this.listener.effects.parent.parent.activity.getApplicationContext().getResources().getString(R.string.saved_to_album));
        this.listener.effects.parent.parent.activity.mTvExportContent.setText(this.listener.effects.parent.parent.activity.getApplicationContext().getResources().getString(R.string.save_ok));
        // Caller ID exports show only the set-as-caller-ID control; other exports show the action
        // and share rows.
        if (this.listener.effects.parent.parent.activity.videocallerid) {
            this.listener.effects.parent.parent.activity.mFlSetVideocallerid.setVisibility(View.VISIBLE);
        } else {
            this.listener.effects.parent.parent.activity.mLlAction.setVisibility(View.VISIBLE);
            this.listener.effects.parent.parent.activity.mLlShare.setVisibility(View.VISIBLE);
        }
        this.listener.effects.parent.parent.activity.mIvSavedPlay.setVisibility(View.VISIBLE);
        // A local broadcast, so only receivers registered inside this app learn that a video was
        // saved.
        LocalBroadcastManager.getInstance(this.listener.effects.parent.parent.activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
        FirebaseUtils.getInstance().logEvent("clip_finish_count");
        File file = new File(this.listener.effects.parent.parent.activity.outputPathMp4);
        if (file.exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // The plain file path is parsed as a Uri; any read failure leaves the thumbnail
                // unchanged and is only printed.
                mediaMetadataRetriever.setDataSource(this.listener.effects.parent.parent.activity.getApplicationContext(), Uri.parse(this.listener.effects.parent.parent.activity.outputPathMp4));
                // Option 3 is MediaMetadataRetriever.OPTION_CLOSEST, the exact frame at time 0
                // rather than the nearest sync frame.
                this.listener.effects.parent.parent.activity.mIvImage.setImageBitmap(mediaMetadataRetriever.getFrameAtTime(0L, 3));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Release sits in finally so the retriever is freed even when reading fails.
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The gallery scan runs whether or not reading the thumbnail succeeded.
            this.listener.effects.parent.parent.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
        }
    }
}
