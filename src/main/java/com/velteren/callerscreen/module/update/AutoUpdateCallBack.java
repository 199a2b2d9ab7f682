/*
 * Notified by UpdateManager.autoCheckUpdate when an update should be offered to the user.
 */
package com.velteren.callerscreen.module.update;

public interface AutoUpdateCallBack {
    /**
     * @param isForceUpdate 是否强制升级
     */
    void onUpdate(String url, boolean isForceUpdate);
}
