/*
 * Looks up a contact's display name for a phone number, and checks whether a number string matches
 * one of a fixed set of values.
 */
package com.velteren.callerscreen.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class CallLogUtils {

    @Nullable
    public static String getContactName(Context context, String phoneNumber) {
        // Without contacts permission this returns "" rather than null, so callers can tell a
        // missing permission (empty) from a failed lookup (null).
        if (PermissionUtil.checkSelfPermissionContacts(context)) {
            if (TextUtils.isEmpty(phoneNumber)) {
                return null;
            }
            String name = null;
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };
            Cursor cursor = null;
            try {
                // Column index 1 read below is DISPLAY_NAME, because of the projection order.
                cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phoneNumber)), projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back to the legacy contacts provider
                try {
                    // Reached only when the first query throws, not when it returns no rows. It
                    // reuses the same projection.
                    cursor = contentResolver.query(Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL,
                            Uri.encode(phoneNumber)), projection, null, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Returns null when no row matched.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                name = cursor.getString(1);
            }
            if (cursor != null) {
                cursor.close();
            }
            return name;
        } else {
            return "";
        }
    }

    public static boolean isUnkonwnNumber(String num) {
        // This is an exact string comparison, so a null input gives false.
        return "".equals(num) || "-1".equals(num) || "-2".equals(num) || "-3".equals(num) || "0".equals(num) || "1".equals(num) || "2".equals(num);
    }

}
