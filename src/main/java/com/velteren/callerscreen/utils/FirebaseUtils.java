/*
 * Sends analytics events to Firebase through one shared helper bound to the application context.
 * getInstance creates the helper lazily, and the FirebaseAnalytics client is also fetched only on
 * first use. The static event methods attach device model, manufacturer and OS release to each
 * event.
 */
package com.velteren.callerscreen.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.velteren.callerscreen.FlashApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    private static FirebaseUtils instance;
    private final Context context;
    private FirebaseAnalytics mFireInstance;

    public FirebaseUtils(Context context) {
        this.context = context;
    }

    /**
     * If FirebaseAnalytics.getInstance throws, the error is printed and null is returned; a later
     * call tries again.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {
        if (mFireInstance == null) {
            try {
                mFireInstance = FirebaseAnalytics.getInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return mFireInstance;
    }

    /**
     * Lazily creates the single instance from the application object, so later calls reuse the
     * same analytics client.
     */
    public static FirebaseUtils getInstance() {
        if (instance == null) {
            instance = new FirebaseUtils(FlashApplication.getInstance());
        }
        return instance;
    }

    /**
     * Both logging methods go through the static instance rather than the receiver, so getInstance
     * must have run first.
     */
    public void logEvent(String name) {
        instance.getFirebaseAnalytics().logEvent(name, null);
    }

    public void logEventBundle(String name, Bundle b) {
        instance.getFirebaseAnalytics().logEvent(name, b);
    }

    /**
     * new calling end call success 事件
     */
    public static void newCallEndSuccess(){
        // Every event from these helpers carries the same three device fields.
        Bundle bundle=new Bundle();
        bundle.putString("device", Build.MODEL);
        bundle.putString("manufacturer", Build.MANUFACTURER);
        bundle.putString("osversion", Build.VERSION.RELEASE);
        FirebaseUtils.getInstance().logEventBundle("end_call_not_success",bundle);
    }


    /**
     * new calling end call failed 事件
     */
    public static void newCallEndFailed(){
        Bundle bundle=new Bundle();
        bundle.putString("device", Build.MODEL);
        bundle.putString("manufacturer", Build.MANUFACTURER);
        bundle.putString("osversion", Build.VERSION.RELEASE);
        FirebaseUtils.getInstance().logEventBundle("end_call_not_failed",bundle);
    }

}
