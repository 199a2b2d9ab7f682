/*
 * Runs on the UI thread after an effect archive is unpacked and stored, refreshing the effect
 * list, previewing the effect and starting its webm download.
 */
package com.velteren.callerscreen.activity;

    class EffectUnzippedRunnable implements Runnable {
        final UnzipEffectTask task;
        EffectUnzippedRunnable( UnzipEffectTask parent ){
            task=parent;
        }

        public void run() {
            task.activity.refreshEffectsData();
            task.activity.previewEffects( task.info );
            task.activity.startDownloadWebm( task.info );
        }
    }
