// Stand-in for the unknown outside "boom" module: initialisation has nothing to set up here.
package com.android.boom;

import android.content.Context;

public class BoomModule {

    public static void init(Context context) {
    }
}
