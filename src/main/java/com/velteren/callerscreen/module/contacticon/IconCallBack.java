package com.velteren.callerscreen.module.contacticon;

/**
 * Delivers an int icon id. There is no failure method.
 */
public interface IconCallBack {
    public  void onSuccess(int iconid);
}
