/*
 * Runs two background checks against local databases and preferences, then hands a boolean to a
 * CallScreenSetCallBack on the main thread. Each public static method builds a one-shot AsyncTask
 * and starts it on the shared thread-pool executor, so checks can run in parallel and finish in
 * any order. One check reports whether any call screen is set, either for a contact or as the
 * default. The other reports whether only the default screen is set, gated by a call-log flag kept
 * in AppPreferences.
 */
package com.velteren.callerscreen.module.status;

import android.os.AsyncTask;

import com.velteren.callerscreen.bean.CalllogInfo;
import com.velteren.callerscreen.db.CalllogGuideDb;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.DateUtil;

import java.util.Date;

public class CallScreenSetStatusManager {

    /**
     * Returns at once; the callback fires later from onPostExecute on the UI thread.
     */
    public static void getHasSetCallScreen(CallScreenSetCallBack callScreenSetCallBack) {
        HasSetCallScreen task = new HasSetCallScreen(callScreenSetCallBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void getOnlySetAllCallScreen(String incomingNumber,CallScreenSetCallBack callScreenSetCallBack) {
        OnlySetAllCallScreen onlySetAllCallScreen = new OnlySetAllCallScreen(incomingNumber,callScreenSetCallBack);
        onlySetAllCallScreen.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class HasSetCallScreen extends AsyncTask<String, String, Boolean> {
        private CallScreenSetCallBack  mCallScreenSetCallBack;

        public HasSetCallScreen(CallScreenSetCallBack callScreenSetCallBack) {
            this.mCallScreenSetCallBack = callScreenSetCallBack;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Short-circuit OR: once a contact screen is found, the default-screen query is
                // skipped. An exception from either query turns the answer into false.
                return ResourceDb.get().getContactHasSet() || ShowAnimationDb.get().getHasDefaultCallScreen();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null callback is allowed, and the result is then dropped.
            if (mCallScreenSetCallBack != null) {
                mCallScreenSetCallBack.onResult(aBoolean);
            }
        }


    }

    private static class OnlySetAllCallScreen extends AsyncTask<String, String, Boolean> {
        private CallScreenSetCallBack  mCallScreenSetCallBack;
        private String incomingnumber;

        public OnlySetAllCallScreen(String incomingnumber,CallScreenSetCallBack callScreenSetCallBack) {
            this.mCallScreenSetCallBack = callScreenSetCallBack;
            this.incomingnumber=incomingnumber;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isHasSetAll=false;
            try {
                // Holds only when a default screen exists and no contact has its own screen.
                boolean onlySetAll= ShowAnimationDb.get().getHasDefaultCallScreen()&&!ResourceDb.get().getContactHasSet();
                if (onlySetAll){
                    // While the flag is on, the number needs at least two logged calls, with the
                    // last call today. When that holds, the flag is switched off, so later checks
                    // take the else branch and answer true without looking up the log. Example:
                    // call_counts 2 with a call_time from earlier today gives true and clears the
                    // flag. A count of 1, or a call from yesterday, gives false.
                    if (AppPreferences.getCanRecordCalllog()){
                        CalllogInfo calllogInfo = CalllogGuideDb.get().queryData(incomingnumber);
                        if (calllogInfo!=null&&calllogInfo.getCall_counts()>=2){
                            Date currentDate = new Date(System.currentTimeMillis());
                            // call_time is read as epoch milliseconds by the Date constructor.
                            Date lastDate  = new Date(calllogInfo.getCall_time());
                            if (DateUtil.isSameDay(currentDate,lastDate)){
                                AppPreferences.setCanRecordCalllog(false);
                                isHasSetAll=true;
                            }
                        }
                    } else {
                        isHasSetAll=true;
                    }
                }
            } catch (Exception e) {
                // Any failure keeps the default answer of false.
                e.printStackTrace();
            }
            return isHasSetAll;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mCallScreenSetCallBack != null) {
                mCallScreenSetCallBack.onResult(aBoolean);
            }
        }


    }



}
