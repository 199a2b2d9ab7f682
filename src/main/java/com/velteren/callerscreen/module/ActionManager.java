/*
 * Handles a user's actions on an item, with each public method starting an AsyncTask on the shared
 * thread pool and returning at once. Likes and reports go only to the local ActionDb. actionUpload
 * posts the action to the server, using device details, the item id, the action code and the
 * stored user's name and token. When a task ends, the optional CallBack is invoked on the main
 * thread.
 */
package com.velteren.callerscreen.module;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionManager {
    /**
     * 下载
      */
    public final static String DOWNLOAD = "d";
    /**
     * 点赞
     */
    public final static String FAVORITES = "f";

    /**
     * 取消点赞
     */
    public final static String CANCEL_FAVORITES = "uf";
    /**
     * 举报
     */
    public final static String REPORT = "r";

    /**
     * 解锁
     */
    public final static String UNLOCK = "ul";

    /**
     * Writes the like state and the count to ActionDb and sends nothing to the server.
     */
    public static void saveLikeAction(String id, int likeCount, boolean isLike, CallBack callBack){
        new LikeActionTask(id ,likeCount, isLike, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the item as reported in ActionDb and, like saveLikeAction, only touches local storage.
     */
    public static void saveReportAction(String id, CallBack callBack){
        new ReprotActionTask(id, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** 上传用户操作的接口 */
    public static void actionUpload (String id, String action, CallBack callBack) {
        // Any string is accepted as the action and is sent unchanged as the "action" parameter.
        new ActionTask(id, action, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Carries no result: success() is called once a task finishes, whatever the outcome of its
     * work.
     */
    public interface CallBack {
        void success ();
    }

    private static class ActionTask extends AsyncTask<String, String, Boolean> {

        private CallBack callBack;
        private String mId;
        private String mAction;

        ActionTask (String id, String action, CallBack CallBack) {
            this.callBack = CallBack;
            mId = id;
            mAction = action;
        }

        @Override
        protected Boolean doInBackground (String... strings) {
            // The token stays empty when there is no UserInfo for the current user id, and the
            // request is still sent with it.
            String token = "";
            try {
                FlashApplication context = FlashApplication.getInstance();
                String username = AppPreferences.getCurrentUserId();
                UserInfo bean = UserDb.get().getUserData(username);
                if (bean != null) {
                    token = bean.getToken();
                }
                Map<String, String> params = new HashMap<>();
                params.put("uid", Utils.getUID(context));
                params.put("version", Utils.getVersionName(context));
                params.put("stamp", Utils.getStamp(context));
                params.put("id",  mId);
                params.put("action", mAction);
                params.put("username", username);
                params.put("token", token);

                if(LogE.isLog){
                    // keep the token out of the log
                    Map<String, String> logParams = new HashMap<>(params);
                    logParams.put("token", "***");
                    LogE.e("dev", "params: " + logParams.toString());
                }

                // Network and JSON failures are caught here and only printed or logged, so they
                // never reach the caller.
                try {
                    String request = "https://app.service.example/api/v2/updsou.php";
                    String response = NetRequest.postSync(request, params);
                    if(LogE.isLog){
                        LogE.e("dev", "request: " + response);
                    }
                    // A null or empty reply skips parsing. A reply without an integer "status"
                    // makes getInt throw, and that exception is handled by the catch below.
                    if (response != null && !"".equals(response)) {
                        JSONObject jsonObj = new JSONObject(response);

                        int status = jsonObj.getInt("status");
                        // Status 1 returns early and status -20 calls GetServerTime.getServerTime;
                        // the task ignores any other value.
                        if (status == 1) {
                            return true;
                        }else if (status == -20) {
                            GetServerTime.getServerTime(context);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if(LogE.isLog){
                        LogE.e("dev", "Exception: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                // Catches failures raised while building the parameters, such as in the user
                // lookup or the device-detail calls.
                e.printStackTrace();
            }
            // Every path ends in true, so the Boolean handed to onPostExecute never reflects the
            // reply.
            return true;
        }

        @Override
        protected void onPostExecute (Boolean aBoolean) {
            // AsyncTask runs this on the main thread after doInBackground, so success() can safely
            // touch UI state.
            super.onPostExecute(aBoolean);
            if (callBack != null) {
                callBack.success();
            }
        }

        @Override
        protected void onProgressUpdate (String... values) {
            super.onProgressUpdate(values);

        }
    }

    private static class LikeActionTask extends AsyncTask<String, String, Boolean> {

        private CallBack callBack;
        private String mId;
        private boolean mIsLike;
        private int mLikeCount;

        LikeActionTask(String id, int likeCount, boolean isLike, CallBack CallBack) {
            this.callBack = CallBack;
            mId = id;
            mIsLike = isLike;
            mLikeCount = likeCount;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Runs on a pool thread, which keeps the database write off the main thread.
            ActionDb.get().saveLikeActionData(mId, mIsLike, mLikeCount);

            return true;
        }

        @Override
        protected void onPostExecute (Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(callBack != null){
                callBack.success();
            }
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
        }
    }

    private static class ReprotActionTask extends AsyncTask<String, String, Boolean> {

        private CallBack callBack;
        private String mId;

        ReprotActionTask(String id, CallBack CallBack) {
            this.callBack = CallBack;
            mId = id;
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Always stores true as the reported flag for this id.
            ActionDb.get().saveReportActionData(mId, true);

            return true;
        }

        @Override
        protected void onPostExecute (Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(callBack != null){
                callBack.success();
            }
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            super.onProgressUpdate(strings);
        }
    }
}
