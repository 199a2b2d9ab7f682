package com.velteren.callerscreen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.Utils;

/**
 * Keeps the app process alive with the persistent notification. Clients bind to reach it through
 * MyBinder and call forceForeground. The notification follows the user's setting: a
 * DELETE_FOREGROUND_NOTIFICATION broadcast posts or removes it according to
 * FlashApplication.foregroundNotifi.
 */
public class MyService extends Service {
    private static final String CHANNEL_ID = "com.velteren.callerscreen_notfication_N";
    private static final int NOTIFICATION_ID = 970;
    private final MyBinder binder = new MyBinder();
    private boolean started;
    private final BroadcastReceiver notifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forceForeground();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(notifiReceiver,
                new IntentFilter(LocalBroadcastActions.DELETE_FOREGROUND_NOTIFICATION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        // A start through startForegroundService must reach startForeground in time.
        forceForeground();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        binder.onBind(this);
        return binder;
    }

    /**
     * From API 26 on, posts the persistent notification on its channel and enters the foreground.
     * A service so far only bound is started as well, so it outlives its clients' unbinding. When
     * the user has turned the notification off it is removed again right away. Failures are only
     * printed.
     */
    public void forceForeground() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!started) {
            try {
                ContextCompat.startForegroundService(this, new Intent(this, MyService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm == null) {
                return;
            }
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
            RemoteViews contentView;
            if (Build.VERSION.SDK_INT >= 31) {
                contentView = new RemoteViews(getPackageName(), R.layout.notification_12);
            } else {
                contentView = new RemoteViews(getPackageName(), R.layout.notification);
                if (Utils.isVivo()) {
                    contentView.setViewVisibility(R.id.ll_title, View.GONE);
                }
            }
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("go_to_main_bg", true);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent setting = new Intent(this, SettingActivity.class);
            setting.putExtra("go_to_settings", true);
            setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            contentView.setOnClickPendingIntent(R.id.ll_bg, PendingIntent.getActivity(this, 0, main, piFlags));
            contentView.setOnClickPendingIntent(R.id.fl_settings, PendingIntent.getActivity(this, 1, setting, piFlags));
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCustomContentView(contentView)
                    .setCustomBigContentView(contentView)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW);
            if (Utils.hasSmallIcon(getApplicationContext())) {
                builder.setSmallIcon(R.drawable.msg_icon);
                builder.setColor(getResources().getColor(R.color.colorIconNotifi));
            }
            startForeground(NOTIFICATION_ID, builder.build());
            if (!FlashApplication.getInstance().foregroundNotifi) {
                stopForeground(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifiReceiver);
        super.onDestroy();
    }
}
