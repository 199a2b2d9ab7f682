/*
 * Fetches a page of visual effect entries from the server, or takes a list the caller already
 * holds, and fills in the local file paths stored in EffectsDb for each entry. Each public method
 * starts an AsyncTask on the shared thread pool. The background step does the network and database
 * work, and the completion step hands the list to the optional CallBack on the main thread. Both
 * tasks set the paths directly on the EffectsInfo objects they return.
 */
package com.velteren.callerscreen.module.effects;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.db.EffectsDb;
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

public class EffectManager {

    /**
     * Starts one page fetch. The page number is sent to the server as a decimal string, so 2
     * becomes "2". The callback receives the parsed list and the server's next_page flag once the
     * task finishes.
     */
    public static void loadEffectsData(int page, CallBack res) {
        new EffectsTask(page, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * refresh effect data list
     */
    public static void refreshEffectsData(final ArrayList<EffectsInfo> data, CallBack res) {
        // The task copies the list shallowly, so the caller's own EffectsInfo objects get their
        // paths and downloading flag changed. A null list gives an empty result rather than an
        // error.
        new RefreshEffectsTask(data, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private static class EffectsTask extends AsyncTask<String, String, ArrayList<EffectsInfo>> {

        private CallBack callBack;
        /**
         * Starts true and changes only when a status-1 reply carries next_page. A failed or
         * rejected request therefore still tells the caller that more pages exist.
         */
        private boolean isHaveMore = true;
        private int page;

        public EffectsTask(int page, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
        }

        @Override
        protected ArrayList<EffectsInfo> doInBackground(String... strings) {
            ArrayList<EffectsInfo> list = new ArrayList<>();

            HashMap<String, String> params = new HashMap<>();
            params.put("device", "android");
            params.put("uid", Utils.getUID(FlashApplication.getInstance()));
            params.put("version", Utils.getVersionName(FlashApplication.getInstance()));
            params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            params.put("language", AppPreferences.getSwitchLanguage());
            params.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
            params.put("page", "" + page);
            if (LogE.isLog) {
                LogE.e("effects", "params: " + params.toString());
            }

            try {
                // A blocking post is used because this runs on a pool thread, not on the main
                // thread.
                String ret = NetRequest.postSync("https://server.ringtone.example/api/v2/getsou_eff.php", params);
                if (LogE.isLog) {
                    LogE.e("effects", "request: " + ret);
                }
                JSONObject obj = new JSONObject(ret);
                int status = obj.getInt("status");
                // Only status 1 fills the list. Status -20 asks GetServerTime to resync the clock
                // so that a later request can succeed. Any other status gives an empty list with
                // isHaveMore still true.
                if (status == 1) {
                    isHaveMore = obj.getBoolean("next_page");
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // Every key read here is required, and a missing key throws, which the catch
                    // below handles. Entries added before the failure are kept: if the third entry
                    // lacks gif_url, two entries are returned.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jo = jsonArray.getJSONObject(index);
                        String id = jo.getString("id");
                        String name = jo.getString("name");
                        String iconUrl = jo.getString("icon_url");
                        String gifUrl = jo.getString("gif_url");
                        String zipSource = jo.getString("zip_source");
                        String videoSource = jo.getString("video_source");
                        long duration = jo.getLong("duration");

                        EffectsInfo effectsInfo = new EffectsInfo();
                        effectsInfo.setName(name);
                        effectsInfo.setData_id(id);
                        effectsInfo.setIcon_url(iconUrl);
                        effectsInfo.setGif_url(gifUrl);
                        effectsInfo.setZip_source(zipSource);
                        effectsInfo.setVideo_source(videoSource);
                        effectsInfo.setDuration(duration);

                        list.add(effectsInfo);
                    }
                    // This triggers onProgressUpdate, which only calls super, so it has no visible
                    // effect.
                    publishProgress("https");
                } else if (status == -20) {
                    // server time out of sync, refresh it
                    GetServerTime.getServerTime(FlashApplication.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("effects", "Exception: " + e.getMessage());
                }
            }

            // Runs even after a failed request and matches entries by data_id. Entries without a
            // database row keep their paths unset, while entries with a row get the stored icon,
            // gif, video and zip paths.
            for (EffectsInfo info : list) {
                EffectsInfo actionInfo = EffectsDb.get().getEffectsData(info.getData_id());
                if (actionInfo != null) {
                    info.setIcon_path(actionInfo.getIcon_path());
                    info.setGif_path(actionInfo.getGif_path());
                    info.setVideo_path(actionInfo.getVideo_path());
                    info.setZip_path(actionInfo.getZip_path());
                    if (LogE.isLog) {
                        LogE.e("effects", "actionInfo\uff1a" + actionInfo.toString());
                    }
                }
            }
            if (LogE.isLog) {
                LogE.e("effects", "list: " + list.toString());
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<EffectsInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // Runs on the main thread, so the callback may touch the UI directly.
                callBack.success(list, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    private static class RefreshEffectsTask extends AsyncTask<String, String, ArrayList<EffectsInfo>> {

        private CallBack callBack;
        private ArrayList<EffectsInfo> list;

        public RefreshEffectsTask(ArrayList<EffectsInfo> list, CallBack callBack) {
            this.callBack = callBack;
            this.list = list;
        }

        @Override
        protected ArrayList<EffectsInfo> doInBackground(String... strings) {
            ArrayList<EffectsInfo> data = new ArrayList<>();
            if (list != null) {
                data.addAll(list);
            }

            if (data.size() > 0) {
                for (EffectsInfo info : data) {
                    // Every item's downloading flag is cleared, whether or not a database row
                    // exists, so a refresh also drops any in-progress marks.
                    info.setDownloading(false);
                    EffectsInfo actionInfo = EffectsDb.get().getEffectsData(info.getData_id());
                    if (actionInfo != null) {
                        info.setIcon_path(actionInfo.getIcon_path());
                        info.setGif_path(actionInfo.getGif_path());
                        info.setVideo_path(actionInfo.getVideo_path());
                        info.setZip_path(actionInfo.getZip_path());
                        if (LogE.isLog) {
                            LogE.e("effects", "actionInfo\uff1a" + actionInfo.toString());
                        }
                    }
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<EffectsInfo> effectsInfos) {
            super.onPostExecute(effectsInfos);
            if (callBack != null) {
                // Always reports no further pages, because a refresh loads nothing new from the
                // server.
                callBack.success(effectsInfos, false);
            }
        }
    }

    public interface CallBack {
        void success(ArrayList<EffectsInfo> list, boolean isHaveMore);
    }

}
