/*
 * Shows one watermark progress value on the circle bar and the percent text, scaled according to
 * the activity's step.
 */
package com.velteren.callerscreen.activity;

    class PlainWatermarkProgressUpdater implements Runnable
    {
        final float percent;
        final PlainWatermarkListener listener;

        PlainWatermarkProgressUpdater( PlainWatermarkListener parent, float percent ) {
            listener = parent;
            this.percent = percent;
        }

        public void run() {
            // Fraction to whole percent, truncated: 0.456 gives 45.
            int percent1 = (int)(percent * 100F);
            // Any step other than 4 or 5 leaves both views unchanged.
            if( listener.task.activity.step == 4 ) {
                listener.task.activity.mCircleProgressBar.setPercentage( percent1);
                listener.task.activity.mTvPercent.setText( percent1 + "%");
            } else if( listener.task.activity.step == 5 )
            {
                // 前 20% 为裁剪进度, 剩余 80% 为水印进度
                listener.task.activity.mCircleProgressBar.setPercentage( (int)(percent1 / 1.25 ) + 20);
                // Same mapping as the bar: 50 becomes 40 + 20 = 60, and 100 becomes 80 + 20 = 100.
                listener.task.activity.mTvPercent.setText( ((int)(percent1 / 1.25 ) + 20) + "%");
            }
        }
    }
