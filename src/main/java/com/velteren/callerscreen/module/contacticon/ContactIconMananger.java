package com.velteren.callerscreen.module.contacticon;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.velteren.callerscreen.FlashApplication;

import java.io.InputStream;

public class ContactIconMananger {

    /**
     * Looks the number up in the contacts and hands the matching contact's id to the callback on
     * the main thread; the photo can then be loaded from the contact's URI. Nothing is called
     * when no contact matches or the query fails, for example without contacts permission.
     */
    public static void loadContactId(String number, IconCallBack callBack) {
        new ContactIdTask(callBack, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    /**
     * Like loadContactId, but hands over the matching contact's photo, or null when it has none.
     */
    public static void loadContactIcon(String number, IconCallBack callBack) {
        new ContactIdTask(callBack, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, number);
    }

    private static class ContactIdTask extends AsyncTask<String, Void, Object[]> {
        private final IconCallBack callBack;
        private final boolean photo;

        ContactIdTask(IconCallBack callBack, boolean photo) {
            this.callBack = callBack;
            this.photo = photo;
        }

        @Override
        protected Object[] doInBackground(String... params) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(params[0]));
            try (Cursor cursor = FlashApplication.getInstance().getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(0);
                    if (!photo) {
                        return new Object[]{id};
                    }
                    try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(FlashApplication.getInstance().getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id))) {
                        return new Object[]{in == null ? null : BitmapFactory.decodeStream(in)};
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object[] found) {
            if (found == null || callBack == null) {
                return;
            }
            if (photo) {
                callBack.onSuccess((Bitmap) found[0]);
            } else {
                callBack.onSuccess((int) (Integer) found[0]);
            }
        }
    }
}
