/*
 * Asks the server to apply an action to one of a user's resources, with unpublishing and deleting
 * offered as constants. managePublish starts a ManagePublishTask, which reads the user's stored
 * token and posts it with resource_id, action and the device fields on a worker thread. It reports
 * a Boolean to the CallBack on the main thread. True means the server answered status 1; any other
 * status, an empty reply or an exception gives false.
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

public class ManagePublishManager {
    /**
     * Values callers pass as action; the string is sent to the server unchanged.
     */
    public static final String UNPUBLISHED = "unpublished";
    public static final String DELETE = "delete";

    private static class ManagePublishTask extends AsyncTask<String, String, Boolean> {
        private String user_id;
        private String resource_id;
        private String action;
        private CallBack callBack;
        /**
         * Stays empty when no stored record matches user_id, so the request is still sent with an
         * empty token.
         */
        private String token = "";

        ManagePublishTask(String user_id, String resource_id, String action, CallBack callBack) {
            this.user_id = user_id;
            this.resource_id = resource_id;
            this.action = action;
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
                map.put("resource_id", resource_id);
                // action is not checked against UNPUBLISHED or DELETE here; whatever string
                // reaches managePublish is sent as is.
                map.put("action", action);

                if (LogE.isLog) {
                    // keep the auth token out of the log
                    HashMap<String, String> logMap = new HashMap<>(map);
                    logMap.put("token", "***");
                    LogE.e("DebugLog", "params: " + logMap.toString());
                }
                // The inner catch handles network and JSON errors and logs them. The outer catch
                // covers the database and Utils calls and leads to false through the final return.
                try {
                    String request = NetRequest.postSync("https://api.service.example/api/v2/u_sou_p.php", map);
                    if (LogE.isLog) LogE.e("DebugLog", "request: " + request);
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            return true;
                        } else if (status == -20) {
                            // Status -20 calls GetServerTime, and the method still returns false.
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
            // Delivered on the main thread after doInBackground finishes; a null callBack drops
            // it.
            if (callBack != null) {
                callBack.onSuccess(result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
    }

    public static void managePublish(String user_id, String resource_id, String action, CallBack callBack) {
        ManagePublishTask managePublishTask = new ManagePublishTask(user_id, resource_id, action, callBack);
        // Runs on the shared pool, so it does not wait behind other AsyncTasks on the serial
        // executor.
        managePublishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack {
        void onSuccess(Boolean result);
    }
}
