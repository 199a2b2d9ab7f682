// Stand-in for Play Core's SplitInstallManager: no module is installed at first. An install has
// nothing to fetch, so it runs the session states PENDING, DOWNLOADING (0 and then all of
// MODULE_BYTES per module), DOWNLOADED, INSTALLING and INSTALLED one by one on the main Looper,
// and records the modules in SharedPreferences so they stay installed after a restart.
package com.google.android.play.core.splitinstall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SplitInstallManager {
    /** Size a module download reports. */
    static final long MODULE_BYTES = 1 << 20;
    private static final String KEY_INSTALLED = "installed_modules";
    private static int lastSessionId;

    private final SharedPreferences prefs;
    private final List<SplitInstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();

    SplitInstallManager(Context context) {
        prefs = context.getSharedPreferences("play_core_split_install", Context.MODE_PRIVATE);
    }

    public Set<String> getInstalledModules() {
        return new HashSet<>(prefs.getStringSet(KEY_INSTALLED, new HashSet<>()));
    }

    public void registerListener(SplitInstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(SplitInstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * No session here ever asks for the user's confirmation, so there is no dialog to start.
     */
    public boolean startConfirmationDialogForResult(SplitInstallSessionState state, Activity activity, int requestCode) {
        return false;
    }

    /**
     * Succeeds with the new session id; with 0 and no states when every module is already
     * installed. An empty request fails with INVALID_REQUEST.
     */
    public Task<Integer> startInstall(SplitInstallRequest request) {
        if (request.modules.isEmpty()) {
            return Tasks.forException(new SplitInstallException(SplitInstallException.INVALID_REQUEST));
        }
        if (getInstalledModules().containsAll(request.modules)) {
            return Tasks.forResult(0);
        }
        int sessionId;
        synchronized (SplitInstallManager.class) {
            sessionId = ++lastSessionId;
        }
        long total = MODULE_BYTES * request.modules.size();
        long[][] steps = {
                {SplitInstallSessionStatus.PENDING, 0},
                {SplitInstallSessionStatus.DOWNLOADING, 0},
                {SplitInstallSessionStatus.DOWNLOADING, total},
                {SplitInstallSessionStatus.DOWNLOADED, total},
                {SplitInstallSessionStatus.INSTALLING, total},
                {SplitInstallSessionStatus.INSTALLED, total}};
        runStep(new Handler(Looper.getMainLooper()), sessionId, steps, 0, total, request.modules);
        return Tasks.forResult(sessionId);
    }

    /**
     * Each state is reported in its own main Looper message, so the caller's success listener
     * (posted right after startInstall returns) learns the session id before DOWNLOADING.
     */
    private void runStep(Handler handler, int sessionId, long[][] steps, int i, long total, List<String> modules) {
        handler.post(() -> {
            int status = (int) steps[i][0];
            if (status == SplitInstallSessionStatus.INSTALLED) {
                Set<String> installed = getInstalledModules();
                installed.addAll(modules);
                prefs.edit().putStringSet(KEY_INSTALLED, installed).apply();
            }
            SplitInstallSessionState state = new SplitInstallSessionState(sessionId, status, steps[i][1], total);
            for (SplitInstallStateUpdatedListener listener : listeners) {
                listener.onStateUpdate(state);
            }
            if (i + 1 < steps.length) {
                runStep(handler, sessionId, steps, i + 1, total, modules);
            }
        });
    }
}
