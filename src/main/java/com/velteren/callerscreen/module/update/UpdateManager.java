/*
 * Asks an update server over HTTP on a background thread and turns its JSON reply into one of
 * three callbacks: no update, update with a URL and force flag, or failure. checkUpdate runs
 * UpdateTask on the thread-pool executor. doInBackground returns a URL, the marker "no", or null,
 * and onPostExecute maps these to callbacks on the main thread. autoCheckUpdate throttles the
 * result, using the stored first-forced time and the last check time to decide whether to pass an
 * update on and whether to mark it forced.
 */
package com.velteren.callerscreen.module.update;

import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateManager {

    public static void autoCheckUpdate(final AutoUpdateCallBack callBack) {
        checkUpdate(new UpdateCallBack() {
            @Override
            public void onNoUpdate() {
                AppPreferences.setUpdateTime();
            }

            @Override
            public void onUpdate(String url, boolean isForceUpdate) {
                if (isForceUpdate) {
                    // The threshold is 1*24*60*60*1000 = 86,400,000 ms, which is one day. With
                    // nothing stored the difference equals the current time, so the first forced
                    // result goes through as forced. Example: first seen at T, checked again at
                    // T+2h, it falls to the else branch and is offered as non-forced, but only if
                    // the last check was not today.
                    if (System.currentTimeMillis() - UpdataPreferences.getSevenDaysAgoForceUpdateTime()>= 1*24 * 60 * 60 * 1000L) {
                        if (LogE.isLog){
                            LogE.e("update","七天后");
                        }
                        if (callBack!=null){
                            callBack.onUpdate(url,true);
                        }
                    } else {
                        // Within the one-day window a forced update is downgraded to an optional
                        // prompt, and only on a new calendar day.
                        if (!DateUtils.isToday(AppPreferences.getLastUpdateTime())) {
                            if (callBack!=null){
                                callBack.onUpdate(url,false);
                            }
                        }
                    }
                    // Only the first forced result records the time, so the one-day window counts
                    // from that first sighting.
                    if (UpdataPreferences.getSevenDaysAgoForceUpdateTime() == 0L) {
                        UpdataPreferences.setSevenDaysAgoForceUpdateTime(System.currentTimeMillis());
                    }
                } else {
                    if (!DateUtils.isToday(AppPreferences.getLastUpdateTime())) {
                        if (callBack!=null){
                            callBack.onUpdate(url,false);
                        }
                        // A non-forced result clears the forced time, so a later forced result
                        // starts a fresh window. This reset happens only inside the not-today
                        // branch.
                        UpdataPreferences.setSevenDaysAgoForceUpdateTime(0L);
                    }
                }
                // Records the check time after either branch, which limits non-forced prompts to
                // the first check of each day.
                AppPreferences.setUpdateTime();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    public static void checkUpdate(UpdateCallBack estimateCallBack) {
        UpdateTask task = new UpdateTask(estimateCallBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class UpdateTask extends AsyncTask<String, String, String> {
        private UpdateCallBack updateCallBack;

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask guarantees that writes
         * made in the background step are visible to the main-thread callback.
         */
        private boolean  isForceUpdate=false;

        public UpdateTask(UpdateCallBack updateCallBack) {
            this.updateCallBack = updateCallBack;
        }

        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            try {
                // The query identifies the app by package name and version name and marks the
                // platform with is_android=1.
                String url = "https://app.update.example/gonglue_xilie/ping.php?id=" + Utils.getPackageNameString(FlashApplication.getInstance())
                        + "&version=" + Utils.getVersionName(FlashApplication.getInstance())
                        + "&is_android=1";
                URL url1 = new URL(url);
                connection = (HttpURLConnection) url1.openConnection();
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // Any non-200 code falls through to return null, which onPostExecute reports as a
                // failure.
                if (responseCode == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder builder = new StringBuilder();
                    String buffStr;
                    while ((buffStr = reader.readLine()) != null) {
                        builder.append(buffStr);
                    }
                    reader.close();
                    if (LogE.isLog) {
                        LogE.e("update", builder.toString());
                    }
                    JSONObject jsonObject = new JSONObject(builder.toString());
                    int status = jsonObject.getInt("status");
                    int in_control = jsonObject.getInt("in_control");
                    // Any other status or in_control value also returns null, so the caller sees a
                    // failure, not "no update". A missing key throws JSONException, which is
                    // caught and likewise ends in null.
                    if (status == 1 && in_control == 0) {
                        String update_url = jsonObject.getString("update_url");
                        // An empty URL becomes the marker "no", which onPostExecute turns into
                        // onNoUpdate.
                        if (update_url == null || "".equals(update_url)) {
                            update_url = "no";
                        }else{
                            int min_version_in_maintenance = Utils.stringToInt(jsonObject.getString("min_version_in_maintenance"));
                            int version = Utils.getVersionCode(FlashApplication.getInstance());
                            // The installed version code is compared with the server's maintenance
                            // minimum, and equality counts as forced. Example: version 12 with
                            // minimum 12 is forced, while version 13 is a normal update.
                            if (version<=min_version_in_maintenance){
                                isForceUpdate=true;
                                if (LogE.isLog) {
                                    LogE.e("update","强制升级");
                                }
                            }else{
                                isForceUpdate=false;
                                if (LogE.isLog) {
                                    LogE.e("update","普通升级");
                                }
                            }
                        }
                        return update_url;
                    } else {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null or empty leads to onFailure, the "no" marker to onNoUpdate, and anything else
            // is passed on as the download URL.
            if (result != null && !"".equals(result)) {
                if ("no".equals(result)) {
                    if (updateCallBack != null) {
                        updateCallBack.onNoUpdate();
                    }
                } else {
                    if (updateCallBack != null) {
                        updateCallBack.onUpdate(result,isForceUpdate);
                    }
                }
            } else {
                if (updateCallBack != null) {
                    updateCallBack.onFailure();
                }
            }
        }
    }
}
