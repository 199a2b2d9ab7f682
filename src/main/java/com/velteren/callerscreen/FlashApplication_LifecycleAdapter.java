/*
 * Routes process lifecycle events to FlashApplication's foreground and background callbacks.
 * ON_STOP leads to onAppBackgrounded and ON_START to onAppForegrounded; every other event is
 * ignored.
 */
package com.velteren.callerscreen;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class FlashApplication_LifecycleAdapter implements GeneratedAdapter {

    final FlashApplication app;

    FlashApplication_LifecycleAdapter(FlashApplication app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // There are no ON_ANY handlers, so the onAny pass does nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            // With a logger present, approveCall stops the same method from running twice for a
            // single event dispatch.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                app.onAppBackgrounded();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                app.onAppForegrounded();
            }
        }
    }
}
