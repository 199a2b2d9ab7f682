/*
 * Fetches the default search word and the list of popular search words from the server on a
 * background thread, then hands both to the caller's callback on the main thread. Each loadTagData
 * call creates a new task. Its doInBackground builds the request from device and locale values and
 * parses the reply. It stores the default word in a task field, which onPostExecute reads together
 * with the returned list.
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

public class DefaultHotTagManager {
    public interface CallBack {
        void success(ArrayList<String> list, String defaultTag);
    }

    /**
     * Each call starts a new task on the shared thread pool, so parallel calls run at the same
     * time and each reports to its own callback.
     */
    public static void loadTagData(CallBack callBack) {
        DefaultHotTagTask task = new DefaultHotTagTask(callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class DefaultHotTagTask extends AsyncTask<String, String, ArrayList<String>> {
        private DefaultHotTagManager.CallBack callBack;
        /**
         * Written on the worker thread and read in onPostExecute. It stays null when the request
         * fails or the status is not 1.
         */
        private String defaultTag;

        public DefaultHotTagTask(DefaultHotTagManager.CallBack callBack) {
            this.callBack = callBack;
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
            if (LogE.isLog) LogE.e("search", "params: " + params.toString());
            try {
                String request = NetRequest.postSync("https://api-host.example/api/v2/sea_def_hot_tag.php", params);
                if (LogE.isLog) LogE.e("search", "request: " + request);
                JSONObject jsonObject = new JSONObject(request);
                int httpsstatus = jsonObject.getInt("status");
                // Only status 1 fills the results. Status -20 asks GetServerTime to refresh, and
                // any other status leaves the list empty.
                if (httpsstatus == 1) {
                    //默认搜索词
                    defaultTag = jsonObject.getString("default_search");

                    //热门搜索词
                    JSONArray jSONArray = jsonObject.getJSONArray("hot_search");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        String tag = jSONArray.getString(i);
                        list.add(tag);
                    }
                } else if (httpsstatus == -20) {
                    GetServerTime.getServerTime(FlashApplication.getInstance());
                }
            } catch (Exception e) {
                // Network and parse failures are swallowed, so the callback still fires with
                // whatever was collected. That may be nothing, or the default word with no hot
                // words if the hot_search array was missing.
                e.printStackTrace();
                if (LogE.isLog) LogE.e("search", "Exception: " + e.getMessage());
            }
            if (LogE.isLog) LogE.e("search", "list: " + list.toString());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> list) {
            super.onPostExecute(list);
            // Runs on the main thread; with a null callback the result is dropped silently.
            if (null != callBack) callBack.success(list, defaultTag);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
