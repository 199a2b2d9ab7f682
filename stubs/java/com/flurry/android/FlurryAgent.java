// Stand-in for Flurry's analytics SDK (FlurryAgent): events are only logged locally.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void logEvent(String eventId) {
        Log.d("FlurryAgent", "event " + eventId);
    }
}
