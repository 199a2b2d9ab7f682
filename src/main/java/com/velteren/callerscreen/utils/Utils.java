package com.velteren.callerscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.service.NLService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * App-wide static helpers: device and version facts, language, links, call control and small
 * string conversions.
 */
public class Utils {
    /**
     * Number of the current incoming call, set by the call screening service where the phone
     * state broadcast does not carry it.
     */
    public static String incomingNumber;
    // Set when the user picks another language in the settings screen.
    public static boolean isChangeLanguage;
    public static boolean isChange;

    // Languages the app ships strings for; anything else falls back to "en".
    private static final List<String> LANGUAGES = Arrays.asList("en", "ar", "hi", "bn", "in", "ur",
            "ru", "tr", "ro", "pt", "fr", "am", "es", "ms", "jv", "su", "tl", "my", "fa", "th", "it",
            "pl", "vi", "uz", "ta", "te", "mr", "kn", "de", "sw");

    public static boolean checkNetworkConnection(Context context) {
        return CheckNet.isNetworkAvailable(context);
    }

    /**
     * Device id sent with every request. Computed once and then kept in the preferences.
     */
    public static String getUID(Context context) {
        String uid = AppPreferences.GetCurrentUuid();
        if (TextUtils.isEmpty(uid)) {
            uid = DeviceIdUtil.getZtId(context);
            AppPreferences.SetCurrentUuid(uid);
        }
        return uid;
    }

    /**
     * Server time in seconds: local seconds minus the offset saved by GetServerTime.
     */
    public static String getStamp(Context context) {
        return String.valueOf(System.currentTimeMillis() / 1000 - GetServerTime.getMidTime(context));
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The package name, which is also the FileProvider authority.
     */
    public static String getPackageNameString(Context context) {
        return context.getPackageName();
    }

    public static String getLocalCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkCountryIso().toUpperCase(Locale.US);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Devices that take the call screening role (Android 10 and up) instead of notification
     * access.
     */
    public static boolean isSpecialDevices() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSupportLED() {
        return FlashApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * True for the right-to-left languages the app offers (Arabic, Persian, Urdu), read from the
     * stored language.
     */
    public static boolean isArabic(Context context) {
        String language = AppPreferences.getSwitchLanguage();
        return "ar".equals(language) || "fa".equals(language) || "ur".equals(language);
    }

    public static void switchLanguage(Context context, String language) {
        if (language == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(language));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The system language when the app offers it, else "en". Indonesian is reported as "in".
     */
    public static String whatLanguage() {
        String language = Locale.getDefault().getLanguage();
        if ("id".equals(language)) {
            language = "in";
        }
        return LANGUAGES.contains(language) ? language : "en";
    }

    /**
     * First run of this install: no update has been installed over it yet.
     */
    public static boolean getIsFirst(Context context) {
        try {
            PackageInfo info = getPackageInfo(context);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True until a version name has been stored with AppPreferences.setNewVersion.
     */
    public static boolean getIsFirstNew() {
        return TextUtils.isEmpty(AppPreferences.getLastVersion());
    }

    public static void jumpBrowser(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the store page of the package, or the web page when no store app handles it.
     */
    public static void showMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            jumpBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * The "id" parameter of a store link, e.g. ".../details?id=a.b&hl=en" gives "a.b".
     */
    public static String getUpdataPackageName(String url) {
        try {
            String id = Uri.parse(url).getQueryParameter("id");
            if (id != null) {
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FlashApplication.getInstance().getPackageName();
    }

    /**
     * Device facts appended to feedback mails.
     */
    public static String getUserContent() {
        Context context = FlashApplication.getInstance();
        return "\n\n\n------\nApp version: " + getVersionName(context)
                + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
                + "\nLanguage: " + AppPreferences.getSwitchLanguage()
                + "\nCountry: " + getLocalCountry();
    }

    public static int getPendingIntentFlags() {
        return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Short count text: 999 stays "999", 1250 gives "1.2K", 3400000 gives "3.4M".
     */
    public static String judgeCounts(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        String unit = count < 1000000 ? "K" : "M";
        float value = count < 1000000 ? count / 1000f : count / 1000000f;
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + unit;
    }

    public static int stringToInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Removes the characters that are not allowed in file names.
     */
    public static String filenameFilter(String name) {
        return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|]", "");
    }

    /**
     * The file name without its extension, e.g. "a.b.mp4" gives "a.b".
     */
    public static String getFileNameNoEx(String filename) {
        if (filename != null) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Keeps the links of the text clickable but draws them without underline.
     */
    public static void stripUnderlines(TextView textView) {
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            s.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, end, 0);
        }
        textView.setText(s);
    }

    public static void setTextMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.setSelected(true);
    }

    /**
     * Icon of a built-in animation: drawable "bg_" + lower-case name, e.g. "Marquee" gives
     * bg_marquee. 0 when there is none.
     */
    public static int getIconId(String name) {
        if (name == null) {
            return 0;
        }
        Context context = FlashApplication.getInstance();
        return context.getResources().getIdentifier("bg_" + name.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /**
     * Display name of a built-in animation: the string resource named by the lower-case name,
     * else the name itself.
     */
    public static String getName(String name) {
        if (name == null) {
            return null;
        }
        Context context = FlashApplication.getInstance();
        int id = context.getResources().getIdentifier(name.toLowerCase(Locale.US), "string", context.getPackageName());
        return id == 0 ? name : context.getString(id);
    }

    /**
     * Frames of the marquee animation: drawables marquee_1, marquee_2 ... up to the first missing
     * one.
     */
    public static int[] getMarqueeRes(Context context) {
        List<Integer> ids = new ArrayList<>();
        int id;
        while ((id = context.getResources().getIdentifier("marquee_" + (ids.size() + 1), "drawable", context.getPackageName())) != 0) {
            ids.add(id);
        }
        int[] res = new int[ids.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = ids.get(i);
        }
        return res;
    }

    /**
     * Old way to hang up: ITelephony.endCall through reflection. Once it works, it is kept as the
     * preferred way.
     */
    public static void endCall(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(tm);
            telephony.getClass().getMethod("endCall").invoke(telephony);
            AppPreferences.setOldCallEndUsable(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hangs up through the telecom media session reached with notification access: a long press
     * of the headset button rejects a ringing call or ends the current one. On failure the old way
     * is tried.
     */
    public static void endCallNot(Context context) {
        try {
            MediaSessionManager m = (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> controllers = m.getActiveSessions(new ComponentName(context, NLService.class));
            for (MediaController c : controllers) {
                if ("com.android.server.telecom".equals(c.getPackageName())) {
                    long now = SystemClock.uptimeMillis();
                    c.dispatchMediaButtonEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
                    c.dispatchMediaButtonEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 0));
                    AppPreferences.setUseNewCallEnd(true);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppPreferences.setNewCallEndFailed(true);
        endCall(context);
    }

    /**
     * Calls the number directly with the call permission, else opens the dialer with it.
     */
    public static void callPhone(Activity activity, String phone) {
        try {
            boolean canCall = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
            Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String formatNumber(String number) {
        return CallUtils.formatNumber(number);
    }

    /**
     * Monochrome small notification icons are used from Lollipop on.
     */
    public static boolean hasSmallIcon(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Index letter from the contacts provider sort key: its first character upper-cased when it
     * is A-Z, else null.
     */
    public static String getSortLetterBySortKey(String sortKey) {
        if (TextUtils.isEmpty(sortKey)) {
            return null;
        }
        String letter = sortKey.substring(0, 1).toUpperCase(Locale.US);
        return letter.matches("[A-Z]") ? letter : null;
    }

    /**
     * Index letter from the name: its first character upper-cased when it is A-Z, else "#".
     */
    public static String getSortLetter(String name) {
        String letter = getSortLetterBySortKey(name);
        return letter == null ? "#" : letter;
    }

    /**
     * The Latin words of a sort key joined in upper case, e.g. "ZHANG 张 SAN 三" gives "ZHANGSAN".
     */
    public static String parseSortKey(String sortKey) {
        StringBuilder token = new StringBuilder();
        if (sortKey != null) {
            for (String word : sortKey.split(" ")) {
                if (word.matches("[A-Za-z]+")) {
                    token.append(word.toUpperCase(Locale.US));
                }
            }
        }
        return token.toString();
    }
}
