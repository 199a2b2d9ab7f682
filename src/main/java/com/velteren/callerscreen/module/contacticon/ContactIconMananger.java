package com.velteren.callerscreen.module.contacticon;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.velteren.callerscreen.FlashApplication;

public class ContactIconMananger {

    /**
     * Looks the number up in the contacts and hands the matching contact's id to the callback on
     * the main thread; the photo can then be loaded from the contact's URI. Nothing is called
     * when no contact matches or the query fails, for example without contacts permission.
     */
    public static void loadContactId(String number, IconCallBack callBack) {
        new ContactIdTask(callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    private static class ContactIdTask extends AsyncTask<String, Void, Integer> {
        private final IconCallBack callBack;

        ContactIdTask(IconCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(params[0]));
            try (Cursor cursor = FlashApplication.getInstance().getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer contactId) {
            if (contactId != null && callBack != null) {
                callBack.onSuccess(contactId);
            }
        }
    }
}
