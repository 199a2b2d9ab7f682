/*
 * Two-way result callback: onSuccess carries a UserInfo, and onFailed carries nothing.
 */
package com.velteren.callerscreen.module.user;

import com.velteren.callerscreen.bean.UserInfo;

public interface VerifyLoginCallBack {
    void onSuccess(UserInfo userInfo);
    void onFailed();
}
