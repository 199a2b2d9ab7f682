// Stand-in for Firebase Auth: no server and no fixed user. A user exists only after
// signInWithCredential, made from that credential's own data; signOut clears it.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Google: the ID token must be a JWT; its claims sub, name, email and picture make the user.
     * Facebook: a token in that JWT form gives the profile the same way; an opaque one gives only
     * the uid. Phone: the number is
     * linked to the signed-in user, or makes a new one. The uid is derived from provider and
     * subject, so the same account gets the same uid.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Empty credential"));
        }
        String token = credential.token;
        FirebaseUser user;
        try {
            if ("google.com".equals(credential.provider) || !"phone".equals(credential.provider) && token.contains(".")) {
                String[] parts = token.split("\\.");
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                String picture = claims.optString("picture", null);
                user = new FirebaseUser(uid(credential.provider, claims.getString("sub")), claims.optString("name", null),
                        claims.optString("email", null), picture == null ? null : Uri.parse(picture), null);
            } else if ("phone".equals(credential.provider)) {
                FirebaseUser old = currentUser;
                user = old == null ? new FirebaseUser(uid("phone", token), null, null, null, token)
                        : new FirebaseUser(old.getUid(), old.getDisplayName(), old.getEmail(), old.getPhotoUrl(), token);
            } else {
                user = new FirebaseUser(uid(credential.provider, token), null, null, null, null);
            }
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("Malformed " + credential.provider + " credential", e));
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String uid(String provider, String subject) {
        return UUID.nameUUIDFromBytes((provider + ":" + subject).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
