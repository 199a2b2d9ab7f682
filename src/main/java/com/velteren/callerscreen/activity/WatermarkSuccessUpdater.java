/*
 * Switches the export screen from progress to its finished state and publishes the saved video. It
 * hides the bar and label, enables share, set-callscreen and back, and shows the saved-to-album
 * texts and the matching action buttons. It then announces the save locally and to analytics. Only
 * when outputPathMp4 exists does it load a preview frame and ask the media scanner to index the
 * file.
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

class WatermarkSuccessUpdater implements Runnable {
    final EffectsWatermarkListener parent;

    WatermarkSuccessUpdater(EffectsWatermarkListener owner) {
        parent = owner;
    }

    @Override
    public void run() {

        parent.parent.effects.parent.parent.activity.mCircleProgressBar.setVisibility(View.GONE);
        parent.parent.effects.parent.parent.activity.mTvPercent.setVisibility(View.GONE);
        parent.parent.effects.parent.parent.activity.mFlShare.setEnabled(true);
        parent.parent.effects.parent.parent.activity.mFlSetCallscreen.setEnabled(true);
        parent.parent.effects.parent.parent.activity.mIvBack.setEnabled(true);
        parent.parent.effects.parent.parent.activity.mTvExportTitle.setText(parent.parent.effects.parent.parent.activity.getApplicationContext().
                getResources().getString(R.string.saved_to_album));
        parent.parent.effects.parent.parent.activity.mTvExportContent.setText(parent.parent.effects.parent.parent.activity.getApplicationContext().
                getResources().getString(R.string.save_ok));
        // videocallerid picks which buttons appear: only the set-videocallerid one when true,
        // otherwise the action row and the share row.
        if (parent.parent.effects.parent.parent.activity.videocallerid) {
            parent.parent.effects.parent.parent.activity.mFlSetVideocallerid.setVisibility(View.VISIBLE);//显示设置videocallerid按钮
        } else {
            parent.parent.effects.parent.parent.activity.mLlAction.setVisibility(View.VISIBLE);//显示设置来电和分享按钮
            parent.parent.effects.parent.parent.activity.mLlShare.setVisibility(View.VISIBLE);
        }
        parent.parent.effects.parent.parent.activity.mIvSavedPlay.setVisibility(View.VISIBLE);
        // The DIY_VIDEO_SAVED broadcast goes only to receivers registered through
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(parent.parent.effects.parent.parent.activity.getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DIY_VIDEO_SAVED));
        FirebaseUtils.getInstance().logEvent("clip_finish_count");
        File file = new File(parent.parent.effects.parent.parent.activity.outputPathMp4);
        // If the file is missing, no thumbnail is set and the scanner is not told.
        if (file.exists()) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(parent.parent.effects.parent.parent.activity.getApplicationContext(), Uri.parse(parent.parent.effects.parent.parent.activity.outputPathMp4));
                // Asks for the frame nearest time 0; a null result is passed to setImageBitmap as
                // is.
                Bitmap bmp = retr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                parent.parent.effects.parent.parent.activity.mIvImage.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Release runs in finally so the retriever is freed even when reading the frame
                // fails; its own errors are printed.
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The scan request is sent even if the thumbnail failed, so the file can still be
            // added to the media store.
            Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent2.setData(uri);
            parent.parent.effects.parent.parent.activity.sendBroadcast(intent2);
        }
    }
}
