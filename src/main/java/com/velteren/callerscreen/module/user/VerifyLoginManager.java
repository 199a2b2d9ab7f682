/*
 * Checks on a background thread whether the current user's stored login is still accepted by the
 * server, and reports the outcome to a callback on the main thread. verifyLogin starts a
 * VerifyTask, and doInBackground reads the saved token from UserDb and posts it with device
 * parameters. It records the response status in a field, and onPostExecute later reads that field
 * to choose onSuccess or onFailed. Only a status of 1 counts as success; any other status, an
 * empty reply or an exception leads to onFailed.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyLoginManager {
    public static void verifyLogin(VerifyLoginCallBack callBack) {
        VerifyTask verifyTask = new VerifyTask(callBack);
        // Runs on the shared thread pool rather than the default serial executor, so this check
        // does not queue behind other AsyncTasks.
        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class VerifyTask extends AsyncTask<String, String, Boolean> {
        private VerifyLoginCallBack callBack;
        /**
         * Written in doInBackground and read in onPostExecute. It stays 0 unless a response was
         * parsed, so a failed request ends in onFailed.
         */
        private int status;
        private UserInfo mUserInfo;
        /**
         * Sent as an empty string when no stored user exists, so the request still carries the
         * token key.
         */
        private String token = "";

        VerifyTask(VerifyLoginCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FlashApplication application = FlashApplication.getInstance();
                UserInfo userInfo = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                if (userInfo != null) {
                    token = userInfo.getToken();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", Utils.getUID(application));
                params.put("version", Utils.getVersionName(application));
                params.put("stamp", Utils.getStamp(application));
                params.put("username", AppPreferences.getCurrentUserId());
                params.put("token", token);
                if (LogE.isLog) {
                    LogE.e("debug", "params: " + params.toString());
                }
                try {
                    String request = NetRequest.postSync("https://api.server.example/api/v2/user_login_check.php", params);
                    if (LogE.isLog) {
                        LogE.e("debug", "request: " + request);
                    }
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        // getInt throws on a missing or non-numeric status, and the inner catch
                        // then leaves status at 0.
                        status = jsonObject.getInt("status");
                        if (status == 1) {
                            // The user record is read again from UserDb, not built from the
                            // response; this record is what onSuccess receives.
                            mUserInfo = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                            if (LogE.isLog) {
                                LogE.e("debug", "mUserInfo: " + mUserInfo.toString());
                            }
                            return true;
                        } else if (status == -20) {
                            //-20：非法时间
                            GetServerTime.getServerTime(application);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (LogE.isLog)
                        LogE.e("debug", "Exception: " + e.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callBack != null) {
                // Decides by the status field, not by the Boolean argument, which is true on every
                // path of doInBackground.
                if (status == 1) {
                    callBack.onSuccess(mUserInfo);
                } else {
                    callBack.onFailed();
                }
            }
        }

    }
}
