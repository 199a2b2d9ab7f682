// Stand-in for Play Core's install failure.
package com.google.android.play.core.splitinstall;

public class SplitInstallException extends RuntimeException {
    /** SplitInstallErrorCode.INVALID_REQUEST. */
    static final int INVALID_REQUEST = -3;

    private final int errorCode;

    SplitInstallException(int errorCode) {
        super("Split Install Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
