/*
 * Tells the server that a template with a given id was downloaded, then notifies the caller.
 * actionUpload starts an AsyncTask on the shared thread pool. The background step posts the uid,
 * version, stamp, id and action fields to the template endpoint, and the completion step calls the
 * optional CallBack on the main thread.
 */
package com.velteren.callerscreen.module.effects;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class TemplatesActionManager {
    /**
     * Value sent in the action field so the server counts this report as a download.
     */
    public static final String DOWNLOAD = "d";

    public static void actionUpload(String id, CallBack callBack) {
        new ActionTask(id, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private static class ActionTask extends AsyncTask<String, String, Boolean> {

        private CallBack callBack;
        private String mId;

        ActionTask(String id, CallBack callBack) {
            this.callBack = callBack;
            this.mId = id;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                FlashApplication context = FlashApplication.getInstance();
                // type upload
                HashMap<String, String> paramsCon = new HashMap<>();
                paramsCon.put("uid", Utils.getUID(context));
                paramsCon.put("version", Utils.getVersionName(context));
                paramsCon.put("stamp", Utils.getStamp(context));
                paramsCon.put("id", mId);
                paramsCon.put("action", DOWNLOAD);
                if (LogE.isLog) {
                    LogE.e("templates", "params: " + paramsCon.toString());
                }

                try {
                    String ret = NetRequest.postSync("https://server.ringtone.example/api/v2/updsou_tem.php", paramsCon);
                    if (LogE.isLog) {
                        LogE.e("templates", "request: " + ret);
                    }

                    // An empty or null reply is skipped before JSON parsing, so it causes no
                    // exception.
                    if (ret != null && !"".equals(ret)) {
                        JSONObject obj = new JSONObject(ret);
                        int status = obj.getInt("status");
                        // Status 1 ends the task at once. Status -20 asks GetServerTime to resync,
                        // and all other statuses fall through.
                        if (status == 1) {
                            return true;
                        } else if (status == -20) {
                            GetServerTime.getServerTime(context);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (LogE.isLog) {
                        LogE.e("templates", "Exception: " + e.getMessage());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every exit returns true, including failures, so the Boolean result carries no real
            // outcome.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (callBack != null) {
                // Success is reported even when the upload failed, because the callback has no
                // result parameter.
                callBack.success();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    public interface CallBack {
        void success();
    }

}
