/*
 * Forwards a call's details and a built response to the given service's respondToCall through one
 * static helper.
 */
package com.velteren.callerscreen.service;

import android.telecom.Call;
import android.telecom.CallScreeningService;

public abstract class CallResponder {

    /** Sends a call response to the platform. */
    public static void respondToCall(
            ScreeningService service, Call.Details details, CallScreeningService.CallResponse response) {
        service.respondToCall(details, response);
    }

}
