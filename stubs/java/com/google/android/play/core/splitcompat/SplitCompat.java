// Stand-in for Play Core's SplitCompat: this build has no split APKs, so there is nothing to
// add to the context and installing always succeeds.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public final class SplitCompat {
    private SplitCompat() {
    }

    public static boolean install(Context context) {
        return true;
    }

    public static boolean installActivity(Context context) {
        return true;
    }
}
