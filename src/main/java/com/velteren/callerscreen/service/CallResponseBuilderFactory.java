/*
 * Returns a fresh CallScreeningService.CallResponse.Builder on each call, so no builder state is
 * shared between responses.
 */
package com.velteren.callerscreen.service;

import android.telecom.CallScreeningService;

public abstract class CallResponseBuilderFactory {

    /** Creates a call response builder. */
    public static CallScreeningService.CallResponse.Builder newBuilder() {
        return new CallScreeningService.CallResponse.Builder();
    }

}
