/*
 * Sends one caller ID video id to the server on a background thread and then notifies the caller.
 * reportVideoCallerId starts an ActionTask on the thread pool, which posts the id with device
 * parameters and, on a status of -20, asks GetServerTime to fetch the server time.
 * CallBack.success runs on the main thread after every path, because onPostExecute never looks at
 * the result.
 */
package com.velteren.callerscreen.module.videocallerid;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportVideoCallerIdManager {
    public static void reportVideoCallerId(String id, CallBack callBack) {
        ActionTask actionTask = new ActionTask(id, callBack);
        actionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class ActionTask extends AsyncTask<String, String, Boolean> {
        private String mId;
        private CallBack callBack;

        ActionTask(String id, CallBack callBack) {
            this.callBack = callBack;
            this.mId = id;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            try {
                FlashApplication application = FlashApplication.getInstance();
                HashMap<String, String> params = new HashMap<>();
                params.put("uid", Utils.getUID(application));
                params.put("version", Utils.getVersionName(application));
                params.put("stamp", Utils.getStamp(application));
                // mId is sent as given; a null id is stored in the map as is, since HashMap
                // accepts null values.
                params.put("id", mId);
                if (LogE.isLog) {
                    LogE.e("debug", "params: " + params.toString());
                }
                try {
                    String request = NetRequest.postSync("https://api.server.example/api/v2/per_sou_ban.php", params);
                    if (LogE.isLog) {
                        LogE.e("debug", "request: " + request);
                    }
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        // getInt throws on a missing or non-numeric status, and the inner catch
                        // logs and absorbs the error.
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
                // Called with no arguments, so callers learn only that the request finished, not
                // whether the server accepted it.
                callBack.success();
            }
        }

    }

    public interface CallBack {
        void success();
    }
}
