// Stand-in for the unknown outside "boom" module's Utils: signature tracking does nothing here.
package com.android.boom;

import android.app.Activity;

public class Utils {

    public static void startSignatureTrack(Activity activity) {
    }
}
