/*
 * Uploads a user's action on an item to a second endpoint, using the same background-task pattern
 * as ActionManager but sending no user name or token. actionUpload starts an ActionTask on the
 * shared thread pool. The task posts device details, the item id and the action code synchronously
 * and reads the JSON status. It then calls the optional CallBack on the main thread.
 */
package com.velteren.callerscreen.module;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GravityActionManager {
    /**
     * 下载
     */
    public final static String DOWNLOAD = "d";
    /**
     * 举报
     */
    public final static String REPORT = "r";

    /**
     * Sent as the action value, like DOWNLOAD and REPORT; ActionManager has no matching code.
     */
    public final static String VIEW = "v";




    /** 上传用户操作的接口 */
    public static void actionUpload (String id, String action, CallBack callBack) {
        // Returns immediately because the post happens later on a pool thread, and uploads started
        // close together may run at the same time.
        new ActionTask(id, action, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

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

            try {
                FlashApplication context = FlashApplication.getInstance();
                // The map holds only device and item fields, which is why it can be logged in full
                // below.
                Map<String, String> params = new HashMap<>();
                params.put("uid", Utils.getUID(context));
                params.put("version", Utils.getVersionName(context));
                params.put("stamp", Utils.getStamp(context));
                params.put("id",  mId);
                params.put("action", mAction);

                if(LogE.isLog){
                    LogE.e("dev", "params: " + params.toString());
                }

                try {
                    String request = "https://app.service.example/api/v2/updsou_g.php";
                    String response = NetRequest.postSync(request, params);
                    if(LogE.isLog){
                        LogE.e("dev", "request: " + response);
                    }
                    // A null or empty reply skips parsing. Otherwise, status 1 returns early, -20
                    // calls GetServerTime.getServerTime and any other value falls through.
                    if (response != null && !"".equals(response)) {
                        JSONObject jsonObj = new JSONObject(response);
                        int status = jsonObj.getInt("status");
                        if (status == 1) {
                            return true;
                        }else if (status == -20) {
                            GetServerTime.getServerTime(context);
                        }
                    }

                } catch (Exception e) {
                    // Failures are printed and, when logging is on, logged; they are not passed to
                    // the caller.
                    e.printStackTrace();
                    if(LogE.isLog){
                        LogE.e("dev", "Exception: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on every path except status 1, which also returns true, so the result never
            // reflects the reply.
            return true;
        }

        @Override
        protected void onPostExecute (Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Fires on the main thread after every upload attempt, including failed ones.
            if (callBack != null) {
                callBack.success();
            }
        }

        @Override
        protected void onProgressUpdate (String... values) {
            super.onProgressUpdate(values);

        }
    }

}
