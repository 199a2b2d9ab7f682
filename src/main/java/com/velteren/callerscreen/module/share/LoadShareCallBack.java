/*
 * Receives a share app load: either the result list or a failure signal.
 */
package com.velteren.callerscreen.module.share;

import com.velteren.callerscreen.bean.ShareAppInfo;

import java.util.ArrayList;

public interface LoadShareCallBack {
    void onResult(ArrayList<ShareAppInfo> mShareList);
    void onError();
}
