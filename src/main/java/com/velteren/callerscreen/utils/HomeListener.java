/*
 * Detects Home and recent-apps presses by listening for the system ACTION_CLOSE_SYSTEM_DIALOGS
 * broadcast and reading its "reason" extra. "homekey" calls onHomePressed and "recentapps" calls
 * onHomeLongPressed; any other reason, including "globalactions", is ignored. Calls must come in
 * this order: setOnHomePressedListener creates the receiver, startWatch registers it on the stored
 * context, and stopWatch unregisters it.
 */
package com.velteren.callerscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class HomeListener {
    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private InnerRecevier mRecevier;

    /**
     * 回调接口
     */
    public interface OnHomePressedListener {
        public void onHomePressed();

        public void onHomeLongPressed();
    }


    public HomeListener(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        // Each call creates a new receiver, and stopWatch only unregisters the latest one, so stop
        // watching before replacing the listener.
        mListener = listener;
        mRecevier = new InnerRecevier();


    }

    /**
     * 开始监听，注册广播
     */
    public void startWatch() {
        // Until setOnHomePressedListener has been called, startWatch does nothing.
        if (mRecevier != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 a receiver must declare whether it is exported.
                // RECEIVER_NOT_EXPORTED still delivers this system broadcast.
                mContext.registerReceiver(mRecevier, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mRecevier, mFilter);
            }
        }
    }

    /**
     * 停止监听，注销广播
     */
    public void stopWatch() {
        if (mRecevier != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so call this once after each startWatch.
            mContext.unregisterReceiver(mRecevier);
        }
    }

    /**
     * 广播接收者
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            mListener.onHomePressed();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            mListener.onHomeLongPressed();
                        }
                    }
                }
            }
        }
    }
}
