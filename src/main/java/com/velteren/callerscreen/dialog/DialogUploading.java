/*
 * Shows a simple uploading notice built in onCreate. onCreate inflates the layout, mirrors it
 * right to left for Arabic and sets the regular typeface on its single text view. dismiss catches
 * and prints any exception from Dialog.dismiss, so callers can close it in any state without a
 * crash. Back presses are logged and then passed to Dialog as usual.
 */
package com.velteren.callerscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

public class DialogUploading extends Dialog {
    private Context context;

    public DialogUploading(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    public void dismiss() {
        try {
            // Any exception here, for example from a window that no longer exists, is printed and
            // swallowed.
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_uploading);

        if (Utils.isArabic(context)) {
            if (getWindow() != null) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        Typeface mTypeface = TypeFaceUtil.getRobotoRegular();

        TextView tv_uploading = (TextView) findViewById(R.id.tv_uploading);
        tv_uploading.setTypeface(mTypeface);


    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        try {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (LogE.isLog) LogE.e("devlog", "KEYCODE_BACK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The key always reaches Dialog's default handling, so back still cancels the dialog if it
        // is cancelable.
        return super.onKeyDown(keyCode, event);
    }
}
