/*
 * Uploads a video file as the current user's caller ID video and hands back the server's resource
 * id. uploadVideoCallerId starts an UploadVideoCallerIdTask on the thread pool. doInBackground
 * reads the whole file into memory, refuses files of 20 MiB or more, and posts the rest as a
 * multipart request with the user id, token and phone number. The response is decoded with
 * HappyBase64 and parsed as JSON. onPostExecute then passes the success flag, the resource id and
 * the size flag to CallBack.success on the main thread.
 */
package com.velteren.callerscreen.module.videocallerid;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FileUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.HappyBase64;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UploadVideoCallerIdManager {
    public static void uploadVideoCallerId(String videoPath, CallBack callBack) {
        UploadVideoCallerIdTask uploadVideoCallerIdTask = new UploadVideoCallerIdTask(videoPath, callBack);
        uploadVideoCallerIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class UploadVideoCallerIdTask extends AsyncTask<String, String, Boolean> {
        private CallBack callBack;

        String userName;
        private String videoPath;
        private String token = "";
        /**
         * Set only when the server returns status 1; it stays null in every other case.
         */
        private String resource_id;
        /**
         * True only when the file was read but was too large. In that case no request is sent and
         * the task returns false.
         */
        private boolean isTooBig;


        UploadVideoCallerIdTask(String videoPath, CallBack callBack) {
            this.callBack = callBack;
            this.videoPath = videoPath;
        }


        @Override
        protected Boolean doInBackground(String... strings) {
            // A null path skips all work and returns false, and an empty path returns false inside
            // the try; both cases log no event.
            if (videoPath != null) {
                try {
                    String uid = AppPreferences.getCurrentUserId();
                    UserInfo userInfo = UserDb.get().getUserData(uid);
                    if (userInfo != null) {
                        userName = userInfo.getUserName();
                        token = userInfo.getToken();
                    }
                    FlashApplication application = FlashApplication.getInstance();
                    if (videoPath == null || "".equals(videoPath)) {
                       return false;
                    }
                    // The file is read into memory only to check its length. The upload below
                    // sends it from the File, not from these bytes.
                    byte[] videoByte = FileUtil.read(videoPath);
                    if (videoByte != null && videoByte.length > 0) {
                        if (LogE.isLog)
                            LogE.e("debug", "videoByte:" + FilePathUtils.FormetFileSize(videoByte.length));
                    } else {
                        return false;
                    }
                    // Integer division rounds down, so the limit is 20 MiB. A file of 20,971,519
                    // bytes gives 19 and is sent; one of 20,971,520 bytes gives 20 and is
                    // rejected.
                    if (videoByte.length / 1024 / 1024 < 20) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
                        params.put("language", AppPreferences.getSwitchLanguage());
                        params.put("uid", Utils.getUID(application));
                        params.put("version", Utils.getVersionName(application));
                        params.put("stamp", Utils.getStamp(application));
                        // username carries the current user id from AppPreferences, not the
                        // userName read from the database.
                        params.put("username", uid);
                        params.put("token", token);
                        params.put("tel_number", AppPreferences.getCurrentTelNumber());
                        if (LogE.isLog && LogE.isLog) {
                            LogE.e("debug", "params: " + params.toString());
                        }

                        File file = new File(videoPath);
                        // execute() blocks this worker thread until the upload and response
                        // finish. A network failure throws into the outer catch, which logs the
                        // exception event and returns false.
                        String request = OkHttpUtils.post()
                                .addFile("videofile", file.getName(), file)
                                .url("https://api.server.example/api/v2/per_sou_upl.php").
                                        params(params).build()
                                .execute().body().string();
                        if (LogE.isLog)
                            LogE.e("debug", "response: " + request);
                        // Unlike the other requests, this response body must be
                        // HappyBase64-decoded before it can be parsed as JSON.
                        String result = HappyBase64.happy_base64_decode(request);
                        if (LogE.isLog)
                            LogE.e("debug", "result: " + result);
                        if (result != null && !"".equals(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                resource_id = jsonObject.getString("s_id");
                                return true;
                            } else if (status == -20) {
                                //-20：非法时间
                                GetServerTime.getServerTime(application);
                                FirebaseUtils.getInstance().logEvent("videocallerid_upload_error");
                            } else {
                                // Every status other than 1, including -20, logs the upload error
                                // event and falls through to return false.
                                FirebaseUtils.getInstance().logEvent("videocallerid_upload_error");
                            }

                        }
                    } else {
                        isTooBig = true;
                    }

                } catch (Exception e) {
                    if (LogE.isLog)
                        LogE.e("debug", "Exception:" + e.getMessage());
                    FirebaseUtils.getInstance().logEvent("videocallerid_upload_exception");
                    e.printStackTrace();
                }
            }
            return false;

        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callBack != null) {
                // resource_id is passed only when the server returned status 1, and isTooBig is
                // true only when the size check rejected the file.
                callBack.success(aBoolean, resource_id, isTooBig);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }


    public interface CallBack {
        void success(boolean isSuccess, String resource_id, boolean isTooBig);
    }

}
