// Stand-in for Google Sign-In: there is no fixed user. An account comes only from the result
// Intent a caller (a test) hands back, made with resultIntent or the EXTRA_ names.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * No account in the result (or no result) means the user cancelled: ApiException 12501.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /**
     * Test helper: a sign-in result for this account, its ID token an unsigned JWT with the
     * claims sub, email, name and picture.
     */
    public static Intent resultIntent(String id, String email, String displayName, String photoUrl) throws JSONException {
        JSONObject claims = new JSONObject().put("sub", id).put("email", email).put("name", displayName).put("picture", photoUrl);
        String idToken = b64("{\"alg\":\"none\"}") + "." + b64(claims.toString()) + ".";
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
