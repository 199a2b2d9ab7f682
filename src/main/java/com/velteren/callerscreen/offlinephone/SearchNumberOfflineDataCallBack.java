/*
 * Receives an offline lookup result: location text, or an empty string when nothing was found.
 */
package com.velteren.callerscreen.offlinephone;

public interface SearchNumberOfflineDataCallBack {
    void DataCallBack(String isBlack);
}
