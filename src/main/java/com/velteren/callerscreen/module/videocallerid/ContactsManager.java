/*
 * Gathers the device's contact phone numbers into a process-wide cached list, each normalised to
 * the current country code plus the local digits. It also looks up the stored video caller ID
 * entry for one number. getLoadContact answers from the static cache when that cache is non-empty,
 * and otherwise starts LoadContactTask, which fills the cache on a worker thread and reports
 * through LoadContantCallBack on the main thread. searchVideoCallerIdInfo runs a database query in
 * the background and hands its result, possibly null, to DbCallBack.onResult.
 */
package com.velteren.callerscreen.module.videocallerid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.SingletonHelper;

import java.util.ArrayList;

public class ContactsManager {

    /**
     * Shared by all callers and replaced whole on each successful load. It is volatile so that a
     * list assigned on a worker thread is seen by later calls from the main thread. An empty list
     * counts as no cache, so the next call loads again.
     */
    private static volatile ArrayList<String> mAllList;

    public static void getLoadContact(Context context, LoadContantCallBack callBack) {
        if (mAllList != null && mAllList.size() > 0) {
            if (LogE.isLog)
                LogE.e("debug", "mAllList");
            // Called synchronously on the caller's thread, unlike the task path, which calls back
            // later from onPostExecute.
            callBack.onResult(mAllList);
        } else {
            if (LogE.isLog)
                LogE.e("debug", "LoadContactTask");
            // If starting the task throws, the exception is only printed and the callback is never
            // invoked.
            try {
                LoadContactTask loadContactTask = new LoadContactTask(context, callBack);
                loadContactTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void searchVideoCallerIdInfo(String mTelNumber, DbCallBack callBack) {
        SearchVideoCallerIdInfoTask searchTask = new SearchVideoCallerIdInfoTask(mTelNumber, callBack);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public static class LoadContactTask extends AsyncTask<String, Void, String> {
        private LoadContantCallBack callBack;
        private Context context;

        LoadContactTask(Context context, LoadContantCallBack callBack) {
            this.context = context;
            this.callBack = callBack;
        }


        @Override
        protected String doInBackground(String... strings) {
            try {
                // Without contacts permission nothing is queried, and the method falls through to
                // return null, which leads to onError.
                if (PermissionUtil.checkSelfPermissionContacts(context)) {
                    ContentResolver resolver = context.getContentResolver();
                    // 获取手机联系人
                    Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//联系人名字
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,//联系人电话
                                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,//排序键
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,//联系人ID
                                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,//头像ID
                                    ContactsContract.CommonDataKinds.Phone.STARRED,//星论和非星论
                                    ContactsContract.CommonDataKinds.Phone.TYPE//号码类型
                            }, null, null,
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");

                    //判断是否有号码
                    if (phoneCursor != null) {
                        // No rows means no numbers to report. Returning null makes onPostExecute
                        // call onError and leaves the cache unchanged.
                        if (phoneCursor.getCount() == 0) {
                            phoneCursor.close();
                            return null;
                        }
                    } else {
                        return null;
                    }
                    //获取到 指定字段的 列索引
                    int phonNumberIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int sortKeyIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                    if (phoneCursor.getCount() > 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        while (phoneCursor.moveToNext()) {
                            // 得到手机号码
                            String phoneNumber = phoneCursor.getString(phonNumberIndex);
                            // Rows without a number are skipped rather than stored as a bare
                            // country code.
                            if (TextUtils.isEmpty(phoneNumber)) continue;
                            // Drops all but digits (spaces, dashes, plus signs, parentheses) so the
                            // prefix check below sees bare digits.
                            phoneNumber = phoneNumber.replaceAll("\\D", "");
                            // Worked example with country code 44: "+44 555 0100" becomes
                            // 445550100, the prefix is cut to 5550100, and the entry is stored as
                            // 445550100. "(020) 555-0100" becomes 0205550100, which keeps no
                            // prefix and is stored as 440205550100.
                            String country_code = SingletonHelper.getCurrentCode().getCountry_code();
                            if (LogE.isLog)
                                LogE.e("searchList", "phoneNumber:" + phoneNumber);
                            // A local number that happens to begin with the code's digits is
                            // trimmed too. With code 1, 15550100 becomes 5550100, and the code is
                            // prefixed again below, so the stored entry is 15550100 again.
                            if (phoneNumber.startsWith(country_code)) {
                                phoneNumber = phoneNumber.substring(country_code.length());
                            }
                            // 得到联系人名称
                            String contactName = phoneCursor.getString(nameIndex);
                            // Only numbers with a non-null display name are kept. The same number
                            // on several rows is added once per row.
                            if (contactName != null) {
                                list.add(SingletonHelper.getCurrentCode().getCountry_code() + phoneNumber);
                            }
                        }
                        // The cache is replaced only after the loop, so readers never see a partly
                        // filled list. It can be an empty list when every row was skipped.
                        mAllList = list;
                    }
                    phoneCursor.close();
                    // Any non-null value signals success to onPostExecute, which never reads the
                    // string's contents.
                    return "777";
                }
            } catch (Exception e) {
                if (LogE.isLog)
                    LogE.e("searchList", "Exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                // Passes the static cache itself, the same list instance that later cached calls
                // hand out.
                callBack.onResult(mAllList);
            } else {
                callBack.onError();
            }

        }
    }

    private static class SearchVideoCallerIdInfoTask extends AsyncTask<String, String, HomeInfo> {
        private String mTelNumber;
        private DbCallBack dbCallBack;

        public SearchVideoCallerIdInfoTask(String mTelNumber, DbCallBack callBack) {
            this.dbCallBack = callBack;
            this.mTelNumber = mTelNumber;

        }

        @Override
        protected HomeInfo doInBackground(String... strings) {
            try {
                // Yields null when no entry exists or the query throws.
                return ContactsVideoCallerIdDb.get().queryVideoCallerIdData(mTelNumber);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HomeInfo homeInfo) {
            super.onPostExecute(homeInfo);
            if (dbCallBack != null) {
                // The flag is true in every case, so a caller must check homeInfo for null to know
                // whether a match was found.
                dbCallBack.onResult(true, homeInfo);
            }
        }
    }

}
