package com.velteren.callerscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear button at its end. The button shows only while the field is focused and
 * not empty; tapping it empties the field.
 */
public class DeletableEditText extends AppCompatEditText {
    private Drawable mClearDrawable;

    public DeletableEditText(Context context) {
        super(context);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final float d = getResources().getDisplayMetrics().density;
        ShapeDrawable clear = new ShapeDrawable(new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                float r = getWidth() / 2f;
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x66FFFFFF);
                canvas.drawCircle(r, r, r, paint);
                paint.setColor(0xFF333333);
                paint.setStrokeWidth(1.5f * d);
                float a = r * 0.45f;
                canvas.drawLine(r - a, r - a, r + a, r + a, paint);
                canvas.drawLine(r + a, r - a, r - a, r + a, paint);
            }
        });
        int size = (int) (18 * d);
        clear.setIntrinsicWidth(size);
        clear.setIntrinsicHeight(size);
        mClearDrawable = clear;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] ds = getCompoundDrawablesRelative();
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        if ((ds[2] == mClearDrawable) != show) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(ds[0], ds[1], show ? mClearDrawable : null, ds[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] == mClearDrawable) {
            int zone = mClearDrawable.getIntrinsicWidth() + getCompoundDrawablePadding();
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            if (rtl ? x < getPaddingLeft() + zone : x > getWidth() - getPaddingRight() - zone) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
