package com.velteren.callerscreen.service;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notification listener. Besides giving the app media-session access, it reads the caller's
 * number from the dialer's incoming-call notification for devices whose phone-state broadcast
 * carries no number. The waiting callback is used once: the next call notification hands it
 * the number found in the notification title or text, or "" when there is none.
 */
public class NLService extends NotificationListenerService {
    private static final Pattern NUMBER = Pattern.compile("\\+?\\d[\\d\\s\\-().]*\\d[\\d\\s\\-().]*\\d");
    private static GetNumberCallBack numberCallBack;

    public interface GetNumberCallBack {
        void onSuccess(String number);
    }

    /**
     * Replaces any callback still waiting.
     */
    public static void setNumberCallBack(GetNumberCallBack callBack) {
        numberCallBack = callBack;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        GetNumberCallBack callBack = numberCallBack;
        if (callBack == null || sbn == null || !isCallNotification(sbn)) {
            return;
        }
        numberCallBack = null;
        Bundle extras = sbn.getNotification().extras;
        String number = "";
        if (extras != null) {
            number = findNumber(extras.getCharSequence(Notification.EXTRA_TITLE));
            if ("".equals(number)) {
                number = findNumber(extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        callBack.onSuccess(number);
    }

    private static boolean isCallNotification(StatusBarNotification sbn) {
        if (Notification.CATEGORY_CALL.equals(sbn.getNotification().category)) {
            return true;
        }
        String pkg = sbn.getPackageName();
        return pkg != null && (pkg.contains("dialer") || pkg.contains("incallui") || pkg.contains("telecom"));
    }

    /**
     * The first run of at least three digits, which may be split by spaces, dashes, dots or
     * brackets, with its separators removed: "Call from +1 (555) 010-9999" gives "+15550109999".
     * Text without such a run, such as a contact name, gives "".
     */
    private static String findNumber(CharSequence text) {
        if (text == null) {
            return "";
        }
        Matcher m = NUMBER.matcher(text);
        return m.find() ? m.group().replaceAll("[^+\\d]", "") : "";
    }
}
