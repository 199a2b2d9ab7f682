/*
 * Receives the UserInfo given to signIn and whether sign-in succeeded.
 */
package com.velteren.callerscreen.module.user;

import com.velteren.callerscreen.bean.UserInfo;

public interface SignInCallBack {
    void onSuccess(UserInfo userInfo, boolean result);
}
