package com.velteren.callerscreen.utils;

import android.graphics.Typeface;

/**
 * Shared typefaces from the system Roboto family, created once.
 */
public class TypeFaceUtil {
    private static Typeface sRobotoRegular;
    private static Typeface sMedium;

    public static Typeface getRobotoRegular() {
        if (sRobotoRegular == null) {
            sRobotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return sRobotoRegular;
    }

    public static Typeface getMedium() {
        if (sMedium == null) {
            sMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return sMedium;
    }
}
