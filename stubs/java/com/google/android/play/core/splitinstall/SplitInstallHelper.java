// Stand-in for Play Core's SplitInstallHelper: native libraries load from the app's own library
// path, and fail the same way when missing.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallHelper {
    private SplitInstallHelper() {
    }

    public static void loadLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }
}
