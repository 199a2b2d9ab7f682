package com.velteren.callerscreen.module.contacticon;

import android.graphics.Bitmap;

/**
 * Delivers an int contact id (loadContactId) or the contact's photo (loadContactIcon); a caller
 * overrides the one it asks for. There is no failure method.
 */
public interface IconCallBack {
    default void onSuccess(int iconid) {}
    default void onSuccess(Bitmap icon) {}
}
