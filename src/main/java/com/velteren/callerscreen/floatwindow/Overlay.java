/*
 * Base for overlays drawn directly into the window manager. Subclasses supply a layout and window
 * parameters to addOverlayView and get back the inflated root view.
 */
package com.velteren.callerscreen.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.velteren.callerscreen.utils.Utils;

public abstract class Overlay {
    protected final Object lock = new Object();
    /**
     * Set true only after addView succeeds. Nothing in this class sets it back to false.
     */
    public boolean isAddView;

    /**
     * Inflates the layout, makes it right-to-left when Utils.isArabic is true, and adds it to the
     * window. Returns null, and leaves isAddView unchanged, if any step throws. A common case is
     * addView failing without overlay permission.
     */
    protected ViewGroup addOverlayView(Context context, int layoutId,
                                       WindowManager.LayoutParams params){
        ViewGroup overlay;
        try {
            // Takes the WindowManager from the application context, so the overlay is not tied to
            // an Activity window.
            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the root's layout attributes are ignored. Its size
            // and position come from params when the view is added.
            overlay = (ViewGroup) layoutInflater.inflate(layoutId, null);

            if (Utils.isArabic(context)){
                overlay.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            windowManager.addView(overlay, params);
            isAddView = true;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return overlay;
    }
}
