/*
 * Sends an account-deletion request for one user on a background thread and reports the outcome
 * once, on the main thread. deleteAccount starts a DeleteAccountTask. Its doInBackground reads the
 * stored token for the user, posts it with the device fields synchronously, and maps the JSON
 * status to a Boolean. onPostExecute then hands that Boolean to the CallBack. Only status 1 yields
 * true; every other status, an empty reply and any exception yield false.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteAccountManager {
    /**
     * Each instance is single-use, since an AsyncTask can run only once; deleteAccount builds a
     * new one per call.
     */
    private static class DeleteAccountTask extends AsyncTask<String, String, Boolean> {
        private String user_id;
        private CallBack callBack;
        /**
         * Starts empty, so the request still carries a token field when UserDb has no record for
         * user_id.
         */
        private String token = "";

        DeleteAccountTask(String user_id,CallBack callBack){
            this.user_id = user_id;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FlashApplication flashApplication = FlashApplication.getInstance();
                UserInfo userData = UserDb.get().getUserData(user_id);
                if (userData != null){
                    token = userData.getToken();
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("uid", Utils.getUID(flashApplication));
                map.put("version", Utils.getVersionName(flashApplication));
                map.put("stamp", Utils.getStamp(flashApplication));
                map.put("username", user_id);
                map.put("token", token);

                if (LogE.isLog) {
                    // keep the auth token out of the log
                    HashMap<String, String> logMap = new HashMap<>(map);
                    logMap.put("token", "***");
                    LogE.e("DebugLog","params: "+logMap.toString());
                }
                // Blocks this worker thread until the reply arrives; a null or empty reply counts
                // as failure.
                String request = NetRequest.postSync("https://api.service.example/api/v2/user_account_del.php", map);
                if (LogE.isLog) LogE.e("DebugLog","request: "+request);
                if (request != null && !"".equals(request)){
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    if (status == 1){
                        return  true;
                    }else if (status == -20){
                        // Status -20 only triggers GetServerTime; control then reaches the final
                        // return, so the callback still receives false.
                        GetServerTime.getServerTime(flashApplication);
                    }else {
                        return  false;
                    }
                }else {
                    return  false;
                }
            }catch (Exception e){
                e.printStackTrace();
                if (LogE.isLog) LogE.e("DebugLog","Exception: "+e.getMessage());
                return  false;
            }
            return  false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread; a null callBack simply drops the result.
            if (callBack != null){
                callBack.onSuccess(result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
    }

    public static void deleteAccount(String user_id,CallBack callBack){
        DeleteAccountTask deleteAccountTask = new DeleteAccountTask(user_id,callBack);
        // The shared thread pool lets this request run alongside other AsyncTasks instead of
        // queuing behind them on the serial default executor.
        deleteAccountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack{
        void onSuccess(Boolean result);
    }
}
