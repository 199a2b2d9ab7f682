/*
 * AlertDialog that, on a back press, checks the phone permission and shows a toast tip when it is
 * missing; the key is passed to the default handling either way. It also holds a request flag that
 * setNotificationPermision clears once the notification listener is enabled.
 */
package com.velteren.callerscreen.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import androidx.annotation.NonNull;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.PermissionUtil;

public class PermisionDialog extends AlertDialog {
    /**
     * Starts false; setNotificationPermision acts only while it is true.
     */
    private boolean isRequestPermision = false;

    public PermisionDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //监听返回按钮
            if (PermissionUtil.checkPhonePermission(getContext())) {
                return super.onKeyDown(keyCode, event);
            } else {
                Toast.makeText(getContext(), R.string.permission_tip, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    /**
     * Clears the flag only when it is set and PermissionUtil.notificationListenerEnable() returns
     * true; in all other cases it changes nothing.
     */
    public void setNotificationPermision(Activity activity) {
        if (this.isRequestPermision) {
            if (PermissionUtil.notificationListenerEnable()) {
                //通知闪屏已经开启通知权限
                this.isRequestPermision = false;
            }
        }
    }
}
