package com.velteren.callerscreen.activity;

    class ProcessActivity$9$1 implements Runnable {
        final ProcessActivity$9 task;
        ProcessActivity$9$1( ProcessActivity$9 parent ){
            task=parent;
        }

        /**
         * This runs after the database update, so the refreshed list already holds this effect.
         */
        public void run() {
            task.activity.refreshEffectsData();
            task.activity.previewEffects( task.info );
            task.activity.startDownloadWebm( task.info );
        }
    }
