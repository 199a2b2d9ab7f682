/*
 * Fetches one page of the current user's uploaded items, stores each item's is_safe value in
 * UploadDb, and returns the page as HomeInfo items merged with local state. userUploadStatus
 * starts a UserUploadStatus task on the thread pool. The task reads the user id from
 * AppPreferences, posts the token and device fields, parses the JSON page, then applies
 * ShowAnimationDb, DownloadDb and ActionDb state to every item. Results reach CallBack on the UI
 * thread: httpListResult once after a status-1 page is merged, then success with the same list.
 */
package com.velteren.callerscreen.module.user;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.ActionInfo;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUploadStatusManager {
    /**
     * Same shape as UserActionManager.CallBack but a separate type, so a listener for one cannot
     * be passed where the other is expected.
     */
    public interface CallBack {
        void success(ArrayList<HomeInfo> list, boolean isHaveMore);

        void httpListResult(ArrayList<HomeInfo> httplist);
    }

    private static class UserUploadStatus extends AsyncTask<String, String, ArrayList<HomeInfo>> {
        private CallBack callBack;
        private int page;

        /**
         * Stays true unless a status-1 response supplies next_page, so a failed request still
         * reports more pages.
         */
        private boolean isHaveMore = true;
        private ArrayList<HomeInfo> httpsList = new ArrayList<HomeInfo>();
        private String token = "";
        /**
         * Filled in doInBackground from AppPreferences, not in the constructor, so the id is the
         * one current when the task runs, not when it was queued.
         */
        private String user_id;

        public UserUploadStatus(int page, CallBack callBack) {
            this.callBack = callBack;
            this.page = page;
        }

        @Override
        protected ArrayList<HomeInfo> doInBackground(String... params) {
            try {
                user_id = AppPreferences.getCurrentUserId();
                UserInfo mUserInfo = UserDb.get().getUserData(user_id);
                // Without a stored UserInfo the token stays empty, and the request is still sent.
                if (mUserInfo != null) token = mUserInfo.getToken();

                boolean isHttpsOk = false;
                Map<String, String> httpparams = new HashMap<String, String>();
                httpparams.put("username", user_id);
                httpparams.put("token", token);
                httpparams.put("uid", Utils.getUID(FlashApplication.getInstance()));
                httpparams.put("version", Utils.getVersionName(FlashApplication.getInstance()));
                httpparams.put("stamp", Utils.getStamp(FlashApplication.getInstance()));
                httpparams.put("page", "" + page);
                if (LogE.isLog) LogE.e("debug", "params: " + httpparams.toString());
                // Request and parse errors are caught here. Items added earlier, and their
                // UploadDb updates, remain.
                try {
                    String request = NetRequest.postSync("https://backend.example/api/v2/u_upload_l.php", httpparams);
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
                            int download_count = Integer.parseInt(data.getString("download_count"));
                            int like_counts = Integer.parseInt(data.getString("favorite_count"));
                            String username = data.getString("nickname");
                            String user_photoid = data.getString("avatar");
                            // is_safe must parse as an int; otherwise the exception stops parsing
                            // at this item.
                            String issafe = data.getString("is_safe");
                            // UploadDb is updated for each item before its HomeInfo is built.
                            // These writes therefore persist even if a later item fails to parse
                            // or the merge throws.
                            UploadDb.get().updateUploadStatus(path, Integer.parseInt(issafe), download_count);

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
                            // The same parsed is_safe value goes to both UploadDb and the item.
                            mHomeInfo.setUploadStatus(Integer.parseInt(issafe));

                            // Only "gif" becomes type 2. Anything else, "mp4" included, becomes 3.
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
                    // Unlike the action list, this merge writes nothing to ActionDb or
                    // RewardedAdDb.
                    for (HomeInfo mHomeInfo : httpsList) {
                        //1  判断是不是默认动画
                        if (ShowAnimationDb.get().isDefalutAnimaton(mHomeInfo)) {
                            mHomeInfo.setIsdefault(true);
                            mHomeInfo.setIsselect(true);
                        }

                        //2 判断当前资源是否下载完成
                        if (mHomeInfo.getDataUrl() != null) {
                            DownloadInfo mDownloadInfo = DownloadDb.get().getDownloaded(mHomeInfo.getDataId());
                            if (mDownloadInfo != null) {
                                if (LogE.isLog)
                                    LogE.e("debug", "有下载完成的： " + mDownloadInfo.getPath());
                                mHomeInfo.setPath(mDownloadInfo.getPath());
                            }
                        } else {
                            mHomeInfo.setIconid(Utils.getIconId(mHomeInfo.getName()));
                            mHomeInfo.setName(Utils.getName(mHomeInfo.getName()));
                        }

                        //3 查询本地动画状态
                        ActionInfo mActionInfo = ActionDb.get().queryActionData(mHomeInfo.getDataId());
                        // The local record overrides isLike. The like count is replaced only when
                        // the stored count is non-zero.
                        if (mActionInfo != null) {
                            mHomeInfo.setIslike(mActionInfo.isLike());
                            if (mActionInfo.getLike_counts() != 0)
                                mHomeInfo.setLike_count(mActionInfo.getLike_counts());
                            //4 判断举报状态
                            if (mActionInfo.isReport() && mActionInfo.isReport()) {
                                // A report holds for 24 hours. For example, 10 hours ago
                                // (36,000,000 ms) gives true, and 30 hours ago (108,000,000 ms)
                                // gives false.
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

                // Progress is posted before the method returns, so httpListResult runs before
                // success, and both get this same list.
                if (isHttpsOk) publishProgress("https");
                if (LogE.isLog) LogE.e("debug", "list: " + httpsList.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned even if an exception cut the merge short.
            return httpsList;
        }

        @Override
        protected void onPostExecute(ArrayList<HomeInfo> list) {
            super.onPostExecute(list);
            if (callBack != null) {
                callBack.success(list, isHaveMore);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (callBack != null) {
                // Hands over the field itself; the values argument is not used.
                callBack.httpListResult(httpsList);
            }
        }
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, so loads for different pages can overlap. Each call builds one
     * fresh task.
     */
    public static void userUploadStatus(int page, CallBack callBack) {
        new UserUploadStatus(page, callBack)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
