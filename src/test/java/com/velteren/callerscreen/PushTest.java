package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.RecordVideoActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: the notification each data key posts, and the screen its tap opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    static Bundle message(String key, String value) {
        Bundle data = new Bundle();
        data.putString("from", "/topics/all");
        data.putString("gcm.notification.title", "News " + key);
        data.putString("gcm.notification.body", "Tap to see");
        data.putString(key, value);
        data.putString("data_id", "42");
        data.putString("nickname", "mia");
        return data;
    }

    /** Posts the message through the app's service and taps the notification it shows. */
    static Intent tap(FirebaseMessagingService service, Bundle data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6688);
        assertEquals(data.getString("gcm.notification.title"), posted.extras.getString(Notification.EXTRA_TITLE));
        posted.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    static <T extends Activity> T show(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T shown = StartTest.track(Robolectric.buildActivity(cls, intent)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shown;
    }

    @Test
    public void eachDataKeyPostsANotificationWhoseTapOpensItsScreen() throws Exception {
        Activity start = StartTest.launch().get();
        SplitInstallManagerFactory.create(start).startInstall(SplitInstallRequest.newBuilder().addModule("manage").build());
        ShadowLooper.idleMainLooper();
        // Firebase finds the app's messaging service through its MESSAGING_EVENT filter.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(start.getPackageName());
        List<ResolveInfo> found = start.getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, found.size());
        FirebaseMessagingService service = Robolectric.buildService(
                Class.forName(found.get(0).serviceInfo.name).asSubclass(FirebaseMessagingService.class), event).create().get();

        MainActivity main = show(MainActivity.class, tap(service, message("open_diy_notifi", "open_diy")));
        SettingsTest.open(main, RecordVideoActivity.class);
        ResultsActivity results = show(ResultsActivity.class, tap(service, message("play_video", "play_video")));
        assertEquals("@mia", SettingsTest.text(results, R.id.tv_author_name));
        StartTest.screen(results, "push_play_video");
        Intent update = tap(service, message("version_update_notifi", "open_version_update"));
        assertEquals("https://play.google.com/store/apps/details?id=" + start.getPackageName(), update.getDataString());
        Intent published = tap(service, message("published", "open_published"));
        assertEquals(MainActivity.class.getName(), published.getComponent().getClassName());
        assertEquals("open_published", published.getStringExtra("published"));
        Intent resources = tap(service, message("resource_update_notifi", "open_resource_update"));
        assertEquals(MainActivity.class.getName(), resources.getComponent().getClassName());
        assertEquals("open_resource_update", resources.getStringExtra("resource_update_notifi"));
    }

    /** In the background the system shows the message itself; its tap starts the launcher with the data. */
    @Test
    public void startActivityRoutesATrayTapByItsData() throws Exception {
        SettingsTest.toMain();
        closeActivities();
        String[][] routes = {{"play_video", "play_video", ResultsActivity.class.getName()},
                {"published", "open_published", MainActivity.class.getName()},
                {"open_diy_notifi", "open_diy", MainActivity.class.getName()},
                {"version_update_notifi", "open_version_update", null}};
        for (String[] route : routes) {
            Intent tray = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), StartActivity.class).putExtras(message(route[0], route[1]));
            Activity start = StartTest.track(Robolectric.buildActivity(StartActivity.class, tray)).setup().get();
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            Intent next = shadowOf(start).getNextStartedActivity();
            if (route[2] == null) {
                assertEquals("https://play.google.com/store/apps/details?id=" + start.getPackageName(), next.getDataString());
            } else {
                assertEquals(route[2], next.getComponent().getClassName());
                assertEquals(route[1], next.getStringExtra(route[0]));
            }
            closeActivities();
        }
    }
}
