/*
 * Receives a looked-up contact name in iconid, or onFailure when none is found.
 */
package com.velteren.callerscreen.module.contacticon;

public interface NameCallBack {
    public  void onSuccess(String iconid);
    public  void onFailure();
}
