// Stand-in for FirebaseUI Auth's sign-in response, read from the result Intent a caller (a test)
// hands back: EXTRA_PHONE_NUMBER for a verified phone, EXTRA_ERROR_CODE for a failure.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;

public final class IdpResponse {
    public static final String EXTRA_PHONE_NUMBER = "firebaseUiPhoneNumber";
    public static final String EXTRA_ERROR_CODE = "firebaseUiErrorCode";

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /**
     * Null when the Intent holds neither (the user backed out). A phone number is linked to the
     * Firebase user, as the FirebaseUI flow does before it returns.
     */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, 0)));
        }
        String phone = data.getStringExtra(EXTRA_PHONE_NUMBER);
        if (phone == null) {
            return null;
        }
        FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("phone", phone));
        return new IdpResponse(null);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
