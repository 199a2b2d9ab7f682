// Stand-in for Play Core's install session state.
package com.google.android.play.core.splitinstall;

public final class SplitInstallSessionState {
    private final int sessionId;
    private final int status;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    SplitInstallSessionState(int sessionId, int status, long bytesDownloaded, long totalBytesToDownload) {
        this.sessionId = sessionId;
        this.status = status;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public int sessionId() {
        return sessionId;
    }

    public int status() {
        return status;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
