/*
 * Holds MyService weakly for bound clients; getService returns null before onBind runs or after
 * the service is collected.
 */
package com.velteren.callerscreen.service;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class MyBinder extends Binder {
    private WeakReference<MyService> weakService;

    public MyService getService() {
        return weakService == null ? null : weakService.get();
    }

    public void onBind(MyService service) {
        weakService = new WeakReference<>(service);
    }
}
