package com.velteren.callerscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Single-line text input. Closing the soft keyboard with back also drops the focus, so the
 * cursor does not keep blinking in a field nobody is typing into.
 */
public class SearchInputView extends AppCompatEditText {

    public SearchInputView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
