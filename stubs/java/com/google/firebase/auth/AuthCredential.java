// Stand-in for Firebase Auth credential: the provider and the token the caller handed in.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    /**
     * Stand-in entry for credentials made outside this package (FirebaseUI's phone result uses
     * provider "phone" with the number as token).
     */
    public AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
