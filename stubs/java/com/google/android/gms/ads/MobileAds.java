// Stand-in for Google's AdMob SDK entry point: no ad network, so every load ends in "no fill"
// unless a test turns fill on with setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class MobileAds {
    private static volatile boolean testFill;

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    /**
     * Test hook: with true, loads started afterwards succeed and shown ads run their callbacks.
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    /**
     * Stand-in plumbing: reports on the main Looper how a load started now ends.
     */
    public static void finishLoad(Runnable filled, Consumer<LoadAdError> unfilled) {
        boolean fill = testFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                filled.run();
            } else {
                unfilled.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    /**
     * Stand-in plumbing: plays a full-screen ad on the main Looper: shown, impression, the
     * reward if any, dismissed.
     */
    public static void present(FullScreenContentCallback callback, Runnable reward) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
