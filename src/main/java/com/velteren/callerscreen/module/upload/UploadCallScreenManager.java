/*
 * Uploads a local video file as a multipart POST with device and user parameters on a background
 * thread. It reports success, the server-assigned resource id and a too-big flag through CallBack.
 * uploadCallScreen starts UploadCallScreenTask on the thread-pool executor. doInBackground reads
 * and size-checks the file, posts it synchronously with OkHttpUtils, decodes the reply with
 * HappyBase64 and parses the JSON. onPostExecute then passes the fields it stored to the callback
 * on the main thread. Error statuses and exceptions are logged as Firebase events and leave the
 * result false.
 */
package com.velteren.callerscreen.module.upload;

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

public class UploadCallScreenManager {

    public static void uploadCallScreen(String videoPath,CallBack mCallBack) {
        UploadCallScreenTask task = new UploadCallScreenTask(videoPath,mCallBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface CallBack {
        /**
         * resource_id is null unless the server returned status 1. isTooBig is true only when the
         * file was rejected locally for size, in which case isSuccess is false.
         */
        void success(boolean isSuccess, String resource_id,boolean isTooBig);
    }

    private static class UploadCallScreenTask extends AsyncTask<String, String, Boolean> {
        private CallBack callBack;
        String userName;
        private boolean isTooBig;
        /**
         * Starts empty, so the request sends an empty token when no user record is found.
         */
        private String token = "";
        private String videoPath;
        private String resource_id;

        UploadCallScreenTask(String videoPath,CallBack callBack) {
            this.callBack = callBack;
            this.videoPath=videoPath;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean isSuccess = false;
            try {
                // A null or empty path skips all work and reports false with isTooBig false.
                if (videoPath != null) {
                    String userId = AppPreferences.getCurrentUserId();
                    // When no record exists, token stays empty, while the username parameter still
                    // carries userId.
                    UserInfo userData = UserDb.get().getUserData(userId);
                    if (userData!=null){
                        userName = userData.getUserName();
                        token = userData.getToken();
                    }
                    FlashApplication app = FlashApplication.getInstance();
                    if (videoPath != null&&!"".equals(videoPath)){
                        // The whole file is read into memory before its size is checked.
                        byte[] videoByte =FileUtil.read(videoPath);
                        if (videoByte != null && videoByte.length > 0) {
                            if (LogE.isLog) {
                                LogE.e("upload", "videoByte:" + FilePathUtils.FormetFileSize(videoByte.length));
                            }
                            // Integer division truncates, so the real limit is just under 20 MiB.
                            // 20,971,519 bytes gives 19 and is sent, while 20,971,520 bytes gives
                            // 20 and is refused.
                            int size =  videoByte.length/1024/1024;
                            if (size<20){
                                HashMap<String, String> params = new HashMap<>();
                                params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
                                params.put("language", AppPreferences.getSwitchLanguage());
                                params.put("uid", Utils.getUID(app));
                                params.put("version", Utils.getVersionName(app));
                                params.put("stamp", Utils.getStamp(app));
                                params.put("username", userId);
                                params.put("token", token);
                                if (LogE.isLog && LogE.isLog) {
                                    // the token is left out of the log
                                    HashMap<String, String> logParams = new HashMap<>(params);
                                    // The removal acts on the copy, so params still sends the
                                    // token.
                                    logParams.remove("token");
                                    LogE.e("upload", "params: " + logParams.toString());
                                }
                                String URL = "https://app.upload.example/api/v2/source_upload.php";
                                File file = new File(videoPath);
                                // execute() is synchronous, so the pool thread blocks until the
                                // whole response body has been read. The file goes in the
                                // "videofile" form field.
                                String result = OkHttpUtils.post().addFile("videofile", file.getName(), file).url(URL).params(params).build()
                                        .execute().body().string();
                                if (LogE.isLog) {
                                    LogE.e("upload", "response: " + result);
                                }
                                // The response body is HappyBase64-encoded text. An empty decode
                                // skips parsing and leaves the result false, with no analytics
                                // event.
                                String decodeStr = HappyBase64.happy_base64_decode(result);
                                if (LogE.isLog) {
                                    LogE.e("upload", "result: " + decodeStr);
                                }
                                if (decodeStr != null && !"".equals(decodeStr)){
                                    JSONObject decodeJsonStr = new JSONObject(decodeStr);
                                    int status = decodeJsonStr.getInt("status");
                                    if (status == 1) {
                                        resource_id = decodeJsonStr.getString("s_id");
                                        isSuccess=true;
                                    }else if (status == -20){
                                        GetServerTime.getServerTime(app);
                                        FirebaseUtils.getInstance().logEvent("upload_error");
                                    }else{
                                        FirebaseUtils.getInstance().logEvent("upload_error");
                                    }
                                }
                            }else{
                                isTooBig=true;
                            }
                        }
                    }

                }
            } catch (Exception e) {
                // Read, network and JSON errors all land here. isTooBig and resource_id keep
                // whatever had been set before the exception.
                if (LogE.isLog) {
                    LogE.e("upload", "Exception:" + e.getMessage());
                }
                FirebaseUtils.getInstance().logEvent("upload_exception");
                e.printStackTrace();
            }
            return isSuccess;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            // A null callback is allowed and the outcome is then dropped.
            if (callBack != null) {
                callBack.success(b,resource_id,isTooBig);
            }
        }
    }
}
