/*
 * Checks and requests the runtime permissions and special accesses that the call-screen features
 * depend on: phone, contacts, camera, media, notifications, overlay, notification-listener access
 * and the call-screening role. It also posts guide notifications that reopen MainActivity with a
 * flag extra. Check methods read state directly through ContextCompat, XXPermissions, Settings or
 * system services. Several of them catch exceptions and return false. Request methods hand a
 * permission group to XXPermissions and translate its callback into PermissionCallBack. Several
 * checks go through FlashApplication.getInstance(), so the application object must exist before
 * they run.
 */
package com.velteren.callerscreen.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.OverlayTipActivity;
import com.velteren.callerscreen.activity.TipActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtil {
    /**
     * Phone group requested below API 26.
     */
    private static final String[] PHONE={ Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
    /**
     * From API 26 the phone request also asks for ANSWER_PHONE_CALLS, which does not exist on
     * earlier levels. The check methods below look only at CALL_PHONE and READ_PHONE_STATE.
     */
    private static final String [] PHONE_O = {Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_CONTACTS,Manifest.permission.ANSWER_PHONE_CALLS};
    /**
     * Legacy storage form of the record-video group. The check and request methods below use
     * MULTI_RECORDVIDEO_TIRAMISU instead.
     */
    private static final String[] MULTI_RECORDVIDEO=new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Record-video group with the per-type media permissions introduced in API 33. The same array
     * is both checked and requested, so a check made after a full grant sees the same set.
     */
    private static final String[] MULTI_RECORDVIDEO_TIRAMISU=new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};
    /**
     * Legacy storage pair. The storage check and request below use
     * MULTI_EXTERNAL_STORAGE_TIRAMISU.
     */
    private static final String[] MULTI_EXTERNAL_STORAGE=new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Per-type media read permissions from API 33, used by both the storage check and the storage
     * request.
     */
    private static final String[] MULTI_EXTERNAL_STORAGE_TIRAMISU=new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};
    private static final String[] POST_NOTIFICATIONS={Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Result contract for the request methods. onGranted fires only when every requested
     * permission was granted. onDenied fires for a denial that is not permanent. After a permanent
     * denial neither method is called.
     */
    public interface PermissionCallBack{
        void onGranted();
        void onDenied();
    }

    /**
     * Both branches need phone, contacts and overlay access. Special devices additionally need the
     * call-screening role, while all others need notification-listener access. Because &&
     * short-circuits, later checks are skipped once one fails.
     */
    public static boolean checkAllPermission(Context context) {
        if (Utils.isSpecialDevices()) {
            return checkSelfPermissionPhone(context) && checkSelfPermissionContacts(context) && isAllowOnOtherAppsTop() && isDefaultCallScreeningApp(context);
        } else {
            return checkSelfPermissionPhone(context) && checkSelfPermissionContacts(context) && isAllowOnOtherAppsTop() && notificationListenerEnable();
        }
    }

    public static boolean checkPermissionCamera(Context context) {
        return checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    /**
     * Runtime phone and contacts permissions only, with no overlay, listener or role access.
     */
    public static boolean checkPhonePermission(Context context){
        return checkSelfPermissionPhone(context)&& checkSelfPermissionContacts(context);
    }

    /**
     * Matches the non-special branch of checkAllPermission. The only difference is that
     * notificationListenerEnable runs first, even when the runtime permissions are missing.
     */
    public static boolean checkSelfPermission(Context context) {
        boolean hasListenPermission = notificationListenerEnable();
        return checkSelfPermissionPhone(context) && checkSelfPermissionContacts(context) && hasListenPermission && isAllowOnOtherAppsTop();
    }

    public static boolean checkSelfPermissionCamera(Context context) {
        return checkSelfPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean checkSelfPermissionContacts(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
    }

    /**
     * Checks the API 33 media set whatever the SDK level, which is the same set
     * requestExternalStoragePermission asks for.
     */
    public static boolean checkSelfPermissionExternalStorage(Context context) {
        return XXPermissions.isGranted(context,MULTI_EXTERNAL_STORAGE_TIRAMISU);
    }

    /**
     * Requires both CALL_PHONE and READ_PHONE_STATE. ANSWER_PHONE_CALLS is not part of this check.
     */
    public static boolean checkSelfPermissionPhone(Context context) {
        return checkSelfPermission(context, Manifest.permission.CALL_PHONE) && checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean checkSelfPermissionRecordVideo(Context context) {
        return XXPermissions.isGranted(context,MULTI_RECORDVIDEO_TIRAMISU);
    }

    /**
     * Returns true as soon as a settings screen was launched. That says nothing about whether the
     * user then enables access.
     */
    public static boolean gotoNotificationAccessSetting(Context context) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // NEW_TASK is needed because the context may be an Application or a Service rather
            // than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // fall back to the settings activity component directly
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Second attempt targets the system Settings notification-access activity by
                // component name, with the fragment extra naming the page to show.
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                context.startActivity(intent);

                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Reached only when both launches failed.
                return false;
            }
        }

    }

    /**
     * Where isSystemAlertWindowEnabled reports that overlays cannot be granted, the check counts
     * as passed so checkAllPermission is not held back by it. Otherwise the result is the live
     * overlay grant.
     */
    public static boolean isAllowOnOtherAppsTop() {

        if (isSystemAlertWindowEnabled(FlashApplication.getInstance())) {
            return Settings.canDrawOverlays(FlashApplication.getInstance());
        } else {
            return true;
        }

    }

    /**
     * Probes the camera by opening the default camera and writing its own parameters back. Any
     * exception counts as unusable, including Camera.open() returning null on a device with no
     * back-facing camera.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        // The camera is released whenever it was opened, even after a failed parameter call, so
        // the probe never keeps it held.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return canUse;
    }

    /**
     * The call-screening role exists only from API 29. Below that, or when the lookup throws, the
     * result is false.
     */
    public static boolean isDefaultCallScreeningApp(Context context) {

        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                RoleManager roleManager = (RoleManager)context.getSystemService(Context.ROLE_SERVICE);
                return roleManager.isRoleHeld(RoleManager.ROLE_CALL_SCREENING);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * False only on low-RAM devices running API 29 or higher. For example, a low-RAM device on API
     * 29 gives !true || false, which is false, while the same device on API 28 gives true.
     */
    public static boolean isSystemAlertWindowEnabled(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return !activityManager.isLowRamDevice()
                || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q;
    }

    /**
     * True when the user's default dialer is the system dialer, on API 29+. If
     * getDefaultDialerPackage returns null, the equals call throws, the exception is caught, and
     * the result is false, as it is below API 29.
     */
    public static boolean isSystemDefaultPhoneCallApp(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecom != null) {
                    String defaultDialerPackage = telecom.getDefaultDialerPackage();
                    String systemDialPackageName = telecom.getSystemDialerPackage();

                    if (LogE.isLog){
                        LogE.e("default_dialer","defaultDialerPackage:"+defaultDialerPackage);
                        LogE.e("default_dialer","systemDialerPackage:"+systemDialPackageName);
                    }

                    return defaultDialerPackage.equals(systemDialPackageName);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The secure setting "enabled_notification_listeners" holds the enabled listener components.
     * This method tests whether that text contains the app's package name. A missing setting or
     * any exception gives false.
     */
    public static boolean notificationListenerEnable() {
        boolean enable = false;
        try {
            String packageName = FlashApplication.getInstance().getPackageName();
            String flat = Settings.Secure.getString(FlashApplication.getInstance().getContentResolver(), "enabled_notification_listeners");
            if (flat != null) {
                enable = flat.contains(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return enable;
    }

    /**
     * A null activity does nothing and calls neither callback method. An exception while building
     * the request is printed, and the caller is not told either.
     */
    public static void requestCameraPermission(Activity activity, PermissionCallBack back){
        if(activity!=null){
            try{
                XXPermissions.with(activity)
                        .permission(Manifest.permission.CAMERA)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onGranted:" + permissions.toString());
                                }
                                // With all false, XXPermissions reports the rest through onDenied,
                                // so a partial grant ends in onDenied or in the settings page.
                                if(all) {
                                    back.onGranted();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                // The library's default onDenied runs before the mapping below.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onDenied:" + permissions.toString());
                                }
                                //never：true，点击了禁止访问并勾选“不再询问”
                                if (never) {
                                    // A permanent denial opens the app's permission settings page
                                    // for the denied permissions instead of calling the caller's
                                    // onDenied.
                                    XXPermissions.startPermissionActivity(activity,permissions);
                                } else {
                                    back.onDenied();
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests the API 33 media set and follows the same callback mapping as
     * requestCameraPermission, including the settings page on permanent denial.
     */
    public static void requestExternalStoragePermission(Activity activity, PermissionCallBack back){
        if(activity!=null){
            try{
                XXPermissions.with(activity)
                        .permission(MULTI_EXTERNAL_STORAGE_TIRAMISU)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onGranted:" + permissions.toString());
                                }
                                if(all) {
                                    back.onGranted();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onDenied:" + permissions.toString());
                                }
                                //never：true，点击了禁止访问并勾选“不再询问”
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity,permissions);
                                } else {
                                    back.onDenied();
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Same request without a callback, for callers that check the permission state themselves.
     */
    public static void requestPhoneAndContactsPermission(Activity activity) {
        // Permanent denial still opens the settings page through the two-argument overload.
        requestPhoneAndContactsPermission(activity, new PermissionCallBack() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
            }
        });
    }

    /**
     * Requests the phone and contacts group. A null activity or an exception results in no
     * callback.
     */
    public static void requestPhoneAndContactsPermission(Activity activity, PermissionCallBack back){
        if(activity!=null){
            try{
                XXPermissions.with(activity)
                        .permission(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O?PHONE_O:PHONE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onGranted:" + permissions.toString());
                                }
                                if(all) {
                                    back.onGranted();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onDenied:" + permissions.toString());
                                }
                                //never：true，点击了禁止访问并勾选“不再询问”
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity,permissions);
                                } else {
                                    back.onDenied();
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests the POST_NOTIFICATIONS runtime permission, using the same grant, deny and
     * settings-page mapping as the other request methods.
     */
    public static void requestPostNotificationsPermission(Activity activity, PermissionCallBack back){
        if(activity!=null){
            try{
                XXPermissions.with(activity)
                        .permission(POST_NOTIFICATIONS)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onGranted:" + permissions.toString());
                                }
                                if(all) {
                                    back.onGranted();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onDenied:" + permissions.toString());
                                }
                                //never：true，点击了禁止访问并勾选“不再询问”
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity,permissions);
                                } else {
                                    back.onDenied();
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Requests camera, microphone and the media set together. onGranted needs every one of them,
     * so granting only the camera leads to onDenied or the settings page.
     */
    public static void requestRecordVideoPermission(Activity activity, PermissionCallBack back){
        if(activity!=null){
            try{
                XXPermissions.with(activity)
                        .permission(MULTI_RECORDVIDEO_TIRAMISU)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onGranted:" + permissions.toString());
                                }
                                if(all) {
                                    back.onGranted();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                                if (LogE.isLog) {
                                    LogE.e("permlog", "onDenied:" + permissions.toString());
                                }
                                //never：true，点击了禁止访问并勾选“不再询问”
                                if (never) {
                                    XXPermissions.startPermissionActivity(activity,permissions);
                                } else {
                                    back.onDenied();
                                }
                            }
                        });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts an ongoing notification that the user cannot swipe away and that tapping does not
     * remove. Tapping it opens MainActivity with open_notifi_permission set to true. It uses
     * notification id 201922 and PendingIntent request code 1.
     */
    public static void showNotifi(Context context){
        try{
            int currentapiVersion = Build.VERSION.SDK_INT;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("open_notifi_permission",true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, Utils.getPendingIntentFlags());
            NotificationCompat.Builder builder;

            // The builder's channel id is the app name. On API 26+ it is replaced by the shared
            // channel id once a NotificationManager is available.
            builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));
            builder.setContentText(context.getResources().getString(R.string.missing_content))
                    .setContentTitle(context.getResources().getString(R.string.missing_title))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false)
                    .setOngoing(true);
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N", context.getResources().getString(R.string.app_name), importance);
                if (manager != null) {

                    // Badges are turned off on the channel before it is registered. Settings on an
                    // already existing channel are not changed by registering it again.
                    channel.setShowBadge(false);
                    manager.createNotificationChannel(channel);
                    builder.setChannelId("com.velteren.callerscreen_notfication_N");
                }
            }
            // Loads the small icon first and returns without posting or logging if it cannot be
            // loaded.
            try {
                context.getDrawable(R.drawable.msg_icon);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder.setSmallIcon(R.drawable.msg_icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            manager.notify(201922, builder.build());
            FirebaseUtils.getInstance().logEvent("per_guide_notifi_show");
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Starts OverlayTipActivity 500 ms later through a Handler bound to the calling thread's
     * Looper. It must therefore be called on a thread with a Looper, and the activity reference is
     * held until the delay ends.
     */
    public static void showOverlayTips(Activity activity){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent(activity, OverlayTipActivity.class);
                activity.startActivity(intent);
            }
        },500);
    }

    /**
     * Posts a notification with a custom layout that opens MainActivity with open_notifi_per set
     * to true, using request code 1018 and notification id 20221010.
     */
    public static void showPerNotifi(Context context){
        try{
            int currentapiVersion = Build.VERSION.SDK_INT;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("open_notifi_per",true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1018, intent, Utils.getPendingIntentFlags());
            NotificationCompat.Builder builder;
            RemoteViews messageView;

            builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));
            // API 31+ uses the notification_per_12 layout. Older levels use notification_per, and
            // on Vivo devices its ll_title view is hidden.
            if(currentapiVersion >= Build.VERSION_CODES.S){
                messageView = new RemoteViews(context.getPackageName(), R.layout.notification_per_12);
            }else {
                messageView = new RemoteViews(context.getPackageName(), R.layout.notification_per);
                if(Utils.isVivo()){
                    messageView.setViewVisibility(R.id.ll_title, View.GONE);
                }
            }
            // The same RemoteViews serves as both the collapsed and the expanded view. Click
            // intents set on it afterwards still reach both, because the builder only stores the
            // reference until build().
            builder.setCustomContentView(messageView);
            builder.setCustomBigContentView(messageView);
            // Both the enable button and the background fire the same PendingIntent.
            messageView.setOnClickPendingIntent(R.id.fl_enable, pendingIntent);
            messageView.setOnClickPendingIntent(R.id.ll_bg, pendingIntent);
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N", context.getResources().getString(R.string.app_name), importance);
                if (manager != null) {

                    channel.setShowBadge(false);
                    manager.createNotificationChannel(channel);
                    builder.setChannelId("com.velteren.callerscreen_notfication_N");
                }
            }
            try {
                context.getDrawable(R.drawable.msg_icon);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder.setSmallIcon(R.drawable.msg_icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            // Shares notification id 20221010 with showSetNotifi, so posting either one replaces
            // the other.
            manager.notify(20221010, builder.build());
            FirebaseUtils.getInstance().logEvent("per_guide_notifi_show");
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same custom-layout notification as showPerNotifi. It differs only in the extra
     * (open_notifi_set) and the request code (1010). It also logs the same analytics event name.
     */
    public static void showSetNotifi(Context context){
        try{
            int currentapiVersion = Build.VERSION.SDK_INT;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent =new Intent(context, MainActivity.class);
            intent.putExtra("open_notifi_set",true);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1010, intent, Utils.getPendingIntentFlags());
            NotificationCompat.Builder builder;
            RemoteViews messageView;

            builder = new NotificationCompat.Builder(context, context.getResources().getString(R.string.app_name));
            if(currentapiVersion >= Build.VERSION_CODES.S){
                messageView = new RemoteViews(context.getPackageName(), R.layout.notification_per_12);
            }else {
                messageView = new RemoteViews(context.getPackageName(), R.layout.notification_per);
                if(Utils.isVivo()){
                    messageView.setViewVisibility(R.id.ll_title, View.GONE);
                }
            }
            builder.setCustomContentView(messageView);
            builder.setCustomBigContentView(messageView);
            messageView.setOnClickPendingIntent(R.id.fl_enable, pendingIntent);
            messageView.setOnClickPendingIntent(R.id.ll_bg, pendingIntent);
            if (currentapiVersion >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("com.velteren.callerscreen_notfication_N", context.getResources().getString(R.string.app_name), importance);
                if (manager != null) {

                    channel.setShowBadge(false);
                    manager.createNotificationChannel(channel);
                    builder.setChannelId("com.velteren.callerscreen_notfication_N");
                }
            }
            try {
                context.getDrawable(R.drawable.msg_icon);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            builder.setSmallIcon(R.drawable.msg_icon);
            builder.setColor(context.getResources().getColor(R.color.colorPrimary));
            // Same id as showPerNotifi, so at most one of these two guides is shown at a time.
            manager.notify(20221010, builder.build());
            FirebaseUtils.getInstance().logEvent("per_guide_notifi_show");
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Starts TipActivity after a 500 ms delay, with the same Looper requirement and activity hold
     * as showOverlayTips.
     */
    public static void showTips(Activity activity){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent(activity, TipActivity.class);
                activity.startActivity(intent);
            }
        },500);
    }

    /**
     * Base check used by the single-permission helpers above. An exception from the lookup is
     * printed and reported as not granted.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        try {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

}
