/*
 * Shows the guidelines dialog. onCreate inflates the layout, mirrors it right-to-left for Arabic,
 * applies one Roboto typeface and makes links in the contents text clickable. The agree button
 * stores false for the show-guidelines preference and closes the dialog. onTouchEvent consumes
 * every touch, so taps outside the dialog area are only logged. The back key is logged and then
 * passed on to the default handling.
 */
package com.velteren.callerscreen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.material.button.MaterialButton;

/**
 * description： 准则说明弹窗
 */
public class DialogGuidelines extends Dialog implements View.OnClickListener {

    private Context context;
    private MaterialButton mMbtIAgree;
    private TextView mTvGuidelinesContents;
    private LinearLayout mLlDialog;

    /**
     * The context is kept for the Arabic check and for reading resources in onCreate.
     */
    public DialogGuidelines(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.mbt_i_agree) {
            AppPreferences.setShowGuidelines(false);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guidelines);
        // getWindow may return null, so the right-to-left direction is applied only when a window
        // exists.
        if (Utils.isArabic(context) && getWindow() != null) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        ((TextView) findViewById(R.id.tv_title)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_contents)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_guidelines_title)).setTypeface(typeface);
        mTvGuidelinesContents = findViewById(R.id.tv_guidelines_contents);
        mTvGuidelinesContents.setTypeface(typeface);
        mLlDialog = findViewById(R.id.ll_dialog);
        mMbtIAgree = findViewById(R.id.mbt_i_agree);
        mMbtIAgree.setOnClickListener(this);
        mMbtIAgree.setTypeface(typeface);
        //超链接自动点击事件的响应
        mTvGuidelinesContents.setMovementMethod(LinkMovementMethod.getInstance());
        //TextView去掉超链接下划线
        Utils.stripUnderlines(mTvGuidelinesContents);
        // A transparent highlight keeps tapped links from showing a colored selection background.
        mTvGuidelinesContents.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (LogE.isLog) {
                    LogE.e("dev", "KEYCODE_BACK");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    //点击边缘不消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles touches that reach the dialog itself. An ACTION_DOWN inside mLlDialog's bounds,
        // widened by 10 pixels on each side and 20 below, is ignored; a press farther out is
        // logged as an outside tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //区域判断，超出对话框范围的按下视为外部点击
                if (event.getX() >= -10 && event.getY() >= -10 && event.getX() < mLlDialog.getWidth() + 10 && event.getY() < mLlDialog.getHeight() + 20) {

                } else {
                    if (LogE.isLog) {
                        LogE.e("dev", "ACTION_OUTSIDE");
                    }
                }
                // Returning true below consumes every touch, so the default Dialog behaviour of
                // cancelling on an outside touch never runs.
                break;
        }
        //onTouchEvent亦可以处理用户点击其他地方的操作事件
        return true;
    }
}
