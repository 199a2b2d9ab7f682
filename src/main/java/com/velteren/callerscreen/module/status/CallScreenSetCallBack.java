/*
 * Single-method callback that receives the boolean result of an asynchronous call-screen status
 * check.
 */
package com.velteren.callerscreen.module.status;

public interface CallScreenSetCallBack {
    void onResult(boolean isSet);
}
