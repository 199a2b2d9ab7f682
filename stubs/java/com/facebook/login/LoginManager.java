// Stand-in for the Facebook SDK login manager: logIn opens nothing. A login succeeds only when
// the result Intent a caller (a test) hands back carries EXTRA_ACCESS_TOKEN; otherwise it is
// cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public final class LoginManager {
    public static final String EXTRA_ACCESS_TOKEN = "facebookAccessToken";
    /** Optional expiry in epoch milliseconds; without it the token does not expire. */
    public static final String EXTRA_EXPIRES_AT = "facebookAccessTokenExpiresAt";

    private static final LoginManager INSTANCE = new LoginManager();
    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    public void logIn(Activity activity, Collection<String> permissions) {
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Stand-in plumbing for CallbackManager: false when no callback is registered with it.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int resultCode, Intent data) {
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getLongExtra(EXTRA_EXPIRES_AT, Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
