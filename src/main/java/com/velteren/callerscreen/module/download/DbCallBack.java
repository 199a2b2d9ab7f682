/*
 * Receives the outcome of an asynchronous database write together with the record it concerns.
 */
package com.velteren.callerscreen.module.download;

import com.velteren.callerscreen.bean.DownloadInfo;

public interface DbCallBack {
    void onResult(boolean success, DownloadInfo downloadInfo);
}
