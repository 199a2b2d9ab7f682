// Stand-in for Umeng's analytics SDK (MobclickAgent): events and page sessions are only logged locally.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "pause " + context);
    }
}
