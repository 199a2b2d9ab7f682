/*
 * Uploads the image at a local path as a multipart POST carrying the stored user token and device
 * fields, then reports the outcome once on the UI thread. uploadImage starts an UploadImageTask on
 * the thread pool. Its doInBackground reads the file, applies the size limit, sends the request,
 * decodes the response body with HappyBase64 and reads the JSON status. The isTooBig field is set
 * in the background and handed to CallBack.success together with the boolean result in
 * onPostExecute.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.utils.FileUtil;
import com.velteren.callerscreen.utils.HappyBase64;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UploadImageManager {
    private static class UploadImageTask extends AsyncTask<String, String, Boolean> {
        private CallBack callBack;
        private String user_id;

        private String imagePath;
        /**
         * Set only when the file is 100 MiB or more. It is read later on the UI thread, so false
         * also covers every other kind of failure.
         */
        private boolean isTooBig;
        /**
         * Stays empty when UserDb has no record for user_id, and the request is then sent with an
         * empty token.
         */
        private String token="";

        UploadImageTask(String user_id, String imagePath,CallBack callBack) {
            this.callBack = callBack;
            this.user_id = user_id;
            this.imagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // A null path ends at once with false. An empty path passes this check but fails the
            // next one, so it also yields false.
            if (imagePath == null) {
                return false;
            }
            try {
                FlashApplication mApplication = FlashApplication.getInstance();
                if (imagePath != null && !("".equals(imagePath))) {
                    byte[] imageByte = FileUtil.read(imagePath);
                    // An unreadable or empty file (null or zero-length bytes) falls through to the
                    // final return false with isTooBig left false.
                    if (imageByte != null && imageByte.length > 0) {
                        if (LogE.isLog) LogE.e("debug", "imageByte:" + imageByte.length);
                        if (LogE.isLog) LogE.e("debug", "imageByte:" + imageByte.length / 1024 + "K");
                        if (LogE.isLog) LogE.e("debug", "imageByte:" + imageByte.length / (1024 * 1024) + "M");

                        UserInfo mUserInfo = UserDb.get().getUserData(user_id);
                        if (mUserInfo != null) token = mUserInfo.getToken();

                        // Integer division by 1,048,576 truncates. For example, 104,857,599 bytes
                        // gives 99 and is uploaded, while 104,857,600 gives 100 and is rejected
                        // without any request.
                        if(((imageByte.length / (1024 * 1024)) < 100)) {
                            Map<String, String> params2 = new HashMap<String, String>();
                            params2.put("uid", Utils.getUID(mApplication));
                            params2.put("version", Utils.getVersionName(mApplication));
                            params2.put("stamp", Utils.getStamp(mApplication));
                            params2.put("username", user_id);
                            params2.put("name", "");
                            params2.put("token", token);

                            if (LogE.isLog && LogE.isLog)
                                LogE.e("debug", "params: " + params2.toString());

                            File imageFile = new File(imagePath);
                            String request = OkHttpUtils.post()
                                    .addFile("imagefile", imageFile.getName(), imageFile)
                                    .url("https://backend.example/api/v2/user_info_update.php").params(params2)
                                    .build()
                                    .execute()
                                    .body()
                                    .string();
                            if (LogE.isLog) LogE.e("debug", "response: " + request);

                            // The body is decoded before JSON parsing. A null or empty decode
                            // result counts as failure.
                            String result = HappyBase64.happy_base64_decode(request);

                            if (LogE.isLog) LogE.e("debug", "result: " + result);
                            if (result == null || "".equals(result)) return false;

                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");

                            // Status 1 is the only success value. -20 triggers
                            // GetServerTime.getServerTime and still returns false, so the caller
                            // sees a plain failure. Any other status also ends as false.
                            if (status == 1) {
                                return true;
                            } else if (status == -20) {
                                GetServerTime.getServerTime(mApplication);
                            }
                        }else{
                            isTooBig = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Network, JSON and missing-key errors all land here and end as false instead of
                // reaching the caller.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean flag) {
            super.onPostExecute(flag);
            // Runs on the UI thread after doInBackground. With a null callBack the result is
            // dropped.
            if (callBack != null) {
                callBack.success(flag,isTooBig);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    public interface CallBack {
        void success(boolean isSuccess,boolean isTooBig);
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so several uploads can run at once instead of queuing on the
     * serial default executor. Each call builds a fresh task.
     */
    public static void uploadImage(String user_id, String imagePath,CallBack callBack) {
        new UploadImageTask(user_id, imagePath, callBack)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
