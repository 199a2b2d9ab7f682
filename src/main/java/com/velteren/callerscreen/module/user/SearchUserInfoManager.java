/*
 * Fetches a user's profile from the server and copies a changed nickname or avatar into the local
 * user database. searchUerInfo starts a SearchUserInfoTask. On a worker thread it reads the stored
 * record for user_id to get the token and login type, then posts them with the device fields. On
 * status 1 it reads the_user from the reply. It compares nickname and avatar with the record for
 * AppPreferences.getCurrentUserId() and writes only the values that differ. The Boolean result
 * reaches the CallBack on the main thread.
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

public class SearchUserInfoManager {
    private static class SearchUserInfoTask extends AsyncTask<String, String, Boolean> {
        private String user_id;
        private CallBack callBack;
        /**
         * Empty until it is read from the stored record for user_id.
         */
        private String token = "";

        SearchUserInfoTask(String user_id, CallBack callBack) {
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

                // Login type 0 sends google_id and type 1 sends facebook_id, each with the other
                // field empty; for any other type neither field is sent. Each check repeats the
                // database lookup. With no record for user_id the call throws, and the outer catch
                // ends the task with false.
                if (UserDb.get().getUserData(user_id).getLogin_type() == 0) {
                    map.put("google_id", UserDb.get().getUserData(user_id).getGoogle_id());
                    map.put("facebook_id", "");
                } else if (UserDb.get().getUserData(user_id).getLogin_type() == 1) {
                    map.put("google_id", "");
                    map.put("facebook_id", UserDb.get().getUserData(user_id).getFacebook_id());
                }

                if (LogE.isLog) {
                    // keep the auth token out of the log
                    HashMap<String, String> logMap = new HashMap<>(map);
                    logMap.put("token", "***");
                    LogE.e("DebugLog", "params: " + logMap.toString());
                }
                try {
                    String request = NetRequest.postSync("https://api.service.example/api/v2/get_user_info.php", map);
                    if (LogE.isLog) LogE.e("DebugLog", "request: " + request);
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject the_user = jsonObject.getJSONObject("the_user");
                            // getString throws when a key is absent, so a reply missing any of
                            // these three keys ends in false through the inner catch.
                            String username = the_user.getString("username");
                            String nickname = the_user.getString("nickname");
                            String avatar = the_user.getString("avatar");

                            // The update targets the current user from AppPreferences. With no
                            // record for that id, nothing is written and the task still returns
                            // true.
                            UserInfo userInfo = UserDb.get().getUserData(AppPreferences.getCurrentUserId());
                            if (userInfo != null) {
                                String user_photo = userInfo.getUser_photo();
                                String userName = userInfo.getUserName();
                                // Writes only when the value differs: a server nickname "Sam"
                                // against a stored "Sam" skips the update, while "Samuel" replaces
                                // it.
                                if (nickname != null && !nickname.equals(userName)) {
                                    UserDb.get().updateUserNameDB(AppPreferences.getCurrentUserId(), nickname);

                                }
                                if (avatar != null && !avatar.equals(user_photo)) {
                                    UserDb.get().updateUserPhotoDB(AppPreferences.getCurrentUserId(), avatar);
                                }

                            }
                            // True once status is 1 and parsing succeeds, whether or not anything
                            // was written.
                            return true;
                        } else if (status == -20) {
                            // Status -20 calls GetServerTime and falls through to false.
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
            // Delivered on the main thread; any database updates have already finished by then.
            if (callBack != null) {
                callBack.onSuccess(result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
    }

    public static void searchUerInfo(String user_id, CallBack callBack) {
        SearchUserInfoTask searchUserInfoTask = new SearchUserInfoTask(user_id, callBack);
        // A new task per call, on the shared pool.
        searchUserInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack {
        void onSuccess(Boolean success);
    }
}
