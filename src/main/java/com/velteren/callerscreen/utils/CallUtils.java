/*
 * Answers and ends phone calls by whichever route the running API level allows, and looks up a
 * contact's number, the SIM country and a formatted number. acceptRingingCall uses TelecomManager
 * from API 26 when ANSWER_PHONE_CALLS is granted, and otherwise presses a headset hook on the
 * telecom media session reached through the NLService notification listener. endCall branches on
 * API 28 and 24, and on a stored preference, before handing off to Utils. The lookup helpers catch
 * their exceptions and return an empty string or the unchanged input instead of throwing.
 */
package com.velteren.callerscreen.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;

import com.velteren.callerscreen.service.NLService;

import java.util.List;

public class CallUtils {

    /**
     * On API 26 and above, a missing ANSWER_PHONE_CALLS grant leaves the call ringing, with no
     * fall back to the headset-hook route.
     */
    public static void acceptRingingCall(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.acceptRingingCall();
            }
        } else {
            sendHeadsetHookLollipop(context);
        }
    }

    /**
     * Static synchronized, so end requests from different threads run one at a time on the class
     * lock. On API 28 and above, nothing happens without the permission.
     */
    public static synchronized void endCall(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
                telecomManager.endCall();
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            // On API 24 to 27, Utils.endCallNot is used only when the notification listener is
            // enabled and the preference says the old call-end path is not usable. Every other
            // case goes to Utils.endCall.
            if (PermissionUtil.notificationListenerEnable()) {
                if (AppPreferences.getOldCallEndUsable()) {
                    Utils.endCall(context);
                } else {
                    Utils.endCallNot(context);
                }
            } else {
                Utils.endCall(context);
            }
        } else {
            Utils.endCall(context);
        }
    }

    /**
     * Compares each contact's display name with cName exactly and case-sensitively. It returns the
     * first number of the first matching contact that has one. Matching contacts with no number
     * are skipped and the scan goes on. The result is "" if nothing matches or an exception is
     * thrown.
     */
    public static String getContactsNumber(Context context, String cName) {
        String phone = "";
        try {
            Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // A null cursor throws here and lands in the catch, so the method returns "".
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                if(cName.equals(name)) {
                    // The selection is built from the _ID just read from the contacts table, so it
                    // holds only that contact's row id.
                    Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    while (phones.moveToNext()) {
                        phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (LogE.isLog)
                            LogE.e("wbb", "phoneNumber:" + phone);
                        // Both cursors are closed before the early return, because the code after
                        // the outer loop is skipped.
                        phones.close();
                        cur.close();
                        return phone;
                    }
                    phones.close();
                }
            }
            cur.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    public static String getCountryISO(Context context) {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The ISO code comes back uppercased, for example "us" becomes "US". It stays "" when
            // the service call throws.
            country = tm.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return country;
    }

    public static String formatNumber(String fullNumber) {
        try {
            // The region is the part of the current code's iso_code before the first "/", so
            // "US/USA" gives "US". On any exception the input number is returned unformatted.
            fullNumber = PhoneNumberUtils.formatNumber(fullNumber, SingletonHelper.getCurrentCode().getIso_code().split("/")[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullNumber;
    }

    /**
     * getActiveSessions needs an enabled notification listener, which is why the NLService
     * component is passed in. A SecurityException or any other failure is only printed.
     */
    @TargetApi(21) private static void sendHeadsetHookLollipop(Context context) {
        MediaSessionManager m = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (null != m) {
            try {
                List<MediaController> controllers = m.getActiveSessions(new ComponentName(context, NLService.class));
                for (final MediaController c: controllers) {
                    if ("com.android.server.telecom".equals(c.getPackageName())) {
                        // A down event and then an up event make one full press of the headset
                        // hook.
                        c.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                        c.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                        // Stops after the first telecom session so that only one press is sent.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
