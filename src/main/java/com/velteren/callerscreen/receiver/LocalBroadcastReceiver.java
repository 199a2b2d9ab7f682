/*
 * Forwards every broadcast it receives to one replaceable onCallListener, which can be set through
 * the constructor or setListener.
 */
package com.velteren.callerscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalBroadcastReceiver extends BroadcastReceiver {
    onCallListener listener;
    public LocalBroadcastReceiver(onCallListener listener) {
        this.listener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, as after the no-argument constructor, received broadcasts are dropped.
        if (null != listener) {
            listener.OnBroadcastReceived(intent);
        }
    }

    public void setListener(onCallListener listener) {
        this.listener = listener;
    }

    public LocalBroadcastReceiver() {}

    public interface onCallListener {
        void OnBroadcastReceived(Intent intent);
    }

}
