/*
 * Runs the same "is any call screen set" check as CallScreenSetStatusManager.getHasSetCallScreen.
 * It queries the contact and default screen tables on a pool thread and delivers the OR of the two
 * results to the callback on the main thread.
 */
package com.velteren.callerscreen.module.status;

import android.os.AsyncTask;

import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.ShowAnimationDb;

public class CalllogManager {

    public static void getHasSetCallScreen(CallScreenSetCallBack callScreenSetCallBack) {
        HasSetCallScreen task = new HasSetCallScreen(callScreenSetCallBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class HasSetCallScreen extends AsyncTask<String, String, Boolean> {
        private CallScreenSetCallBack  mCallScreenSetCallBack;

        public HasSetCallScreen(CallScreenSetCallBack callScreenSetCallBack) {
            this.mCallScreenSetCallBack = callScreenSetCallBack;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Short-circuit OR: a contact screen makes the default query unnecessary. Any
                // exception reports false.
                return ResourceDb.get().getContactHasSet() || ShowAnimationDb.get().getHasDefaultCallScreen();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null callback simply receives nothing.
            if (mCallScreenSetCallBack != null) {
                mCallScreenSetCallBack.onResult(aBoolean);
            }
        }
    }
}
