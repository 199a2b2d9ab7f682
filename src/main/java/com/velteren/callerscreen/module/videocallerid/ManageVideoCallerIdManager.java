/*
 * Sends an action code for the locally stored caller ID video to the server on a background
 * thread, then notifies the caller. actionUpload starts an ActionTask on the thread pool. The task
 * reads the stored CallerIdVideoInfo from CallerIdVideoDb and posts its data id with the action
 * and device parameters. On a status of -20 it asks GetServerTime to fetch the server time. The
 * task always ends with CallBack.success on the main thread, whatever the outcome.
 */
package com.velteren.callerscreen.module.videocallerid;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.CallerIdVideoInfo;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ManageVideoCallerIdManager {
    /**
     * These codes are sent unchanged as the action parameter when passed as type to actionUpload.
     */
    public static final String DELETE = "d";
    public static final String OPEN = "o";
    public static final String CLOSE = "c";

    public static void actionUpload(String type, CallBack callBack) {
        ActionTask actionTask = new ActionTask(type, callBack);
        actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ActionTask extends AsyncTask<String, String, Boolean> {
        private String mAction;
        private CallBack callBack;

        ActionTask(String action, CallBack callBack) {
            this.callBack = callBack;
            this.mAction = action;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                FlashApplication application = FlashApplication.getInstance();
                CallerIdVideoInfo callerIdVideoInfo = CallerIdVideoDb.get().queryCallerIdVideoData();
                // With no stored video, or with an empty data id, nothing is sent and the task
                // returns at once. The callback still fires.
                if (callerIdVideoInfo == null || "".equals(callerIdVideoInfo.getData_id())) {
                    return true;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", Utils.getUID(application));
                params.put("version", Utils.getVersionName(application));
                params.put("stamp", Utils.getStamp(application));
                params.put("id", callerIdVideoInfo.getData_id());
                // mAction is forwarded exactly as given; the task does not check it against
                // DELETE, OPEN or CLOSE.
                params.put("action", mAction);
                if (LogE.isLog) {
                    LogE.e("debug", "params: " + params.toString());
                }
                try {
                    String request = NetRequest.postSync("https://api.server.example/api/v2/per_sou_sho.php", params);
                    if (LogE.isLog) {
                        LogE.e("debug", "request: " + request);
                    }
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        // A missing or non-integer status throws into the inner catch, where it is
                        // logged like any other failed request.
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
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
                // onPostExecute ignores the Boolean, so success() is called after every path,
                // including skipped, rejected and failed requests.
                callBack.success();
            }
        }

    }

    public interface CallBack {
        void success();
    }
}
