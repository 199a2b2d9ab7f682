/*
 * Signs a user in with the server using Google or Facebook account data. signIn starts a
 * SignInTask, which builds the request from device fields, app preferences and the UserInfo, then
 * posts it on a worker thread. On status 1 it writes the returned token, and a usable username as
 * the user id, back into that same UserInfo. onPostExecute passes that object and the Boolean to
 * the SignInCallBack on the main thread. The same object is passed whether sign-in succeeded or
 * failed.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class SignInManager {

    private static class SignInTask extends AsyncTask<String, String, Boolean> {
        private final UserInfo mUserInfo;
        /**
         * 0 selects Google and 1 selects Facebook; any other value leaves all account fields out
         * of the request.
         */
        private final int selectLoginType;
        private final SignInCallBack callBack;

        SignInTask(UserInfo mUserInfo, int selectLoginType, SignInCallBack callBack) {
            this.callBack = callBack;
            this.mUserInfo = mUserInfo;
            this.selectLoginType = selectLoginType;
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            FlashApplication flashApplication = FlashApplication.getInstance();
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", Utils.getUID(flashApplication));
            map.put("version", Utils.getVersionName(flashApplication));
            map.put("stamp", Utils.getStamp(flashApplication));
            map.put("language", AppPreferences.getSwitchLanguage());
            map.put("fcm_token", AppPreferences.getCurrentFcmToken());
            // This request building sits outside the try, so an exception from these lookups is
            // not caught by this method.
            map.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            if (selectLoginType == 0) {
                map.put("facebook_id", "");
                map.put("facebook_name", "");
                map.put("facebook_avatar", "");
                map.put("facebook_email", "");
                map.put("google_id", mUserInfo.getGoogle_id());
                map.put("google_name", mUserInfo.getUserName());
                map.put("google_avatar", mUserInfo.getUser_photo());
                map.put("google_email", mUserInfo.getUser_email());
            } else if (selectLoginType == 1) {
                map.put("facebook_id", mUserInfo.getFacebook_id());
                map.put("facebook_name", mUserInfo.getUserName());
                map.put("facebook_avatar", mUserInfo.getUser_photo());
                map.put("facebook_email", mUserInfo.getUser_email());
                map.put("google_id", "");
                map.put("google_name", "");
                map.put("google_avatar", "");
                map.put("google_email", "");
            }
            // The username sent comes from AppPreferences, not from mUserInfo.
            map.put("username", AppPreferences.getCurrentUserId());
            if (LogE.isLog) LogE.e("DebugLog", "params: " + map.toString());

            try {
                String request = NetRequest.postSync("https://api.service.example/api/v2/user_register.php", map);
                if (LogE.isLog) LogE.e("DebugLog", "request: " + request);
                if (request != null && !"".equals(request)) {
                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        // token, user_info and username must all be present. A missing key throws,
                        // and the catch returns false before mUserInfo is changed.
                        String token = jsonObject.getString("token");
                        JSONObject user_info = jsonObject.getJSONObject("user_info");
                        String username = user_info.getString("username");
                        // A username of "" or the text "null" keeps the existing user id, while
                        // the token is still set.
                        if (!"".equals(username) && !"null".equals(username)){
                            mUserInfo.setUser_id(username);
                        }
                        mUserInfo.setToken(token);

                        return true;
                    } else if (status == -20) {
                        // Status -20 calls GetServerTime and falls through to the final false.
                        GetServerTime.getServerTime(flashApplication);
                    } else {
                        return false;
                    }
                } else {
                    return false;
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
                // mUserInfo is passed whatever the result, so callers must check result before
                // relying on its token.
                callBack.onSuccess(mUserInfo, result);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
    }

    public static void signIn(UserInfo userInfo, int LoginType, SignInCallBack callBack) {
        SignInTask signInTask = new SignInTask(userInfo, LoginType, callBack);
        // A fresh task per call, on the shared pool.
        signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
