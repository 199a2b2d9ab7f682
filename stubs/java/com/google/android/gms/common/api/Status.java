// Stand-in for Google Play services' API status.
package com.google.android.gms.common.api;

public final class Status {
    /** CommonStatusCodes.CANCELED. */
    private static final int CANCELED = 16;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isCanceled() {
        return statusCode == CANCELED;
    }
}
