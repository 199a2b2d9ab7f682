// Stand-in for Play Core's SplitInstallHelper: the only native libraries splits bring are FFmpegKit's,
// whose work the FFmpegKit stand-in hands to the system's ffmpeg, so a library "loads" once a module
// is installed and fails as a missing library before that.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public final class SplitInstallHelper {
    private SplitInstallHelper() {
    }

    public static void loadLibrary(Context context, String libName) {
        if (SplitInstallManagerFactory.create(context).getInstalledModules().isEmpty()) {
            throw new UnsatisfiedLinkError("no " + libName + " in an installed split");
        }
    }
}
