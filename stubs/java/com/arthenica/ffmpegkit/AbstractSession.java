// Stand-in for FFmpegKit's AbstractSession: the outcome of one executed command.
package com.arthenica.ffmpegkit;

public abstract class AbstractSession {
    private final ReturnCode returnCode;

    AbstractSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
