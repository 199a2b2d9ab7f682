package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velteren.callerscreen.activity.AboutActivity;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.activity.TipActivity;
import com.velteren.callerscreen.service.MyService;
import com.velteren.callerscreen.service.VideoLiveWallpaper;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: each switch flipped and read back, the language list, the rows that open other apps, About. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    /** First run: the launcher, its start button, the guide, then Main. */
    static MainActivity toMain() throws Exception {
        Activity start = StartTest.launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = StartTest.follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        return StartTest.follow(guide, MainActivity.class);
    }

    /** Like StartTest.follow, passing over intents started later for other screens or apps. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent next;
        while ((next = shadowOf(from).peekNextStartedActivity()) != null
                && (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName()))) {
            shadowOf(from).getNextStartedActivity();
        }
        return StartTest.follow(from, cls);
    }

    static void toMe(MainActivity main) throws Exception {
        main.findViewById(R.id.fl_me).performClick();
        settle();
    }

    static SettingActivity toSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.iv_more).performClick();
        SettingActivity settings = StartTest.follow(main, SettingActivity.class);
        settle();
        return settings;
    }

    /** Lets pool threads, timers and the main Looper run their work. */
    static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Settles until the condition holds, for at most about ten seconds. */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean checked(Activity a, int id) {
        return ((Switch) a.findViewById(id)).isChecked();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void eachSwitchIsStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = toMain();
        MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
        assertFalse(shadowOf(service).isForegroundStopped());
        toMe(main);
        SettingActivity settings = toSettings(main);
        assertTrue(checked(settings, R.id.switch_callscreen) && checked(settings, R.id.switch_videopaper_voice)
                && checked(settings, R.id.switch_notifi) && !checked(settings, R.id.switch_flash));

        settings.findViewById(R.id.fl_callscreen).performClick();
        settings.findViewById(R.id.fl_flash).performClick();
        settings.findViewById(R.id.fl_videopaper_voice).performClick();
        Intent voice = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(VideoLiveWallpaper.ACTION_VOICE_SILENCE, voice.getIntExtra(VideoLiveWallpaper.KEY_ACTION, -1));

        // Turning notifications off waits until the user grants notification access.
        settings.findViewById(R.id.fl_notifi_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_continue).performClick();
        settle();
        assertEquals(TipActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(checked(settings, R.id.switch_notifi));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".service.NLService");
        until(() -> !checked(settings, R.id.switch_notifi));
        assertTrue(shadowOf(service).isForegroundStopped());

        settings.findViewById(R.id.fl_download_net).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_auto).performClick();
        settings.findViewById(R.id.setting_black).performClick();
        assertTrue(settings.isFinishing());

        SettingActivity again = toSettings(main);
        assertFalse(checked(again, R.id.switch_callscreen));
        assertTrue(checked(again, R.id.switch_flash));
        assertFalse(checked(again, R.id.switch_videopaper_voice));
        assertFalse(checked(again, R.id.switch_notifi));
        assertEquals(again.getString(R.string.wifi_moblie), text(again, R.id.tv_download_net_status));
        assertTrue(AppPreferences.getIsAutoDownload() && !AppPreferences.getIsWifiAutoDownload());
        StartTest.screen(again, "settings_flipped");
    }

    @Test
    public void languageIsStoredAndTheOpenScreensComeBackInIt() throws Exception {
        MainActivity main = toMain();
        toMe(main);
        SettingActivity settings = toSettings(main);
        settings.findViewById(R.id.fl_language).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(30, list.getCount());
        assertEquals("Français", list.getItemAtPosition(10));
        list.performItemClick(list.getChildAt(10), 10, 10);
        settle();
        assertEquals("fr", AppPreferences.getSwitchLanguage());
        assertTrue(settings.isFinishing());

        SettingActivity french = open(settings, SettingActivity.class);
        settle();
        assertEquals("Français", text(french, R.id.tv_language_status));
        assertEquals("fr", french.getResources().getConfiguration().getLocales().get(0).getLanguage());
        StartTest.screen(french, "settings_french");
        french.findViewById(R.id.setting_black).performClick();
        MainActivity reopened = open(french, MainActivity.class);
        assertEquals("fr", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void rowsClearCacheAndOpenMailShareStorePermissionsAndAbout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = toMain();
        toMe(main);
        SettingActivity settings = toSettings(main);
        File cached = new File(FilePathUtils.ZIPFILEPAHT, "theme.zip");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.fl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        until(() -> !cached.exists());

        settings.findViewById(R.id.fl_feedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        settings.findViewById(R.id.fl_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(settings.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.fl_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.fl_permission).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_permission_phone_setting_click).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        settings.findViewById(R.id.fl_about).performClick();
        AboutActivity about = StartTest.follow(settings, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.version));
        about.findViewById(R.id.setting_privacy_click).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        StartTest.screen(about, "about");
    }
}
