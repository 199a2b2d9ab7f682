/*
 * Receives EpEditor callbacks for the watermark pass that follows an effect render. It relays
 * progress and completion to the UI thread through updater runnables and, on success, deletes the
 * effect, clip and scale intermediates.
 */
package com.velteren.callerscreen.activity;

import android.util.Log;

import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.OnEditorListener;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;

    class EffectRenderWatermarkListener implements OnEditorListener
    {
        final EffectRenderCallback callback;

        EffectRenderWatermarkListener( EffectRenderCallback parent ) {
            callback = parent;
        }

        public void onFailure() {
            if( LogE.isLog )
                LogE.e("process_video", "watermark--onFailure");
            // The back button is touched directly here rather than posted; any exception from that
            // or from the event log is only printed.
            try
            {
                callback.task.activity.mIvBack.setEnabled( true );
                FirebaseUtils.getInstance().logEvent( "water_mark_failure" );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }

        public void onProgress(float progress) { //加水印过程回调
            if( LogE.isLog )
                LogE.e("process_video", "progress:" + (int)(100F * progress));
            // A value of 1.1 or more is dropped; anything below it, 1.0 included, reaches the
            // progress view.
            if( progress < 1.1F )
                callback.task.activity.runOnUiThread( new EffectRenderProgressUpdater( this, progress ) );
        }

        public void onSuccess() { //水印成功
            if( LogE.isLog  ) {
                LogE.e("process_video", "watermark--ok");
                Log.e("process_video", "水印添加成功");
            }
            callback.task.activity.runOnUiThread( new EffectRenderSuccessUpdater( this ) );

            // The effect output and the clip and scale files are only intermediates; the final
            // file at outputPathMp4 is left in place.
            FileUtil.deleteFile(callback.path);
            FileUtil.deleteFile(callback.task.activity.clipFilePath);
            FileUtil.deleteFile(callback.task.activity.scaleFilePath);
        }
    }
