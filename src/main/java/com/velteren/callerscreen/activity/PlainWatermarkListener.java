/*
 * Receives EpEditor callbacks for a watermark pass run straight on the input video. It forwards
 * progress and completion to the UI thread and removes the clip and scale intermediates on
 * success.
 */
package com.velteren.callerscreen.activity;

import com.velteren.callerscreen.cameralibrary.util.FileUtil;
import com.velteren.callerscreen.ffmpeg.OnEditorListener;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;

import java.io.File;

    class PlainWatermarkListener implements OnEditorListener {
        final ExportTask task;
        final File file;

        PlainWatermarkListener( ExportTask parent, File file ) {
            task = parent;
            this.file = file;
        }

        public void onFailure() {//水印失败
            if( LogE.isLog )
                LogE.e("process_video", "watermark--onFailure");
            try
            {
                // Called from the editor callback, not posted to the UI thread; the try keeps any
                // exception from reaching the caller.
                task.activity.mIvBack.setEnabled( true );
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
            // A value of 1.1 or more is ignored. For example, 0.5 is posted and shows as 50% when
            // step is 4.
            if( progress < 1.1F )
                task.activity.runOnUiThread(  new PlainWatermarkProgressUpdater( this, progress ) );
        }

        public void onSuccess() { //水印成功
            if( LogE.isLog  )
                LogE.e("process_video", "watermark--ok");
            task.activity.runOnUiThread( new PlainWatermarkSuccessUpdater( this ));

            // The input video is not deleted, because without clipping inputVideoPath is the
            // user's own source file.
            FileUtil.deleteFile( task.activity.clipFilePath );
            FileUtil.deleteFile( task.activity.scaleFilePath );
        }
    }
