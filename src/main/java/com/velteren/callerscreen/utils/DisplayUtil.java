package com.velteren.callerscreen.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp2pxfloat(context, dp) + 0.5f);
    }

    public static float dp2pxfloat(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Sets the top margin in pixels; views without margin parameters are left as they are.
     */
    public static void setTopMargin(View view, int topMargin) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin;
            view.setLayoutParams(lp);
        }
    }
}
