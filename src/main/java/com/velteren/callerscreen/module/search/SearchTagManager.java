/*
 * Loads one page of items that match a search tag and turns each JSON entry into a HomeInfo. It
 * then merges in per-item state kept in local databases and passes the list and a has-more flag to
 * the callback on the main thread. The network step sets each item's first lock state and media
 * type. The local pass after it unlocks items, marks the default selection, attaches downloaded
 * file paths and applies saved like and report state. Both passes run inside doInBackground, so
 * the database lookups also stay off the main thread.
 */
package com.velteren.callerscreen.module.search;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.ActionInfo;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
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

public class SearchTagManager {
    public interface CallBack {
        void success(ArrayList<HomeInfo> list, boolean isHaveMore);
    }

    /**
     * pageIndex is sent as the page parameter and also drives the unlock rule, which treats page 1
     * specially.
     */
    public static void loadTagData(int pageIndex, String tag, CallBack callBack) {
        SearchTagTask task = new SearchTagTask(pageIndex, tag, callBack);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class SearchTagTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private SearchTagManager.CallBack callBack;
        private int page;
        private String keyword;
        /**
         * Starts true and changes only when a status-1 reply carries next_page, so a failed or
         * rejected request still reports that more pages exist.
         */
        private boolean isHaveMore = true;
        private ArrayList<HomeInfo> httpsList;

        public SearchTagTask(int pageIndex, String tag, SearchTagManager.CallBack callBack) {
            this.callBack = callBack;
            this.page = pageIndex;
            this.keyword = tag;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... strings) {
            ArrayList<HomeInfo> list = new ArrayList<>();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("device", "android");
            params.put("uid", Utils.getUID(FlashApplication.getInstance()));
            params.put("version", Utils.getVersionName(FlashApplication.getInstance()));
            params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            params.put("language", AppPreferences.getSwitchLanguage());
            params.put("keyword", keyword);
            params.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
            params.put("page", "" + page);
            if (LogE.isLog) LogE.e("search", "params: " + params.toString());
            try {
                String request = NetRequest.postSync("https://api-host.example/api/v2/sea_tag_dat.php", params);
                if (LogE.isLog) LogE.e("search", "request: " + request);
                JSONObject jsonObject = new JSONObject(request);
                int httpsstatus = jsonObject.getInt("status");
                if (httpsstatus == 1) {
                    // next_page is read before the data array, so if parsing the items later
                    // throws, the flag from this reply is still delivered.
                    isHaveMore = jsonObject.getBoolean("next_page");
                    if (LogE.isLog) LogE.e("search", "isHaveMore:" + isHaveMore);
                    JSONArray jSONArray = jsonObject.getJSONArray("data");
                    if (LogE.isLog) LogE.e("search", "count:" + jSONArray.length());
                    httpsList = new ArrayList<>();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject temp = jSONArray.getJSONObject(i);
                        String id = temp.getString("id");
                        String name = temp.getString("name");
                        String icon_url = temp.getString("icon_url");
                        String data_url = temp.getString("data_url");
                        String type = temp.getString("type");
                        String has_audio = temp.getString("has_audio");
                        long data_size = temp.getLong("data_size");
                        String downloads = temp.getString("download_count");
                        // download_count and favorite_count arrive as strings. A non-numeric value
                        // throws NumberFormatException, which the outer catch swallows; that ends
                        // the loop and keeps only the items added before it.
                        int download_count = Integer.parseInt(downloads);
                        String likes = temp.getString("favorite_count");
                        int favorite_count = Integer.parseInt(likes);
                        String author_name = temp.getString("nickname");
                        String author_photo = temp.getString("avatar");

                        HomeInfo tempHomeInfo = new HomeInfo();
                        // on the first page the first two items are always unlocked
                        if (page == 1) {
                            if (httpsList.size() > 1) {
                                tempHomeInfo.setUnLock("".equals(name));
                            } else {
                                tempHomeInfo.setUnLock(true);
                            }
                        } else {
                            tempHomeInfo.setUnLock("".equals(name));
                        }
                        tempHomeInfo.setName(name);
                        tempHomeInfo.setDataId(id);
                        tempHomeInfo.setDataUrl(data_url);
                        tempHomeInfo.setDataIconUrl(icon_url);
                        tempHomeInfo.setDownloadCount(download_count);
                        tempHomeInfo.setDataSize(data_size);
                        tempHomeInfo.setHas_audio(has_audio);
                        tempHomeInfo.setLike_count(favorite_count);
                        tempHomeInfo.setAuthor_name(author_name);
                        tempHomeInfo.setAuthor_photo(author_photo);
                        // Both mp4 and any unrecognised type map to 3; only gif maps to 2.
                        if ("mp4".equals(type)) {
                            tempHomeInfo.setType(3);
                        } else if ("gif".equals(type)) {
                            tempHomeInfo.setType(2);
                        } else {
                            tempHomeInfo.setType(3);//对于新类型的处理
                        }
                        list.add(tempHomeInfo);
                        httpsList.add(tempHomeInfo);
                    }
                    publishProgress("https");
                } else if (httpsstatus == -20) {
                    // Status -20 triggers GetServerTime. Like any status other than 1, it leaves
                    // the list empty while isHaveMore stays true.
                    GetServerTime.getServerTime(FlashApplication.getInstance());
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog) LogE.e("wbb", "Exception: " + e.getMessage());
            }
            // Runs even after a failure, and does nothing when the list is empty. The unlock steps
            // below only ever set unLock to true, so a rewarded ad or a finished download unlocks
            // an item that the page rule locked.
            for (HomeInfo tempHomeInfo : list) {
                // An item that matches the stored default animation is marked both default and
                // selected.
                boolean isDefalut = ShowAnimationDb.get().isDefalutAnimaton(tempHomeInfo);
                if (isDefalut) {
                    tempHomeInfo.setIsdefault(true);
                    tempHomeInfo.setIsselect(true);
                }
                boolean reward_unlock = RewardedAdDb.get().getUnLock(tempHomeInfo.getDataId());
                if (reward_unlock) {
                    tempHomeInfo.setUnLock(true);
                }
                // Items with a data URL are checked for a finished download, which supplies a
                // local path and unlocks them. Items without one get an icon id and a display name
                // that Utils derives from the name; the icon is looked up before the name is
                // replaced.
                if (null != tempHomeInfo.getDataUrl()) {
                    DownloadInfo downloadInfo = DownloadDb.get().getDownloaded(tempHomeInfo.getDataId());
                    if (downloadInfo != null) {
                        if (LogE.isLog)
                            LogE.e("wbb", "有下载完成的： " + downloadInfo.getPath());
                        tempHomeInfo.setPath(downloadInfo.getPath());
                        tempHomeInfo.setUnLock(true);
                    }
                } else {
                    tempHomeInfo.setIconid(Utils.getIconId(tempHomeInfo.getName()));
                    tempHomeInfo.setName(Utils.getName(tempHomeInfo.getName()));
                }
                ActionInfo actionInfo = ActionDb.get().queryActionData(tempHomeInfo.getDataId());
                if (null != actionInfo) {
                    tempHomeInfo.setIslike(actionInfo.isLike());
                    // A stored like count replaces the server's count only when it is nonzero, so
                    // a local record with zero likes keeps the server value.
                    if (actionInfo.getLike_counts() != 0) {
                        tempHomeInfo.setLike_count(actionInfo.getLike_counts());
                    }
                    //之前操作过的
                    if (actionInfo.isReport()) {
                        long oldTime = actionInfo.getReportTime();
                        long currentTime = System.currentTimeMillis();
                        // The report flag lasts one day, 1000*60*60*24 = 86,400,000 ms. A report
                        // made 25 hours ago clears it, and one made 2 hours ago keeps it.
                        if (currentTime - oldTime > 1000 * 60 * 60 * 24) {
                            tempHomeInfo.setIsreport(false);
                        } else {
                            tempHomeInfo.setIsreport(true);
                        }
                    }
                    if (LogE.isLog) LogE.e("wbb", "actionInfo：" + actionInfo.toString());
                }
            }
            if (LogE.isLog) LogE.e("wbb", "list: " + list.toString());
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            if (null != callBack) {
                callBack.success(list, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }
}
