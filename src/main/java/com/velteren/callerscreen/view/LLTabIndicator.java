package com.velteren.callerscreen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab indicator whose tabs share the whole width evenly, for pagers with only a few pages.
 */
public class LLTabIndicator extends LTabIndicator {

    public LLTabIndicator(Context context) {
        this(context, null);
    }

    public LLTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnableExpand(true);
    }
}
