// Stand-in for the Facebook SDK access token: only tokens a caller handed in through a login
// result exist; the current one is kept until logout.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final long expiresAt;

    /**
     * expiresAt in epoch milliseconds.
     */
    public AccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }
}
