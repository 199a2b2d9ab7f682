/*
 * Loads pages of gravity home entries from a remote endpoint on a background thread and layers
 * locally stored state (rewarded unlocks, finished downloads, default selection, likes and
 * reports) onto each entry. loadHomeData runs HomeTask, which posts the page request, builds
 * HomeInfo objects, skips entries with a stored report, merges local state and answers through
 * CallBack: httpListResult via a progress update, then success with the next-page flag.
 * refreshHomeData runs RefreshHomeTask, which reapplies local state to an existing list without
 * any network call. Both tasks change the HomeInfo objects they handle in place.
 */
package com.velteren.callerscreen.module;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.ActionInfo;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GravityDataManager {

    /**
     * Both methods are called on the main thread; HomeTask may call both, RefreshHomeTask calls
     * only success.
     */
    public interface CallBack {
        public void success(ArrayList<HomeInfo> homeList, boolean isHaveMore);
        public void httpListResult(ArrayList<HomeInfo> homeList);
    }


    /**
     * The thread-pool executor lets several page loads run in parallel instead of queuing on the
     * default serial executor.
     */
    public static void loadHomeData(int page, CallBack callBack){
        HomeTask homeTask = new HomeTask(page, callBack);
        homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void refreshHomeData(ArrayList<HomeInfo> list, CallBack callBack){
        RefreshHomeTask homeTask = new RefreshHomeTask(list, callBack);
        homeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class HomeTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private int page;
        /**
         * Stays true when the request fails or status is not 1, so a failed load still tells
         * success that more pages exist.
         */
        private boolean isHaveMore = true;
        /**
         * Stays null unless status is 1, which is what decides whether httpListResult is called at
         * all.
         */
        private ArrayList<HomeInfo> httpsList;

        public HomeTask(int page, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... strings) {

            //网络返回的数据
            ArrayList<HomeInfo> list = new ArrayList<>();


            // All values are sent as strings; page is turned into its decimal form.
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", Utils.getUID(FlashApplication.getInstance()));
            params.put("version", Utils.getVersionName(FlashApplication.getInstance()));
            params.put("cc", SingletonHelper.getCurrentCode().getCountry_code());
            params.put("language", AppPreferences.getSwitchLanguage());
            params.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
            params.put("page", page + "");


            if (LogE.isLog) LogE.e("wbb", "params: " + params.toString());
            try {
                // Blocks until the response arrives, which is acceptable only because this runs
                // off the main thread. Any network, JSON or number error jumps to the catch, but
                // entries already added to list stay there and are still returned through success.
                String request = NetRequest.postSync("https://app.example/api/v2/getsou_g.php", params);
                if (LogE.isLog) LogE.e("wbb", "request: " + request);

                JSONObject json = new JSONObject(request);
                int status = json.getInt("status");
                // Any other status leaves list empty and httpsList null.
                if (status ==  1) {
                    isHaveMore = json.getBoolean("next_page");

                    JSONArray jsonArray = json.getJSONArray("data");
                    httpsList = new ArrayList<>();

                    for (int i = 0 ; i < jsonArray.length() ; i++) {
                        JSONObject item = jsonArray.getJSONObject(i);

                        // getString throws when a key is missing, so one malformed item aborts the
                        // loop and drops every item after it.
                        String dataId = item.getString("id");
                        String dataName = item.getString("name");
                        String backurl = item.getString("back");
                        String oneurl = item.getString("one");
                        String twourl = item.getString("two");
                        String threeurl = item.getString("three");
                        String fourkurl = item.getString("four");
                        String is_unlock = item.getString("is_unlock");
                        String total_download = item.getString("total_download");

                        String author_name = item.getString("nickname");
                        String author_photo = item.getString("avatar");

                        // "0" means unlocked and "1" locked; any other value leaves the HomeInfo
                        // default untouched.
                        HomeInfo info = new HomeInfo();
                        if ("0".equals(is_unlock))
                            info.setUnLock(true);
                        else if ("1".equals(is_unlock))
                            info.setUnLock(false);

                        info.setName(dataName);
                        info.setDataId(dataId);
                        info.setGravity(true);
                        info.setBackUrl(backurl);
                        info.setOneUrl(oneurl);
                        info.setTwoUrl(twourl);
                        info.setThreekUrl(threeurl);
                        info.setFourkUrl(fourkurl);
                        // A non-numeric total_download throws NumberFormatException, handled by
                        // the same catch.
                        info.setDownloadCount(Integer.parseInt(total_download));
                        info.setAuthor_name(author_name);
                        info.setAuthor_photo(author_photo);

                        // Entries the user has a stored report for are left out of both lists.
                        ActionInfo actionInfo = ActionDb.get().queryActionData(dataId);
                        if (actionInfo == null || !actionInfo.isReport()) {
                            list.add(info);
                            // httpsList holds the same HomeInfo instances as list, so the unlock,
                            // download and like changes made in the loop below also show through
                            // httpsList, which is handed to httpListResult once they are done.
                            httpsList.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                // A partly built httpsList is not published.
                httpsList = null;
                e.printStackTrace();
                if (LogE.isLog) LogE.e("wbb", "Exception: " + e.getMessage());
            }

            //加入本地操作过的本地数据

            //加入本地动画是否unLock
            for (HomeInfo info : list) {
                // Neither this check nor the download check below ever sets unLock false, so a
                // server-locked entry becomes unlocked if either local store says so.
                if (RewardedAdDb.get().getUnLock(info.getDataId())) {
                    info.setUnLock(true);
                }

                DownloadInfo downloaded = DownloadDb.get().getDownloaded(info.getDataId());
                if (downloaded != null) {
                    if (LogE.isLog)
                        LogE.e("wbb", "有下载完成的： " + downloaded.getPath());
                    info.setPath(downloaded.getPath());
                    info.setUnLock(true);
                }

                // Only sets the flags; these are fresh objects, so no earlier value has to be
                // cleared.
                if (ShowAnimationDb.get().isDefalutAnimaton(info)) {
                    info.setIsdefault(true);
                    info.setIsselect(true);
                }

                ActionInfo actionInfo = ActionDb.get().queryActionData(info.getDataId());
                if (actionInfo != null) {
                    info.setIslike(actionInfo.isLike());
                    // A stored count of zero is treated as no local value and leaves like_count as
                    // it was.
                    if (actionInfo.getLike_counts() != 0) {
                        info.setLike_count(actionInfo.getLike_counts());
                    }

                    if (actionInfo.isReport()) {
                        // The window is 86,400,000 ms; a report made 25 hours ago gives
                        // 90,000,000, which is larger, so isreport is false, while one made
                        // exactly 24 hours ago stays reported.
                        long reportTime = actionInfo.getReportTime();
                        long nowTime = System.currentTimeMillis();

                        //检查举报时间距当前时间是否超过24小时
                        if (nowTime - reportTime > 1000 * 60 * 60 * 24)
                            info.setIsreport(false);
                        else
                            info.setIsreport(true);
                    }

                    if (LogE.isLog)
                        LogE.e("wbb", "actionInfo：" + actionInfo.toString());
                }
            }

            // onProgressUpdate runs on the main thread, so httpsList is published only after the
            // loop above has finished changing its items; it is non-null only when status is 1
            // and every item parsed.
            if (httpsList != null) {
                publishProgress("https");
            }
            if (LogE.isLog) LogE.e("wbb", "list: " + list.toString());
            return list;
        }

        /**
         * Runs on the main thread; publishProgress was posted earlier to the same main-thread
         * queue, so httpListResult comes before success.
         */
        @Override
        protected void onPostExecute(ArrayList<HomeInfo> pics) {
            super.onPostExecute(pics);
            // A null callback is allowed and simply drops the results.
            if (callBack != null)   {
                callBack.success(pics, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (callBack != null) {
                callBack.httpListResult(httpsList);
            }
        }
    }

    /**
     * Reapplies local state to a list the caller already holds, without any network call.
     */
    private static class RefreshHomeTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private ArrayList<HomeInfo> list;

        public RefreshHomeTask(ArrayList<HomeInfo> list, CallBack callBack) {
            this.callBack = callBack;
            this.list = list;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(final String... strings) {

            // A new ArrayList is returned, but it holds the caller's HomeInfo objects, so every
            // setter below changes those objects too; a null list gives an empty result.
            ArrayList<HomeInfo> list_ = new ArrayList<>();

            if (list != null) {
                list_.addAll(list);
            }

            if (list_.size() > 0) {
                for (HomeInfo item : list_) {

                    // Unlike HomeTask, this clears the flags when the entry is no longer the
                    // default, so an entry selected earlier loses its selection once another
                    // becomes the default.
                    if (ShowAnimationDb.get().isDefalutAnimaton(item)) {
                        item.setIsdefault(true);
                        item.setIsselect(true);
                    } else {
                        item.setIsdefault(false);
                        item.setIsselect(false);
                    }

                    if (RewardedAdDb.get().getUnLock(item.getDataId())) {
                        item.setUnLock(true);
                    }

                    // Only entries for which isDownloaded is false are looked up in DownloadDb.
                    if (!item.isDownloaded()) {

                        DownloadInfo downloaded = DownloadDb.get().getDownloaded(item.getDataId());
                        if (downloaded != null) {
                            if (LogE.isLog)
                                LogE.e("wbb", "有下载完成的： " + downloaded.getPath());
                            item.setPath(downloaded.getPath());
                            item.setUnLock(true);
                        }
                    }

                    // Same like and report merge as in HomeTask, including the 24-hour window.
                    ActionInfo actionInfo = ActionDb.get().queryActionData(item.getDataId());
                    if (actionInfo != null) {
                        item.setIslike(actionInfo.isLike());
                        if (actionInfo.getLike_counts() != 0) {
                            item.setLike_count(actionInfo.getLike_counts());
                        }

                        if (actionInfo.isReport()) {
                            long reportTime = actionInfo.getReportTime();
                            long nowTime = System.currentTimeMillis();

                            //检查举报时间距当前时间是否超过24小时
                            if (nowTime - reportTime > 1000 * 60 * 60 * 24)
                                item.setIsreport(false);
                            else
                                item.setIsreport(true);
                        }

                        if (LogE.isLog)
                            LogE.e("wbb", "actionInfo：" + actionInfo.toString());
                    }
                }
            }
            return list_;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> pics) {
            super.onPostExecute(pics);
            if (callBack != null)   {
                // Always reports no further pages, so a refresh never asks the caller to load
                // more.
                callBack.success(pics, false);
            }
        }
    }
}
