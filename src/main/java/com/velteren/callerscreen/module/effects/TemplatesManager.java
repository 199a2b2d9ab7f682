/*
 * Fetches a page of templates from the server, or takes a list the caller already holds, and fills
 * in the video and zip paths stored in TemplatesDb for each entry. Each public method starts an
 * AsyncTask on the shared thread pool. The background step does the network and database work, and
 * the completion step hands the list to the optional CallBack on the main thread. The returned
 * TemplatesInfo objects carry the server fields plus any local paths found.
 */
package com.velteren.callerscreen.module.effects;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.db.TemplatesDb;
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

public class TemplatesManager {

    /**
     * Despite its name, this loads templates from the template endpoint. The page goes to the
     * server as a decimal string, and the callback receives the list and the next_page flag.
     */
    public static void loadEffectsData(int page, CallBack res) {
        new TemplatesTask(page, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * refresh template data list
     */
    public static void refreshTemplateData(final ArrayList<TemplatesInfo> data, CallBack res) {
        new RefreshTemplatesTask(data, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private static class TemplatesTask extends AsyncTask<String, String, ArrayList<TemplatesInfo>> {

        private CallBack callBack;
        /**
         * Stays true unless a status-1 reply supplies next_page, so failed requests still report
         * more pages.
         */
        private boolean isHaveMore = true;
        private int page;

        public TemplatesTask(int page, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
        }

        @Override
        protected ArrayList<TemplatesInfo> doInBackground(String... strings) {
            ArrayList<TemplatesInfo> list = new ArrayList<>();

            HashMap<String, String> params = new HashMap<>();
            params.put("device", "android");
            params.put("uid", Utils.getUID(FlashApplication.getInstance()));
            params.put("version", Utils.getVersionName(FlashApplication.getInstance()));
            params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            params.put("language", AppPreferences.getSwitchLanguage());
            params.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
            params.put("page", "" + page);
            // Every request asks the server for items sorted by download count, with is_new fixed
            // at "1".
            params.put("sort", "downloads");
            params.put("is_new", "1");
            if (LogE.isLog) {
                LogE.e("templates", "params: " + params.toString());
            }

            try {
                String ret = NetRequest.postSync("https://server.ringtone.example/api/v2/getsou_tem.php", params);
                if (LogE.isLog) {
                    LogE.e("templates", "request: " + ret);
                }
                JSONObject obj = new JSONObject(ret);
                int status = obj.getInt("status");
                // Only status 1 fills the list. Status -20 triggers a server time resync, and any
                // other status returns an empty list.
                if (status == 1) {
                    isHaveMore = obj.getBoolean("next_page");
                    JSONArray jsonArray = obj.getJSONArray("data");
                    // All twelve keys are required, including downloads and snippet_counts, which
                    // are stored as strings. A missing key throws, the catch below handles it, and
                    // the entries added before it are kept.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject jo = jsonArray.getJSONObject(index);
                        String id = jo.getString("id");
                        String name = jo.getString("name");
                        String type = jo.getString("type");
                        String gifUrl = jo.getString("gif_url");
                        String imageUrl = jo.getString("image_url");
                        String zipSource = jo.getString("zip_source");
                        String videoSource = jo.getString("video_source");
                        String audioUrl = jo.getString("audio_url");
                        String videoUrl = jo.getString("video_url");
                        String downloadCounts = jo.getString("downloads");
                        String snippetCounts = jo.getString("snippet_counts");
                        long duration = jo.getLong("duration");

                        TemplatesInfo info = new TemplatesInfo();
                        // Every space is removed from the name, so "Neon Glow" becomes "NeonGlow".
                        info.setName(name.replaceAll(" ", ""));
                        info.setData_id(id);
                        info.setType(type);
                        info.setAudio_url(audioUrl);
                        info.setVideo_url(videoUrl);
                        info.setDownload_counts(downloadCounts);
                        info.setSnippet_counts(snippetCounts);
                        info.setGif_url(gifUrl);
                        info.setImage_url(imageUrl);
                        info.setZip_source(zipSource);
                        info.setVideo_source(videoSource);
                        info.setDuration(duration);

                        list.add(info);
                    }
                    // This only reaches onProgressUpdate, which just calls super.
                    publishProgress("https");
                } else if (status == -20) {
                    // server time out of sync, refresh it
                    GetServerTime.getServerTime(FlashApplication.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) {
                    LogE.e("templates", "Exception: " + e.getMessage());
                }
            }

            // Runs even after a failed request. Only the video and zip paths are copied from a
            // matching database row, and entries without a row keep them unset.
            for (TemplatesInfo info : list) {
                TemplatesInfo actionInfo = TemplatesDb.get().getTemplatesData(info.getData_id());
                if (actionInfo != null) {
                    info.setVideo_path(actionInfo.getVideo_path());
                    info.setZip_path(actionInfo.getZip_path());
                    if (LogE.isLog) {
                        LogE.e("templates", "actionInfo\uff1a" + actionInfo.toString());
                    }
                }
            }
            if (LogE.isLog) {
                LogE.e("templates", "list: " + list.toString());
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<TemplatesInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // Runs on the main thread after the background work ends.
                callBack.success(list, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    private static class RefreshTemplatesTask extends AsyncTask<String, String, ArrayList<TemplatesInfo>> {

        private CallBack callBack;
        private ArrayList<TemplatesInfo> list;

        public RefreshTemplatesTask(ArrayList<TemplatesInfo> list, CallBack callBack) {
            this.callBack = callBack;
            this.list = list;
        }

        @Override
        protected ArrayList<TemplatesInfo> doInBackground(String... strings) {
            // The shallow copy means the caller's own TemplatesInfo objects receive the paths. A
            // null input gives an empty list.
            ArrayList<TemplatesInfo> data = new ArrayList<>();
            if (list != null) {
                data.addAll(list);
            }

            if (data.size() > 0) {
                // Unlike the effects refresh, this leaves the downloading flag unchanged and
                // updates only the video and zip paths.
                for (TemplatesInfo info : data) {
                    TemplatesInfo actionInfo = TemplatesDb.get().getTemplatesData(info.getData_id());
                    if (actionInfo != null) {
                        info.setVideo_path(actionInfo.getVideo_path());
                        info.setZip_path(actionInfo.getZip_path());
                        if (LogE.isLog) {
                            LogE.e("templates", "actionInfo\uff1a" + actionInfo.toString());
                        }
                    }
                }
            }

            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<TemplatesInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // Always reports no further pages, because a refresh fetches nothing from the
                // server.
                callBack.success(list, false);
            }
        }
    }

    public interface CallBack {
        void success(ArrayList<TemplatesInfo> list, boolean isHaveMore);
    }

}
