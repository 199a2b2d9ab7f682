// Stand-in for getActivity's XXPermissions: checks and requests runtime permissions against the real
// Android permission state, receiving the answer through a headless fragment of the activity.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (!this.permissions.contains(p)) {
                this.permissions.add(p);
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(activity, p)) {
                denied.add(p);
            }
        }
        List<String> runtime = new ArrayList<>();
        for (String p : denied) {
            String real = platformPermission(p);
            if (real != null && !runtime.contains(real)) {
                runtime.add(real);
            }
        }
        if (denied.isEmpty() || runtime.isEmpty()) {
            deliver(activity, permissions, callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.runtime = runtime.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (Manifest.permission.POST_NOTIFICATIONS.equals(p) && Build.VERSION.SDK_INT < 33) {
                if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    return false;
                }
                continue;
            }
            String real = platformPermission(p);
            if (real != null && ContextCompat.checkSelfPermission(context, real) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Opens the app's system settings page, where the listed permissions can be switched on. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * The runtime permission that stands for p on this API level, or null when there is none to
     * request (granted at install time, or a notification switch that only the settings can change).
     */
    private static String platformPermission(String p) {
        int sdk = Build.VERSION.SDK_INT;
        if (Manifest.permission.POST_NOTIFICATIONS.equals(p)) {
            return sdk >= 33 ? p : null;
        }
        if (p.startsWith("android.permission.READ_MEDIA_") && sdk < 33) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (Manifest.permission.ANSWER_PHONE_CALLS.equals(p) && sdk < 26) {
            return null;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p) && sdk >= 30) {
            return null;
        }
        return p;
    }

    private static void deliver(Activity activity, List<String> requested, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String p : requested) {
            if (isGranted(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                String real = platformPermission(p);
                if (real == null || !ActivityCompat.shouldShowRequestPermissionRationale(activity, real)) {
                    never = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /** Asks the system and hands the real outcome to the callback, then removes itself. */
    public static final class RequestFragment extends Fragment {
        List<String> permissions;
        String[] runtime;
        OnPermissionCallback callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (runtime == null) {
                // Re-created by the system without its request: nothing to ask for.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(runtime, 1024);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (activity != null && callback != null) {
                deliver(activity, permissions, callback);
            }
        }
    }
}
