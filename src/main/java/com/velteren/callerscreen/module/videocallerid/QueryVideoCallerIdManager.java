/*
 * Sends a list of phone numbers to the server to learn which ones have a video caller ID, saves
 * new or changed entries in the local database, and returns those entries to the caller.
 * queryVideoCallerId starts a QueryTask on the thread pool. doInBackground encodes the numbers as
 * a JSON array with HappyBase64, parses each returned record into a ContactsVideoCallerIdInfo, and
 * compares its data URL with the stored one before saving. onPostExecute passes the list of
 * entries saved in this run, empty on failure, to CallBack.success on the main thread.
 */
package com.velteren.callerscreen.module.videocallerid;

import android.os.AsyncTask;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.bean.ContactsVideoCallerIdInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.HappyBase64;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVideoCallerIdManager {

    public static void queryVideoCallerId(List<String> mTelNumberList, CallBack callBack) {
        QueryTask queryTask = new QueryTask(mTelNumberList, callBack);
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class QueryTask extends AsyncTask<String, String, ArrayList<ContactsVideoCallerIdInfo>> {
        private CallBack callBack;
        private List<String> mTelNumberList = new ArrayList<>();
        /**
         * Collects only the entries saved during this run. It is returned even when the request
         * fails, so callers get an empty list rather than null.
         */
        private ArrayList<ContactsVideoCallerIdInfo> callerIdVideoInfos = new ArrayList<>();
        private String token = "";

        QueryTask(List<String> telNumberList, CallBack callBack) {
            this.callBack = callBack;
            this.mTelNumberList = telNumberList;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected ArrayList<ContactsVideoCallerIdInfo> doInBackground(String... strings) {

            try {
                FlashApplication application = FlashApplication.getInstance();
                HashMap<String, String> params = new HashMap<>();
                String country_code = SingletonHelper.getCurrentCode().getCountry_code();
                params.put("cc", country_code);
                params.put("language", AppPreferences.getSwitchLanguage());
                params.put("uid", Utils.getUID(application));
                params.put("version", Utils.getVersionName(application));
                params.put("stamp", Utils.getStamp(application));
                // Example: the numbers 445550100 and 445550101 become the JSON text
                // ["445550100","445550101"] before encoding.
                JSONArray jsonArray = new JSONArray(mTelNumberList);
                String tel_number_list = jsonArray.toString();
                // Only the HappyBase64-encoded form of the list is sent; the plain JSON appears
                // only in the debug log.
                params.put("tel_number_list", HappyBase64.happy_base64_encode(tel_number_list));
                if (LogE.isLog) {
                    LogE.e("searchList", "tel_number_list: " + tel_number_list);
                    LogE.e("searchList", "params: " + params.toString());
                }

                try {
                    String request = NetRequest.postSync("https://api.server.example/api/v2/per_sou_lis.php", params);
                    if (LogE.isLog) {
                        LogE.e("searchList", "request: " + request);
                    }
                    if (request != null && !"".equals(request)) {
                        JSONObject jsonObject = new JSONObject(request);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONArray jsonArray1 = jsonObject.getJSONArray("data");
                            if (jsonArray1 != null && jsonArray1.length() > 0) {
                                // A record missing any of the six keys makes getString throw,
                                // which ends the loop. Records already saved stay saved and stay
                                // in the returned list.
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                    String data_id = jsonObject1.getString("id");//视频ID
                                    String tel_number = jsonObject1.getString("tel_number");//当前的号码
                                    String is_show = jsonObject1.getString("is_show");//是否显示视频封面
                                    String is_ban = jsonObject1.getString("is_ban");//是否被封号
                                    String last_time = jsonObject1.getString("last_time");//更新时间(s)
                                    String data_url = jsonObject1.getString("data_url");//资源地址
                                    ContactsVideoCallerIdInfo videoCallerIdInfo = new ContactsVideoCallerIdInfo();
                                    videoCallerIdInfo.setData_id(data_id);
                                    // replaceFirst removes the first occurrence of the country
                                    // code, wherever it falls in the number. With code 44,
                                    // 445550100 becomes 5550100.
                                    videoCallerIdInfo.setTel_number(tel_number.replaceFirst(country_code, ""));
                                    videoCallerIdInfo.setIs_show(is_show);
                                    videoCallerIdInfo.setIs_ban(is_ban);
                                    // The server value is in seconds and is stored in
                                    // milliseconds, so 90 becomes 90000. A non-numeric value
                                    // throws and ends the loop.
                                    videoCallerIdInfo.setLast_time(Long.parseLong(last_time) * 1000);
                                    videoCallerIdInfo.setData_url(data_url);
                                    if (LogE.isLog)
                                        LogE.e("searchList", "callerIdVideoInfo: " + videoCallerIdInfo.toString());
                                    // The lookup uses the same stripped number as the record being
                                    // saved, so the comparison and the save share one key.
                                    HomeInfo homeInfo = ContactsVideoCallerIdDb.get().queryVideoCallerIdData(tel_number.replaceFirst(country_code, ""));
                                    // The entry is saved and returned when no local entry exists,
                                    // when the local entry has no path yet, or when its URL
                                    // differs from the server's. An unchanged entry that already
                                    // has a path is neither saved nor returned.
                                    if (homeInfo == null || homeInfo.getPath() == null || !homeInfo.getDataUrl().equals(videoCallerIdInfo.getData_url())) { //如果本地不存在视频或本地地址与服务器地址不一样


                                        ContactsVideoCallerIdDb.get().saveVideoCallerIdData(videoCallerIdInfo);//保存到本地
                                        callerIdVideoInfos.add(videoCallerIdInfo);

                                    }
                                }
                            }
                        } else if (status == -20) {
                            //-20：非法时间
                            GetServerTime.getServerTime(application);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (LogE.isLog)
                        LogE.e("searchList", "Exception: " + e.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return callerIdVideoInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactsVideoCallerIdInfo> aBoolean) {
            super.onPostExecute(aBoolean);
            if (callBack != null) {
                callBack.success(aBoolean);
            }
        }

    }

    public interface CallBack {
        void success(ArrayList<ContactsVideoCallerIdInfo> contactsVideoCallerIdInfos);
    }
}
