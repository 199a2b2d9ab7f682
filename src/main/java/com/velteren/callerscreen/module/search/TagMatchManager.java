/*
 * Sends the user's partial input to the server and returns the matching search tags through a
 * callback on the main thread. Each loadTagData call starts its own task on the shared pool. Its
 * doInBackground builds the request from device and locale values plus the input and reads the
 * search_tag array from a status-1 reply. onPostExecute then hands the list over.
 */
package com.velteren.callerscreen.module.search;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagMatchManager {
    public interface CallBack {
        void success(ArrayList<String> list);
    }

    /**
     * Parallel calls, such as one per keystroke, run independently and can finish in any order. A
     * caller therefore cannot assume that the last callback belongs to the latest input.
     */
    public static void loadTagData(String input, CallBack callBack) {
        TagMatchTask task = new TagMatchTask(input, callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class TagMatchTask extends AsyncTask<String, String, ArrayList<String>> {
        private CallBack callBack;
        /**
         * Sent unchanged as the input parameter and fixed when the task is built.
         */
        private String mInput;

        public TagMatchTask(String input, CallBack callBack) {
            this.callBack = callBack;
            this.mInput = input;
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> list = new ArrayList<>();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", Utils.getUID(FlashApplication.getInstance()));
            params.put("version", Utils.getVersionName(FlashApplication.getInstance()));
            params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            params.put("language", AppPreferences.getSwitchLanguage());
            params.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
            params.put("input", mInput);
            if (LogE.isLog) LogE.e("search", "params: " + params.toString());
            try {
                String request = NetRequest.postSync("https://api-host.example/api/v2/tag_mat_rec.php", params);
                if (LogE.isLog) LogE.e("search", "request: " + request);
                JSONObject jsonObject = new JSONObject(request);
                int httpsstatus = jsonObject.getInt("status");
                // Any status other than 1, including -20, which triggers GetServerTime, yields an
                // empty list.
                if (httpsstatus == 1) {
                    JSONArray jSONArray = jsonObject.getJSONArray("search_tag");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        String tag = jSONArray.getString(i);
                        list.add(tag);
                    }
                } else if (httpsstatus == -20) {
                    GetServerTime.getServerTime(FlashApplication.getInstance());
                }
            } catch (Exception e) {
                // Network and JSON errors are swallowed. Tags parsed before the failure stay in
                // the list and are still delivered.
                e.printStackTrace();
                if (LogE.isLog) LogE.e("search", "Exception: " + e.getMessage());
            }
            if (LogE.isLog) LogE.e("search", "matchTags: " + list.toString());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            super.onPostExecute(list);
            // The callback is skipped when it is null; otherwise it always gets a non-null list,
            // which may be empty.
            if (null != callBack) callBack.success(list);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
