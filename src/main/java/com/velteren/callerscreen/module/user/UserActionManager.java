/*
 * Loads one page of a user's server-side list, chosen by a sort type, and re-applies local state
 * to HomeInfo items; results reach CallBack on the UI thread. userActionData runs UserActionTask,
 * which posts the token and device fields, parses the JSON page, and merges each item with
 * ShowAnimationDb, DownloadDb and ActionDb. For the FAVORITE and UNLOCK sorts it also writes local
 * records. refreshHomeData runs RefreshHomeTask, which re-merges the same local state into a copy
 * of an existing list and drops items whose local like was withdrawn. Only UserActionTask calls
 * httpListResult.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.ActionInfo;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActionManager {
    /**
     * Sort value sent to the server. It also makes the merge add a RewardedAdDb record for each
     * returned item.
     */
    public static final String UNLOCK = "ul";
    /**
     * Sort value sent to the server. It also makes the merge record each returned item as liked in
     * ActionDb, using the server's like count.
     */
    public static final String FAVORITE = "f";

    /**
     * httpListResult fires at most once, after the server page is parsed and merged. success
     * always fires with the final list.
     */
    public interface CallBack {
        void success(ArrayList<HomeInfo> list, boolean isHaveMore);

        void httpListResult(ArrayList<HomeInfo> httplist);
    }

    private static class UserActionTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private int page;
        private String sortType;

        private String user_id;
        /**
         * Starts true and changes only when a status-1 response carries next_page. A failed or
         * rejected request therefore still reports more pages.
         */
        private boolean isHaveMore = true;
        /**
         * The same instance reaches both callbacks.
         */
        private ArrayList<HomeInfo> httpsList = new ArrayList<HomeInfo>();
        /**
         * Empty when UserDb has no record for user_id, and the request is sent anyway.
         */
        private String token="";

        public UserActionTask(int page, String sortType,String user_id, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
            this.sortType = sortType;
            this.user_id = user_id;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... params) {
            try {
                UserInfo mUserInfo = UserDb.get().getUserData(user_id);
                if(mUserInfo!=null) token=mUserInfo.getToken();

                boolean isHttpsOk = false;
                Map<String, String> httpparams = new HashMap<String, String>();
                httpparams.put("username", user_id);
                httpparams.put("token", token);
                httpparams.put("uid", Utils.getUID(FlashApplication.getInstance()));
                httpparams.put("version", Utils.getVersionName(FlashApplication.getInstance()));
                httpparams.put("sort", sortType);
                httpparams.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
                httpparams.put("page", "" + page);
                if (LogE.isLog) LogE.e("debug", "params: " + httpparams.toString());
                // This inner try isolates the request and the parse. On failure, the merge below
                // still runs over any items already added, and isHttpsOk stays false.
                try {
                    String request = NetRequest.postSync("https://backend.example/api/v2/u_sou_l.php", httpparams);
                    if (LogE.isLog) LogE.e("debug", "request: " + request);

                    JSONObject jsonObject = new JSONObject(request);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        isHaveMore = jsonObject.getBoolean("next_page");
                        JSONArray jSONArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject data = jSONArray.getJSONObject(i);
                            String path = data.getString("id");
                            String name = data.getString("name");
                            String icon_url = data.getString("icon_url");
                            String data_url = data.getString("data_url");
                            String data_type = data.getString("type");
                            String has_audio = data.getString("has_audio");
                            long data_save_time = data.getLong("time");
                            long data_size = data.getLong("data_size");
                            // Counts arrive as JSON strings. A non-numeric value throws
                            // NumberFormatException, which stops the page at this item while
                            // earlier items are kept.
                            int download_count = Integer.parseInt(data.getString("download_count"));
                            int like_counts = Integer.parseInt(data.getString("favorite_count"));
                            String username=data.getString("nickname");
                            String user_photoid=data.getString("avatar");

                            HomeInfo mHomeInfo = new HomeInfo();
                            mHomeInfo.setUnLock(true);
                            mHomeInfo.setName(name);
                            mHomeInfo.setDataId(path);
                            mHomeInfo.setDataUrl(data_url);
                            mHomeInfo.setDataIconUrl(icon_url);
                            mHomeInfo.setDataTime(data_save_time);
                            mHomeInfo.setDownloadCount(download_count);
                            mHomeInfo.setDataSize(data_size);
                            mHomeInfo.setHas_audio(has_audio);
                            mHomeInfo.setLike_count(like_counts);

                            mHomeInfo.setAuthor_name(username);
                            mHomeInfo.setAuthor_photo(user_photoid);

                            // Only "gif" maps to type 2. "mp4" and every other value, including an
                            // unknown one, map to 3.
                            if ("mp4".equals(data_type)) {
                                mHomeInfo.setType(3);
                            } else if ("gif".equals(data_type)) {
                                mHomeInfo.setType(2);
                            } else {
                                mHomeInfo.setType(3);
                            }
                            httpsList.add(mHomeInfo);
                        }
                        // Sent only for status 1, once all items are parsed and the merge below
                        // has finished with the list.
                        isHttpsOk = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (LogE.isLog) LogE.e("debug", "Exception: " + e.getMessage());
                }

                //解析完成数据，判断当前动画状态
                if (httpsList != null) {
                    for (HomeInfo mHomeInfo : httpsList) {
                        //1  判断是不是默认动画
                        if (ShowAnimationDb.get().isDefalutAnimaton(mHomeInfo)) {
                            // A default match sets both flags. A non-match leaves them untouched
                            // rather than clearing them.
                            mHomeInfo.setIsdefault(true);
                            mHomeInfo.setIsselect(true);
                        }

                        //2 判断当前资源是否下载完成
                        if (mHomeInfo.getDataUrl() != null) {
                            // A finished download only supplies the local path. Nothing changes
                            // when DownloadDb has no record.
                            DownloadInfo mDownloadInfo = DownloadDb.get().getDownloaded(mHomeInfo.getDataId());
                            if (mDownloadInfo != null) {
                                if (LogE.isLog)
                                    LogE.e("debug", "有下载完成的： " + mDownloadInfo.getPath());
                                mHomeInfo.setPath(mDownloadInfo.getPath());
                            }
                        } else {
                            // Items without a data URL get an icon id and a display name derived
                            // from the current name, which is read before it is overwritten.
                            mHomeInfo.setIconid(Utils.getIconId(mHomeInfo.getName()));
                            mHomeInfo.setName(Utils.getName(mHomeInfo.getName()));
                        }

                        // sortType must be non-null. A null here throws, the outer catch ends the
                        // merge early and publishProgress is skipped, though success still
                        // receives the list.
                        if (sortType.equals(FAVORITE)) {
                            //收藏列表：本地记录为已点赞
                            ActionDb.get().saveLikeActionData(mHomeInfo.getDataId(), true, mHomeInfo.getLike_count());
                        }
                        if (sortType.equals(UNLOCK)) {
                            RewardedAdInfo mInfo = new RewardedAdInfo();
                            mInfo.setDataId(mHomeInfo.getDataId());
                            RewardedAdDb.get().addRewardedDataToDB(mInfo);
                        }

                        //3 查询本地动画状态
                        ActionInfo mActionInfo = ActionDb.get().queryActionData(mHomeInfo.getDataId());
                        // The local record overrides the server: isLike is always copied, and the
                        // like count is replaced only when the stored count is non-zero, so zero
                        // keeps favorite_count. For FAVORITE, the save above runs before this
                        // query of the same data id.
                        if (mActionInfo != null) {
                            mHomeInfo.setIslike(mActionInfo.isLike());
                            if (mActionInfo.getLike_counts() != 0)
                                mHomeInfo.setLike_count(mActionInfo.getLike_counts());
                            //4 判断举报状态
                            if (mActionInfo.isReport() && mActionInfo.isReport()) {
                                // A report holds for 24 hours (86,400,000 ms). Reported 23 hours
                                // ago gives 82,800,000 and isreport true; 25 hours ago gives
                                // 90,000,000 and isreport false. Without a report flag, isreport
                                // is left as is.
                                long reportTime = System.currentTimeMillis() - mActionInfo.getReportTime();
                                if (reportTime > 24 * 60 * 60 * 1000) {
                                    mHomeInfo.setIsreport(false);
                                } else {
                                    mHomeInfo.setIsreport(true);
                                }
                            }
                            if (LogE.isLog)
                                LogE.e("trace", "actionInfo：" + mActionInfo.toString());
                        }
                    }
                }

                // publishProgress posts to the UI thread ahead of the result. httpListResult
                // therefore sees the merged list before success receives the same instance.
                if (isHttpsOk) publishProgress("https");
                if (LogE.isLog) LogE.e("debug", "list: " + httpsList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even after an outer exception, in whatever partly merged state it reached.
            return httpsList;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // isHaveMore was set in doInBackground and is read here on the UI thread.
                callBack.success(list, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (callBack != null) {
                // Passes the field itself; the "https" marker in values is ignored.
                callBack.httpListResult(httpsList);
            }
        }
    }

    private static class RefreshHomeTask extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private ArrayList<HomeInfo> list;

        /**
         * The caller's list is only read here; the task works on its own copy.
         */
        public RefreshHomeTask(ArrayList<HomeInfo> list,CallBack callBack) {
            this.callBack = callBack;
            this.list = list;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... params) {
            // A shallow copy. Removals affect only mList, but flag and path changes land on the
            // same HomeInfo objects the caller holds.
            ArrayList<HomeInfo> mList = new ArrayList<HomeInfo>();
            try {
                if (list != null) {
                    mList.addAll(list);
                }

                if (mList != null && mList.size() > 0) {

                    for (int i = 0; i < mList.size(); i++) {
                        HomeInfo mInfo = mList.get(i);
                        //1  判断是不是默认动画
                        if (ShowAnimationDb.get().isDefalutAnimaton(mInfo)) {
                            mInfo.setIsdefault(true);
                            mInfo.setIsselect(true);
                        } else {
                            // Unlike the page merge, non-default items are explicitly cleared, so
                            // a previous default selection is undone on refresh.
                            mInfo.setIsdefault(false);
                            mInfo.setIsselect(false);
                        }

                        //2 判断当前资源是否下载完成
                        if (mInfo.getDataUrl() != null) {
                            // Already-downloaded items skip the DownloadDb lookup. A hit both sets
                            // the path and unlocks the item.
                            if (!mInfo.isDownloaded()) {
                                DownloadInfo mDownloadInfo = DownloadDb.get().getDownloaded(mInfo.getDataId());
                                if (mDownloadInfo != null) {
                                    if (LogE.isLog)
                                        LogE.e("trace", "有下载完成的： " + mDownloadInfo.getPath());
                                    mInfo.setPath(mDownloadInfo.getPath());
                                    mInfo.setUnLock(true);
                                }
                            }
                        } else {
                            mInfo.setIconid(Utils.getIconId(mInfo.getName()));
                            mInfo.setName(Utils.getName(mInfo.getName()));
                        }

                        //3 查询本地动画状态
                        ActionInfo mActionInfo = ActionDb.get().queryActionData(mInfo.getDataId());
                        if (mActionInfo != null) {
                            //本地有点赞记录但已取消点赞，则从列表移除
                            if (mActionInfo.getLike_counts() != 0 && !mActionInfo.isLike()) {
                                Iterator<HomeInfo> it = mList.iterator();
                                while (it.hasNext()) {
                                    HomeInfo x = it.next();
                                    // Removal is by reference, so a different HomeInfo object with
                                    // the same data id stays.
                                    if (x == mInfo) it.remove();
                                }
                                // Steps back because the next item has shifted into index i. With
                                // [A, B, C] and B removed at i = 1, the list becomes [A, C]; i
                                // drops to 0, and the loop's i++ then visits C at 1.
                                i--;
                            } else {
                                mInfo.setIslike(mActionInfo.isLike());
                                if (mActionInfo.getLike_counts() != 0)
                                    mInfo.setLike_count(mActionInfo.getLike_counts());

                                //4 判断举报状态
                                if (mActionInfo.isReport()) {
                                    long reportTime = System.currentTimeMillis() - mActionInfo.getReportTime();
                                    if (reportTime > 24 * 60 * 60 * 1000) {
                                        mInfo.setIsreport(false);
                                    } else {
                                        mInfo.setIsreport(true);
                                    }
                                }
                                if (LogE.isLog)
                                    LogE.e("trace", "actionInfo：" + mActionInfo.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the copy, which may be only partly processed if an exception stopped the
            // loop.
            return mList;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                // isHaveMore is always false for a refresh, and this task never calls
                // httpListResult.
                callBack.success(list, false);
            }
        }
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so page loads and refreshes may overlap instead of queuing
     * serially. Each call gets a fresh task and a fresh list.
     */
    public static void userActionData(int page, String sortType, String user_id, CallBack callBack) {
        new UserActionTask(page, sortType, user_id, callBack)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void refreshHomeData(ArrayList<HomeInfo> list,CallBack callBack) {
        new RefreshHomeTask(list,callBack)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
