/*
 * Logs a user out on the server. loginOut starts a LoginOutTask, which looks up the stored token
 * for user_id and posts it with the device fields on a worker thread. It turns the JSON status
 * into a Boolean, and onPostExecute passes that to the CallBack on the main thread. Status 1 is
 * the only success; other statuses, an empty reply or an exception end in false.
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

public class LoginOutManager {
    private static class LoginOutTask extends AsyncTask<String, String, Boolean> {
        private final String user_id;
        private final CallBack callBack;
        /**
         * Empty until doInBackground reads the stored record; it stays empty if UserDb has none
         * for user_id.
         */
        private String token = "";

        LoginOutTask(String user_id, CallBack callBack) {
            this.user_id = user_id;
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FlashApplication flashApplication = FlashApplication.getInstance();
                UserInfo userData = UserDb.get().getUserData(user_id);
                if (userData != null) {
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
                    LogE.e("DebugLog", "params: " + logMap.toString());
                }
                String request = NetRequest.postSync("https://api.service.example/api/v2/user_login_out.php", map);
                if (LogE.isLog) LogE.e("DebugLog", "request: " + request);
                // A null or empty reply skips parsing and falls through to the final false.
                if (request != null && !"".equals(request)) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        return true;
                    } else if (status == -20) {
                        GetServerTime.getServerTime(flashApplication);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) LogE.e("DebugLog", "Exception: " + e.getMessage());
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (callBack != null) {
                // Invoked on the main thread; callers who need the result must pass a non-null
                // CallBack.
                callBack.onSuccess(result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
    }

    public static void loginOut(String user_id,CallBack callBack){
        LoginOutTask loginOutTask = new LoginOutTask(user_id,callBack);
        // A fresh task per call, since an AsyncTask instance can run only once; the shared pool
        // keeps it from waiting behind other tasks.
        loginOutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack{
        void onSuccess(Boolean success);
    }
}
