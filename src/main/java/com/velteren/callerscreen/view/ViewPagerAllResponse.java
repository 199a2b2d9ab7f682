package com.velteren.callerscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for narrow pages whose neighbours stay visible at the sides. Children are not
 * clipped, and a tap on a visible neighbour page pages to it. Pages are found by the Integer
 * position their adapter stores as the view tag.
 */
public class ViewPagerAllResponse extends ViewPager {
    private final GestureDetector mTapDetector;

    public ViewPagerAllResponse(Context context) {
        this(context, null);
    }

    public ViewPagerAllResponse(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.getTag() instanceof Integer && x >= child.getLeft() && x < child.getRight()) {
                        int position = (Integer) child.getTag();
                        if (position != getCurrentItem()) {
                            setCurrentItem(position);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mTapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
