/*
 * Receives exactly one of three outcomes from the background request made by
 * UpdateManager.checkUpdate.
 */
package com.velteren.callerscreen.module.update;

public interface UpdateCallBack {

    void onNoUpdate();

    void onUpdate(String url, boolean isForceUpdate);

    void onFailure();
}
