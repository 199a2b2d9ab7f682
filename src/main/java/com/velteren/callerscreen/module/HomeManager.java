/*
 * Builds the home list of HomeInfo items on background threads and hands it to a CallBack on the
 * main thread. loadHomeData runs HomeTask, which may start from the AnimationResourceManager
 * resources, posts one page request to the server and turns each returned record into a HomeInfo,
 * dropping reported ones. It then overlays state from the reward, download, default-animation and
 * action databases onto every item. A fully parsed page goes out early through httpListResult, and
 * the whole list follows through success with the next-page flag and the id list; that list may
 * also carry guide and no-network marker entries. refreshHomeData runs RefreshHomeTask, which
 * repeats that database overlay on a list the caller already holds, with no network call.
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
import com.velteren.callerscreen.module.animationresource.AnimationResourceManager;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state; each public call builds a fresh task, so loads share nothing except the
 * databases and preferences the tasks read.
 */
public class HomeManager {

    /**
     * Values for the sort type, sent unchanged as the "sort" request parameter; in the code here
     * only RANDOM changes local behaviour, by making HomeTask append the returned ids to the id
     * list.
     */
    public static final String TRENDING = "trending";
    public static final String RANDOM = "random";
    public static final String PUBLISH_TIME = "time";
    public static final String DOWNLOAD_COUNT = "downloads";
    public static final String AUDIO_RESOURE = "audio_resoure";

    /**
     * Loads one page in a fixed order: local resources first when asked, then server items, then
     * database flags and marker entries. Server items are reported through onProgressUpdate and
     * the full list through onPostExecute.
     */
    private static class HomeTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private int page;
        private String sortType;
        /**
         * Starts true and is only overwritten by a successful response, so a failed or rejected
         * request still reports that more pages exist.
         */
        private boolean isHaveMore = true;
        /**
         * Comma-separated ids already shown; read to build the request and, for random sort,
         * extended with the new page's ids before being returned through success.
         */
        private String existIdList;
        /**
         * Only the server items kept in this run; stays null unless the response status is 1.
         */
        private ArrayList<HomeInfo> httpsList;

        /**
         * Set for a first or full load: it adds the local resources, the guide and no-network
         * entries, and the server-time fetch on status -20.
         */
        private final boolean isLoadLolocal;

        /**
         * Pass an empty string rather than null when no ids are known yet, since only "" is
         * treated as the empty case.
         */
        public HomeTask(int page, boolean isLoadLolocal, String sort_type, String exist_id_list, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
            this.isLoadLolocal = isLoadLolocal;
            this.existIdList = exist_id_list;
            this.sortType = sort_type;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... params) {
            // Holds the local resources first and the server items after them, so the server page
            // always follows them.
            ArrayList<HomeInfo> list = new ArrayList<>();

            if (isLoadLolocal) {
                list.addAll(AnimationResourceManager.getAnimationResource());
                if(LogE.isLog){
                    LogE.e("dbg","list:"+list.toString());
                }
            }

            HashMap<String, String> requestParameter = new HashMap<>();
            requestParameter.put("device", "android");
            requestParameter.put("uid", Utils.getUID(FlashApplication.getInstance()));
            String version = Utils.getVersionName(FlashApplication.getInstance());
            requestParameter.put("version", version);
            final String country_code = SingletonHelper.getCurrentCode().getCountry_code();
            requestParameter.put("cc", country_code);
            String language = AppPreferences.getSwitchLanguage();
            requestParameter.put("language", language);
            requestParameter.put("sort", sortType);
            String stamp = Utils.getStamp(FlashApplication.getInstance());
            requestParameter.put("stamp", stamp);
            requestParameter.put("page", page + "");
            // The id list is wrapped in parentheses for the server, so "3,8" goes out as "(3,8)",
            // while an empty list is sent as an empty string.
            String head = "(";
            String foot = ")";
            String idList = "";
            if ("".equals(existIdList)) {
                idList = "";
            } else {
                idList = head + existIdList + foot;
            }
            requestParameter.put("exist_id_list", idList);

            if(LogE.isLog){
                LogE.e("dbg","params: "+requestParameter.toString());
            }

            // Becomes true only after the whole data array is parsed; any exception before that
            // leaves it false, so httpListResult is not sent.
            boolean httpsReady = false;
            try {
                String request = NetRequest.postSync("https://app.flashcall.example/api/v2/getsou.php", requestParameter);
                if(LogE.isLog){
                    LogE.e("dbg","request: "+request);
                }
                // A response that is not JSON, or that lacks any field read below, throws and
                // lands in the catch, ending the server part of this load.
                JSONObject jsonObject = new JSONObject(request);
                final int ret = jsonObject.getInt("status");

                if (ret == 1) {
                    // next_page is read only here, so the isHaveMore returned through success
                    // either comes from this response or stays at its default.
                    isHaveMore = jsonObject.getBoolean("next_page");
                    JSONArray data_array = jsonObject.getJSONArray("data");
                    httpsList = new ArrayList<>();
                    // Seeded with the ids passed in, so new ids are appended to them; for sorts
                    // other than random nothing is appended and the list comes back unchanged.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (!"".equals(existIdList)) {
                        stringBuilder.append(existIdList);
                    }
                    // Read only for logging; items are not filtered by country.
                    String current_cc = SingletonHelper.getCurrentCode().getCountry_code();
                    if(LogE.isLog){
                        LogE.e("dbg","current_cc:"+current_cc);
                    }
                    for (int i = 0; i < data_array.length(); i++) {
                        JSONObject sub_json = data_array.getJSONObject(i);

                        final String id = sub_json.getString("id");
                        if(LogE.isLog){
                            LogE.e("dbg","id:"+id);
                        }
                        final String name = sub_json.getString("name");
                        final String icon_url = sub_json.getString("icon_url");
                        final String data_url = sub_json.getString("data_url");
                        final String data_type = sub_json.getString("type");
                        final String data_has_audio = sub_json.getString("has_audio");
                        final long data_publish_time = sub_json.getLong("time");
                        final long data_file_size = sub_json.getLong("data_size");
                        // These two counts arrive as strings and are parsed; a non-numeric value
                        // throws NumberFormatException and abandons the rest of the page.
                        final int download_counts = Integer.parseInt(sub_json.getString("download_count"));
                        final int favorite_count = Integer.parseInt(sub_json.getString("favorite_count"));
                        final String author_name = sub_json.getString("nickname");
                        final String author_photo = sub_json.getString("avatar");
                        //这里不过滤，只要求字段存在
                        sub_json.getString("cc");
                        sub_json.getString("language");
                        // For random sort the ids are joined with commas, with a leading comma
                        // only when ids already exist. With existing "5,7" and new ids 9 and 11,
                        // index 0 appends ",9," and the last index appends "11", giving
                        // "5,7,9,11". With no existing ids the result is "9,11", and a single new
                        // id 9 after "5,7" gives "5,7,9".
                        boolean isRandom = RANDOM.equals(sortType);
                        if (isRandom) {
                            if (i != data_array.length() - 1) {
                                if (i == 0 && !"".equals(existIdList)){
                                    stringBuilder.append(",");
                                    stringBuilder.append(id);
                                    stringBuilder.append(",");
                                }else {
                                    stringBuilder.append(id);
                                    stringBuilder.append(",");
                                }
                            } else {
                                if (i == 0 && !"".equals(existIdList)) {
                                    stringBuilder.append(",");
                                }
                                stringBuilder.append(id);
                            }
                        }
                        HomeInfo homeInfo = new HomeInfo();
                        // On page 1 the first two kept server items start unlocked whatever their
                        // name, because httpsList still holds 0 or 1 items when they are built.
                        // From the third on, and on every later page, an item starts unlocked only
                        // when its name is empty.
                        if(page == 1){
                            if(httpsList.size()>1){
                                homeInfo.setUnLock("".equals(name));
                            }else {
                                homeInfo.setUnLock(true);
                            }
                        }else{
                            homeInfo.setUnLock("".equals(name));
                        }
                        homeInfo.setName(name);
                        homeInfo.setDataId(id);
                        homeInfo.setDataUrl(data_url);
                        homeInfo.setDataIconUrl(icon_url);
                        homeInfo.setDataTime(data_publish_time);
                        homeInfo.setDownloadCount(download_counts);
                        homeInfo.setDataSize(data_file_size);
                        homeInfo.setHas_audio(data_has_audio);
                        homeInfo.setLike_count(favorite_count);
                        homeInfo.setAuthor_name(author_name);
                        homeInfo.setAuthor_photo(author_photo);
                        // mp4 maps to type 3 and gif to type 2.
                        if ("mp4".equals(data_type)) {
                            homeInfo.setType(3);
                        } else if ("gif".equals(data_type)) {
                            homeInfo.setType(2);
                        } else {
                            //其他类型按视频处理
                            homeInfo.setType(3);
                        }

                        //如果举报过，不显示
                        ActionInfo actionInfo = ActionDb.get().queryActionData(id);
                        // Any report, however old, keeps the item out of both lists. For random
                        // sort its id was already appended above, so it still counts as shown in
                        // the returned id list.
                        if (actionInfo == null || !actionInfo.isReport()) {
                            list.add(homeInfo);
                            httpsList.add(homeInfo);
                        }
                    }
                    // Runs only after the loop completes, so a failure midway returns the id list
                    // unchanged.
                    existIdList = stringBuilder.toString();
                    // Server items are delivered after the database pass below has set unlock,
                    // path, like and default flags on them.
                    httpsReady = true;
                } else if(ret == -20){
                    // Status -20 triggers a server time fetch, and only for a full load; the list
                    // then carries no server items.
                    if(isLoadLolocal){
                        GetServerTime.getServerTime(FlashApplication.getInstance());
                    }
                }
            } catch (Exception e) {
                // Server items added before the failure stay in list and still go through the
                // database pass, but httpsList is not published and the id list is not updated.
                e.printStackTrace();
                if(LogE.isLog){
                    LogE.e("dbg","Exception: "+e.getMessage());
                }
            }

            // Runs over local and server items alike; unlock and default flags are only ever set
            // here, never cleared.
            for (HomeInfo info : list) {
                //是否永久解锁
                if (RewardedAdDb.get().getUnLock(info.getDataId())) {
                    info.setUnLock(true);
                }

                //是否下载成功
                if (info.getDataUrl() != null) {
                    // A finished download supplies the local path and also unlocks the item.
                    DownloadInfo item = DownloadDb.get().getDownloaded(info.getDataId());
                    if (item != null) {
                        if(LogE.isLog){
                            LogE.e("dbg", "\u6709\u4e0b\u8f7d\u5b8c\u6210\u7684\uff1a " + item.getPath());
                        }
                        info.setPath(item.getPath());
                        info.setUnLock(true);
                    }
                } else {
                    // Items without a data url get their icon id and display name derived from the
                    // stored name; the icon lookup has to read the name before setName replaces
                    // it.
                    info.setIconid(Utils.getIconId(info.getName()));
                    info.setName(Utils.getName(info.getName()));
                }

                //是否默认动画
                if (ShowAnimationDb.get().isDefalutAnimaton(info)) {
                    info.setIsdefault(true);
                    info.setIsselect(true);
                }

                //是否点赞过和喜欢数量
                ActionInfo actionInfo = ActionDb.get().queryActionData(info.getDataId());
                // The stored like state always replaces the server one. The stored like count does
                // so only when it is non-zero, so a stored 0 keeps the server favorite_count.
                if (actionInfo != null) {
                    info.setIslike(actionInfo.isLike());
                    if (actionInfo.getLike_counts() != 0) {
                        info.setLike_count(actionInfo.getLike_counts());
                    }

                    if (actionInfo.isReport()) {
                        // A report counts for one day, 86,400,000 ms: a report 2 hours old gives
                        // isreport true, one 25 hours old gives false. Server items with any
                        // report were dropped above, so this only affects items from the local
                        // resources.
                        if ((System.currentTimeMillis() - actionInfo.getReportTime()) > 24 * 60 * 60 * 1000L) {
                            info.setIsreport(false);
                        } else {
                            info.setIsreport(true);
                        }
                    }
                    if(LogE.isLog){
                        LogE.e("dbg","actionInfo\uff1a"+actionInfo.toString());
                    }
                }
            }
            // onProgressUpdate is posted before doInBackground returns, so the callback sees
            // httpListResult before success for the same load.
            if (httpsReady) {
                publishProgress("https");
            }
            //加入权限引导项
            if (isLoadLolocal) {
                // Guide entries go only into a non-empty list and always at index 0; each branch
                // inserts at most one.
                if (list.size() > 0) {
                    if (Utils.isSpecialDevices()) {
                        //不是默认来电筛选应用时，在首位插入引导项
                        if (!PermissionUtil.isDefaultCallScreeningApp(FlashApplication.getInstance())) {
                            HomeInfo guideinfo = new HomeInfo();
                            guideinfo.setType(1011);
                            list.add(0, guideinfo);
                        } else {
                            //距上次显示超过一天，且不是系统默认电话应用、没有通知监听权限时，插入引导项
                            if ((System.currentTimeMillis() - AppPreferences.getLastShowNotifiGuideTime() > 24 * 60 * 60 * 1000) && !PermissionUtil.isSystemDefaultPhoneCallApp(FlashApplication.getInstance()) && !PermissionUtil.notificationListenerEnable()) {
                                HomeInfo guideinfo = new HomeInfo();
                                guideinfo.setType(1011);
                                list.add(0, guideinfo);
                                // Recording the time here is what limits this entry to once a day
                                // across loads; the other branches keep no record and insert it on
                                // every qualifying load.
                                AppPreferences.setLastShowNotifiGuideTime(System.currentTimeMillis());
                            }
                        }
                    } else {
                        //没有通知监听权限时插入引导项
                        if (!PermissionUtil.notificationListenerEnable()) {
                            HomeInfo guideinfo = new HomeInfo();
                            guideinfo.setType(1011);
                            list.add(0, guideinfo);
                        }
                    }
                }
            }

            //添加无网络项目
            if (isLoadLolocal && list.size() > 0) {
                // Appended at the end, after any guide entry, and only when the list already had
                // content.
                if (!CheckNet.isNetworkAvailable(FlashApplication.getInstance())) {
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setType(1022);
                    list.add(homeInfo);
                }
            }

            if(LogE.isLog){
                LogE.e("dbg","list: "+list.toString());
            }
            return list;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The items in httpsList are the same objects that success later delivers in the full
            // list, already carrying the database flags.
            if(callBack != null){
                callBack.httpListResult(httpsList);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            // Called even when the request failed, with whatever items were gathered; isHaveMore
            // keeps its default true unless the response reached next_page.
            if (callBack != null) {
                callBack.success(list, isHaveMore, existIdList);
            }
        }
    }

    /**
     * Recomputes database-derived flags for items the caller already holds, without any request;
     * the passed HomeInfo objects are updated in place because addAll copies references only.
     */
    private static  class RefreshHomeTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private ArrayList<HomeInfo> list;
        private boolean mIsLoadLolocal;
        private CallBack callBack;
        public RefreshHomeTask(ArrayList<HomeInfo> homeInfoList, boolean isLoadLolocal, CallBack callBack) {
            this.callBack = callBack;
            this.list = homeInfoList;
            this.mIsLoadLolocal = isLoadLolocal;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... params) {
            ArrayList<HomeInfo> list = new ArrayList<>();
            if (mIsLoadLolocal) {

                // For a full refresh the local resources are reloaded and placed before the
                // caller's items, as in HomeTask.
                list.addAll(AnimationResourceManager.getAnimationResource());
                if (this.list != null) {
                    list.addAll(this.list);
                }
                //跟首页一样，是否永久解锁
                for (HomeInfo info : list) {
                    if (RewardedAdDb.get().getUnLock(info.getDataId())) {
                        info.setUnLock(true);
                    }

                    //跟首页一样，是否下载成功
                    if (info.getDataUrl() != null) {
                        // Items already marked downloaded skip the database lookup, so their path
                        // is left as it is.
                        if (!info.isDownloaded()) {
                            DownloadInfo item = DownloadDb.get().getDownloaded(info.getDataId());
                            if (item != null) {
                                if(LogE.isLog){
                                    LogE.e("dbg", "\u6709\u4e0b\u8f7d\u5b8c\u6210\u7684\uff1a " + item.getPath());
                                }
                                info.setPath(item.getPath());
                                info.setUnLock(true);
                            }
                        }
                    } else {
                        info.setIconid(Utils.getIconId(info.getName()));
                        info.setName(Utils.getName(info.getName()));
                    }

                    //跟首页一样，是否默认动画
                    if (ShowAnimationDb.get().isDefalutAnimaton(info)) {
                        info.setIsdefault(true);
                        info.setIsselect(true);
                    }else{
                        info.setIsdefault(false);
                        info.setIsselect(false);
                    }

                    //跟首页一样，是否点赞过和喜欢数量
                    ActionInfo actionInfo = ActionDb.get().queryActionData(info.getDataId());
                    if (actionInfo != null) {
                        info.setIslike(actionInfo.isLike());
                        if (actionInfo.getLike_counts() != 0) {
                            info.setLike_count(actionInfo.getLike_counts());
                        }
                        if (actionInfo.isReport()) {
                            if ((System.currentTimeMillis() - actionInfo.getReportTime()) > 24 * 60 * 60 * 1000L) {
                                info.setIsreport(false);
                            } else {
                                info.setIsreport(true);
                            }
                        }
                        if (LogE.isLog) {
                            LogE.e("dbg", "actionInfo\uff1a" + actionInfo.toString());
                        }
                    }
                }

                //加入权限引导项
                if (list.size() > 0) {
                    if (Utils.isSpecialDevices()) {
                        //不是默认来电筛选应用时，在首位插入引导项
                        if (!PermissionUtil.isDefaultCallScreeningApp(FlashApplication.getInstance())) {
                            HomeInfo guideinfo = new HomeInfo();
                            guideinfo.setType(1011);
                            list.add(0, guideinfo);
                        } else {
                            //距上次显示超过一天，且不是系统默认电话应用、没有通知监听权限时，插入引导项
                            if ((System.currentTimeMillis() - AppPreferences.getLastShowNotifiGuideTime() > 24 * 60 * 60 * 1000) && !PermissionUtil.isSystemDefaultPhoneCallApp(FlashApplication.getInstance()) && !PermissionUtil.notificationListenerEnable()) {
                                HomeInfo guideinfo = new HomeInfo();
                                guideinfo.setType(1011);
                                list.add(0, guideinfo);
                                AppPreferences.setLastShowNotifiGuideTime(System.currentTimeMillis());
                            }
                        }
                    } else {
                        //没有通知监听权限时插入引导项
                        if (!PermissionUtil.notificationListenerEnable()) {
                            HomeInfo guideinfo = new HomeInfo();
                            guideinfo.setType(1011);
                            list.add(0, guideinfo);
                        }
                    }
                }
            } else {

                // A partial refresh uses only the caller's items: no local resources and no guide
                // entry, with the same database checks in a different order.
                if (this.list != null) {
                    list.addAll(this.list);
                }

                //跟首页一样，显示默认动画标识
                if (list.size() > 0) {
                    for (HomeInfo info : list) {
                        if (ShowAnimationDb.get().isDefalutAnimaton(info)) {
                            info.setIsdefault(true);
                            info.setIsselect(true);
                        }else{
                            info.setIsdefault(false);
                            info.setIsselect(false);
                        }

                        //跟首页一样，是否永久解锁
                        if (RewardedAdDb.get().getUnLock(info.getDataId())) {
                            info.setUnLock(true);
                        }

                        //跟首页一样，是否下载成功
                        if (info.getDataUrl() != null) {
                            if (!info.isDownloaded()) {
                                DownloadInfo item = DownloadDb.get().getDownloaded(info.getDataId());
                                if (item != null) {
                                    if(LogE.isLog){
                                        LogE.e("dbg", "\u6709\u4e0b\u8f7d\u5b8c\u6210\u7684\uff1a " + item.getPath());
                                    }
                                    info.setPath(item.getPath());
                                    info.setUnLock(true);
                                }
                            }
                        } else {
                            info.setIconid(Utils.getIconId(info.getName()));
                            info.setName(Utils.getName(info.getName()));
                        }

                        //跟首页一样，是否点赞过和喜欢数量
                        ActionInfo actionInfo = ActionDb.get().queryActionData(info.getDataId());
                        if (actionInfo != null) {
                            info.setIslike(actionInfo.isLike());
                            if (actionInfo.getLike_counts() != 0) {
                                info.setLike_count(actionInfo.getLike_counts());
                            }
                            if (actionInfo.isReport()) {
                                if ((System.currentTimeMillis() - actionInfo.getReportTime()) > 24 * 60 * 60 * 1000L) {
                                    info.setIsreport(false);
                                } else {
                                    info.setIsreport(true);
                                }
                            }
                            if (LogE.isLog) {
                                LogE.e("dbg", "actionInfo\uff1a" + actionInfo.toString());
                            }
                        }
                    }
                }

            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // A refresh never reports more pages and returns an empty id list, so an id list
                // from an earlier load is not carried through this callback.
                callBack.success(list, false, "");
            }
        }
    }

    /**
     * Each call starts a new HomeTask on the shared thread pool, so overlapping calls run in
     * parallel and their callbacks may arrive in any order.
     */
    public static void loadHomeData(int page, boolean isLoadLolocal, String sort_type,
                                                                  String exist_id_list, CallBack callBack) {
        new HomeTask(page, isLoadLolocal, sort_type, exist_id_list, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts a RefreshHomeTask on the same pool; isLoadLolocal chooses between a full rebuild with
     * local resources and guide entry and an update of the given items only.
     */
    public static void refreshHomeData(ArrayList<HomeInfo> homeInfoList, boolean isLoadLolocal, CallBack callBack) {
        new RefreshHomeTask(homeInfoList, isLoadLolocal,callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * For a HomeTask, httpListResult comes at most once and before success, while RefreshHomeTask
     * only calls success; both run on the main thread.
     */
    public interface CallBack {
        void success(ArrayList<HomeInfo> homeInfoList, boolean isHaveMore, String existIdList);

        void httpListResult(ArrayList<HomeInfo> httpsList);
    }

}
