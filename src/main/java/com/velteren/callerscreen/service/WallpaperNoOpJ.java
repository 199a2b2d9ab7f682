/*
 * Offers a single static method whose empty body has no effect.
 */
package com.velteren.callerscreen.service;

public abstract class WallpaperNoOpJ {

    /** Does nothing. */
    public static void noOp() {}

}
