/*
 * Logging helpers at error level. init records whether the app is built debuggable; e and logE
 * write unconditionally.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogE {

    public static boolean isLog;

    public static void e(String tag, String msg) {
            Log.e(tag, msg);
    }

    public static void init(Context context) {
        isLog = isApkDebugable(context);
    }

    private static boolean isApkDebugable(Context context) {
        try {
            // The FLAG_DEBUGGABLE bit is set when the manifest marks the app debuggable. Any
            // failure is treated as not debuggable.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void logE(String tag, String msg) {
        // Long messages are split into 2048-character chunks. For example, 5000 characters log as
        // 2048, 2048 and 904.
        if (msg.length() < 2048 || msg.length() == 2048) {
            Log.e(tag, msg);
        } else {
            // 日志过长时分段输出
            while (msg.length() > 2048) {
                String s = msg.substring(0, 2048);
                msg = msg.substring(2048);
                Log.e(tag, s);
            }
            Log.e(tag, msg);
        }
    }
}
