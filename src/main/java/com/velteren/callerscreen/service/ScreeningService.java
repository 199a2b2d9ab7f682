/*
 * Screening service that the system calls for each new call. For incoming or outgoing calls it
 * stores the number in the shared static Utils.incomingNumber for other code to read, then allows
 * the call unchanged.
 */
package com.velteren.callerscreen.service;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;

//CallScreeningService  与来电信息关联
@RequiresApi(api = Build.VERSION_CODES.Q)
public class ScreeningService extends CallScreeningService {

    public ScreeningService() {
    }

    @Override
    public void onScreenCall(@NonNull Call.Details callDetails) {

        try {  // Get the phone number from the call details
            if (LogE.isLog)
                LogE.e("callstatus", "onScreenCall");
            if (callDetails.getCallDirection() == Call.Details.DIRECTION_INCOMING || callDetails.getCallDirection() == Call.Details.DIRECTION_OUTGOING) {
                if (LogE.isLog)
                    LogE.e("callstatus", "incoming_or_outgoing");
                Uri handle = callDetails.getHandle();
                // With no handle, the stored number keeps its value from an earlier call.
                if (handle != null) {
                    String phoneNumber = handle.getSchemeSpecificPart();
                    Utils.incomingNumber = phoneNumber;
                    if (LogE.isLog)
                        LogE.e("callstatus", "phoneNumber:" + phoneNumber);
                }
                // Let every call through unchanged
                respondToCall(callDetails, new CallScreeningService.CallResponse.Builder().build());
            }
        } catch (Exception e) {
            // Any exception is swallowed, and no response is sent for the call in that case.
            e.printStackTrace();
        }
    }
}
