/*
 * Changes a user's display name on the server. rename starts a RenameTask, which reads the stored
 * token for user_id and posts it with the new name, an empty imagefile field and the device fields
 * on a worker thread. It passes a Boolean to the CallBack on the main thread. Only status 1 counts
 * as success. The task leaves UserDb unchanged even on success, so storing the new name locally is
 * up to the caller.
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

public class RenameManager {

    private static class RenameTask extends AsyncTask<String, String, Boolean> {
        private String user_id;
        /**
         * The new display name, sent as the name field; user_id goes out as username and
         * identifies the account.
         */
        private String user_name;
        private CallBack callBack;
        private String token = "";

        RenameTask(String user_id,String user_name, CallBack callBack) {
            this.user_id = user_id;
            this.user_name = user_name;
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
                map.put("name", user_name);
                map.put("token", token);
                // Always sent as an empty string; this task sends no image data.
                map.put("imagefile", "");

                if (LogE.isLog) {
                    // keep the auth token out of the log
                    HashMap<String, String> logMap = new HashMap<>(map);
                    logMap.put("token", "***");
                    LogE.e("DebugLog", "params: " + logMap.toString());
                }
                try {
                    String request = NetRequest.postSync("https://api.service.example/api/v2/user_info_update.php", map);
                    if (LogE.isLog) LogE.e("DebugLog", "request: " + request);
                    // A null or empty reply skips parsing and ends in false.
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            return true;
                        } else if (status == -20) {
                            // Status -20 calls GetServerTime, then falls through to false.
                            GetServerTime.getServerTime(flashApplication);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (LogE.isLog) LogE.e("DebugLog", "Exception: " + e.getMessage());
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread with the Boolean from doInBackground.
            if (callBack != null){
                callBack.onSuccess(result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    public static void rename(String user_id,String user_name,CallBack callBack){
        RenameTask renameTask = new RenameTask(user_id,user_name,callBack);
        // A new task per call, run on the shared pool rather than the serial default executor.
        renameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack{
        void onSuccess(Boolean success);
    }
}
