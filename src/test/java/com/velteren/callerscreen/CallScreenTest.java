package com.velteren.callerscreen;

import android.Manifest;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.provider.Settings;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Dialog;

import com.torteren.libphone.Util;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.service.ScreeningService;
import com.velteren.callerscreen.utils.SingletonHelper;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.velteren.stubserver.BackendServer;
import java.util.Map;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.velteren.callerscreen.db.CalllogDb;
import com.velteren.callerscreen.db.CalllogGuideDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.utils.LocalBroadcastActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telecom.CallScreeningService;
import com.velteren.callerscreen.activity.GuideSetActivity;
import com.velteren.callerscreen.activity.GuideSetContactsActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.bean.CalllogInfo;
import com.velteren.callerscreen.bean.ContactsVideoCallerIdInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.receiver.PhoneStateReceiver;
import com.velteren.callerscreen.service.NLService;
import com.velteren.callerscreen.utils.AppPreferences;
import org.robolectric.shadows.ShadowCallScreeningService;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import java.util.Collections;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;


/** The incoming-call screen, driven by the phone-state broadcasts the system sends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallScreenTest {
    static final String NUMBER = "6502530000";

    /** The phone's contacts app: one contact, Ada, with NUMBER. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getLastPathSegment().replaceAll("\\D", "").endsWith(NUMBER)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_id") ? 7 : "Ada";
                c.addRow(row);
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** What the user granted on the permission screens, the call-screening role, the contacts app. */
    @Before
    public void device() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartTest.loadGraphics();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.CALL_PHONE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NLService.class).flattenToString());
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        // A fresh install has no themes (the app's databases outlive a test in this process).
        HomeInfo old = ShowAnimationDb.get().getDefalutAnimatonInfo();
        if (old != null) ShowAnimationDb.get().deleteDefalutAnimaton(old.getPath());
        List<PersonaliseContact> contacts = ResourceDb.get().getAllContact();
        if (contacts != null) ResourceDb.get().deleteSelectContact(contacts);
        ContactsVideoCallerIdDb.get().deleteCallerIdVideoData();
    }

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    /** Delivers the PHONE_STATE broadcast as the system does: a new instance of each manifest receiver. */
    static void phoneState(String state, String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo r : receivers) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        runStartedServices();
    }

    /**
     * A call arrives as on Android 10+: telecom hands it to the app's call-screening service (the
     * app holds the role), then the RINGING broadcast follows, with the number (READ_CALL_LOG).
     */
    static void incomingCall(String number) throws Exception {
        ScreeningService screening = Robolectric.buildService(ScreeningService.class).create().get();
        screening.onScreenCall(CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING)
                .setHandle(Uri.fromParts("tel", number, null)).build());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    /** Starts the services the app asked for, as the system would. */
    static void runStartedServices() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started)
                    .create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper while background work finishes, until cond holds (5 s at most). */
    static void until(String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting: " + what);
    }

    /** The windows of overlay type on the screen: the call screen, if it is showing. */
    static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
        views.removeIf(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        return views;
    }

    static View overlay() {
        List<View> views = overlays();
        return views.isEmpty() ? null : views.get(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void screen(View v, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** A theme video as the app keeps downloaded ones: a file in its files folder. */
    static String themeFile(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = CallScreenTest.class.getResourceAsStream("/ring.mp4")) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f.getPath();
    }

    static HomeInfo video(String name, String audio) throws Exception {
        HomeInfo theme = new HomeInfo();
        theme.setPath(themeFile(name));
        theme.setType(3);
        theme.setHas_audio(audio);
        return theme;
    }

    /** Starts the app, then sets the theme for all calls on its theme screen, as the user does. */
    static ResultsActivity setTheme(HomeInfo theme) throws Exception {
        StartTest.launch().visible();
        until("country", () -> !"".equals(SingletonHelper.getCurrentCode().getIso_code()));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ResultsActivity.class).putExtra("homeinfo", theme);
        ResultsActivity results = StartTest.track(Robolectric.buildActivity(ResultsActivity.class, open)).setup().visible().get();
        results.findViewById(R.id.fl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_set_all).performClick();
        until("theme set", () -> ShowAnimationDb.get().getHasDefaultCallScreen());
        return results;
    }

    /**
     * The offline number data as OfflineDownloadTask unpacks it into the files folder: US metadata
     * and +1 650's places. (libphone fixed that folder's path when this test process first used it.)
     */
    static void offlineData() throws Exception {
        File files = new File(Util.path);
        new File(files, "phonenumbers").mkdirs();
        new File(files, "geocoding").mkdirs();
        String from = "/com/google/i18n/phonenumbers/";
        for (String[] f : new String[][]{{"data/PhoneNumberMetadataProto_US", "phonenumbers/PhoneNumberMetadataProto_US"},
                {"geocoding/data/1650_en", "geocoding/1650_en"}}) {
            try (InputStream in = CallScreenTest.class.getResourceAsStream(from + f[0])) {
                Files.copy(in, new File(files, f[1]).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String playing(View screen) {
        Player player = ((StyledPlayerView) screen.findViewById(R.id.player_view)).getPlayer();
        return new File(player.getCurrentMediaItem().localConfiguration.uri.getPath()).getName();
    }

    @Test
    public void ringDrawsTheThemeOverTheCallAndTheMissedCallClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        setTheme(video("theme.mp4", "1"));
        int[] ended = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { ended[0]++; }
        }, new IntentFilter(LocalBroadcastActions.END_CALL_BROADCAST));
        offlineData();

        incomingCall(NUMBER);
        until("overlay", () -> overlay() != null);
        View screen = overlay();
        until("contact name", () -> "Ada".equals(text(screen, R.id.call_name)));
        until("location", () -> "Mountain View, CA".equals(text(screen, R.id.call_location)));
        assertEquals("(650) 253-0000", text(screen, R.id.call_phone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.player_view).getVisibility());
        assertEquals("theme.mp4", playing(screen));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        screen(screen, "incoming_call");
        until("call counted", () -> CalllogDb.get().queryData(NUMBER) != null && CalllogGuideDb.get().queryData(NUMBER) != null);

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        until("overlay closed", () -> overlays().isEmpty());
        assertEquals(1, ended[0]);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    /** Records what the app asks of telecom, as the system's telecom service would receive it. */
    @Implements(TelecomManager.class)
    public static class Telecom extends ShadowTelecomManager {
        static final List<String> asked = new ArrayList<>();
        @Implementation protected void acceptRingingCall() { asked.add("answer"); }
        @Implementation public boolean endCall() { asked.add("end"); return true; }
    }

    private static void tap(int id) throws Exception {
        until("overlay", () -> overlay() != null);
        overlay().findViewById(id).performClick();
        assertTrue(overlays().isEmpty());
    }

    @Test
    @Config(shadows = Telecom.class)
    public void answerDeclineAndEndFromTheOverlayFollowTheAnswerSide() throws Exception {
        Telecom.asked.clear();
        ResultsActivity results = setTheme(video("theme.mp4", "0"));
        incomingCall(NUMBER);
        tap(R.id.iv_right);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        incomingCall(NUMBER);
        tap(R.id.iv_left);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList("answer", "end"), Telecom.asked);

        results.findViewById(R.id.iv_exchange).performClick();
        incomingCall(NUMBER);
        tap(R.id.iv_left);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("answer", Telecom.asked.get(2));

        Robolectric.buildService(ScreeningService.class).create().get().onScreenCall(CallDetailsBuilder.newBuilder()
                .setCallDirection(Call.Details.DIRECTION_OUTGOING).setHandle(Uri.fromParts("tel", NUMBER, null)).build());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        until("outgoing screen", () -> overlay() != null);
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.iv_outgoing_end).getVisibility());
        tap(R.id.iv_outgoing_end);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(Arrays.asList("answer", "end", "answer", "end"), Telecom.asked);
    }

    static boolean torch() {
        try {
            return shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).getTorchMode("0");
        } catch (NullPointerException never) {
            return false;
        }
    }

    /** A back camera with a flash unit. */
    static void flashCamera() {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    @Test
    public void theFlashBlinksWhileItRingsOnceTheUserTurnedItOn() throws Exception {
        flashCamera();
        setTheme(video("theme.mp4", "0"));
        SettingActivity settings = StartTest.track(Robolectric.buildActivity(SettingActivity.class)).setup().get();
        settings.findViewById(R.id.fl_flash).performClick();
        assertTrue(AppPreferences.isOpenLEDFlash());

        incomingCall(NUMBER);
        until("torch on", CallScreenTest::torch);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Thread.sleep(1000);
        assertFalse(torch());
    }

    /** Rings NUMBER, returns the file the call screen plays, then lets the call go unanswered. */
    static String ringAndSee(String number) throws Exception {
        incomingCall(number);
        until("theme playing", () -> overlay() != null && ((StyledPlayerView) overlay().findViewById(R.id.player_view)).getPlayer() != null);
        String file = playing(overlay());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        until("overlay closed", () -> overlays().isEmpty());
        return file;
    }

    @Test
    public void selectPriorityDecidesBetweenTheContactsThemeItsCallerIdVideoAndTheDefault() throws Exception {
        DefalutAnimationManager.addDefalutAnimatonInfo(video("default.mp4", "0"), null);
        until("default set", () -> ShowAnimationDb.get().getHasDefaultCallScreen());
        ContactsVideoCallerIdInfo callerId = new ContactsVideoCallerIdInfo();
        callerId.setTel_number(NUMBER);
        callerId.setData_id("42");
        callerId.setIs_ban("0");
        callerId.setIs_show("1");
        callerId.setLast_time(AppPreferences.getSetCallScreenTime() - 1);
        ContactsVideoCallerIdDb.get().saveVideoCallerIdData(callerId);
        ContactsVideoCallerIdDb.get().saveVideoCallerIdPath(NUMBER, themeFile("callerid.mp4"));

        assertEquals(1, AppPreferences.getSelectPriority());
        assertEquals("callerid.mp4", ringAndSee(NUMBER));
        assertEquals("default.mp4", ringAndSee("6502531111"));
        AppPreferences.setSelectPriority(0);
        assertEquals("default.mp4", ringAndSee(NUMBER));
        PersonaliseContact contact = new PersonaliseContact();
        contact.setNumber(NUMBER);
        contact.setName("Ada");
        contact.setType(3);
        contact.setPath(themeFile("contact.mp4"));
        ResourceDb.get().addSelectContact(Collections.singletonList(contact));
        assertEquals("contact.mp4", ringAndSee(NUMBER));
        AppPreferences.setSelectPriority(2);
        assertEquals("contact.mp4", ringAndSee(NUMBER));
        ContactsVideoCallerIdDb.get().saveVideoCallerIdData(callerId);
        assertEquals("callerid.mp4", ringAndSee(NUMBER));
    }

    @Test
    public void reportingTheCallersVideoFromTheOverlayIsCountedOnTheServer() throws Exception {
        BackendServer.reset();
        setTheme(video("theme.mp4", "0"));
        // The contact's caller-ID video is the server's 501.
        ContactsVideoCallerIdInfo callerId = new ContactsVideoCallerIdInfo();
        callerId.setTel_number(NUMBER);
        callerId.setData_id("501");
        callerId.setIs_ban("0");
        callerId.setIs_show("1");
        callerId.setLast_time(AppPreferences.getSetCallScreenTime() - 1);
        ContactsVideoCallerIdDb.get().saveVideoCallerIdData(callerId);
        ContactsVideoCallerIdDb.get().saveVideoCallerIdPath(NUMBER, themeFile("callerid.mp4"));

        incomingCall(NUMBER);
        until("caller-ID video", () -> overlay() != null && overlay().findViewById(R.id.iv_more).isShown());
        assertEquals("callerid.mp4", playing(overlay()));
        screen(overlay(), "caller_id_video");
        overlay().findViewById(R.id.iv_more).performClick();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View menu = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.tv_set) != null) menu = v;
        }
        menu.findViewById(R.id.fl_set).performClick();
        String thanks = RuntimeEnvironment.getApplication().getString(R.string.has_been_report);
        until("report sent", () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> reported = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) BackendServer.data().get("caller_ids")) {
            if ("501".equals(c.get("id"))) reported = c;
        }
        assertEquals(1L, reported.get("reports"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** Rings NUMBER, gives a call screen 1.5 s to come up, then ends the call; returns whether it did. */
    static boolean ringShowsAScreen() throws Exception {
        CalllogInfo before = CalllogDb.get().queryData(NUMBER);
        int calls = before == null ? 0 : before.getCall_counts();
        incomingCall(NUMBER);
        until("call counted", () -> CalllogDb.get().queryData(NUMBER) != null && CalllogDb.get().queryData(NUMBER).getCall_counts() > calls);
        boolean shown = false;
        for (int i = 0; i < 75 && !shown; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            shown = overlay() != null;
        }
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        return shown;
    }

    @Test
    public void aSwitchedOffCallScreenOrAMissingRightDrawsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        flashCamera();
        AppPreferences.setLEDFlash(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        setTheme(video("theme.mp4", "0"));
        assertTrue(ringShowsAScreen());
        assertFalse(torch());

        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(ringShowsAScreen());
        ShadowSettings.setCanDrawOverlays(true);

        SettingActivity settings = StartTest.track(Robolectric.buildActivity(SettingActivity.class)).setup().get();
        settings.findViewById(R.id.fl_callscreen).performClick();
        assertFalse(ringShowsAScreen());
        settings.findViewById(R.id.fl_callscreen).performClick();

        shadowOf(app.getSystemService(RoleManager.class)).removeHeldRole(RoleManager.ROLE_CALL_SCREENING);
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        new PhoneStateReceiver().onReceive(app, ring);
        assertNull(shadowOf(app).peekNextStartedService());
    }

    @Test
    public void theNumberComesFromTheScreeningServiceOrTheDialersNotification() throws Exception {
        setTheme(video("theme.mp4", "0"));
        ScreeningService screening = Robolectric.buildService(ScreeningService.class).create().get();
        Call.Details details = CallDetailsBuilder.newBuilder().setCallDirection(Call.Details.DIRECTION_INCOMING)
                .setHandle(Uri.fromParts("tel", NUMBER, null)).build();
        screening.onScreenCall(details);
        CallScreeningService.CallResponse response = ((ShadowCallScreeningService) Shadow.extract(screening))
                .getLastRespondToCallInput().get().getCallResponse();
        assertFalse(response.getDisallowCall());
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        until("screen with the number", () -> overlay() != null && "(650) 253-0000".equals(text(overlay(), R.id.call_phone)));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        until("overlay closed", () -> overlays().isEmpty());

        NLService listener = Robolectric.buildService(NLService.class).create().get();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertNull(overlay());
        listener.onNotificationPosted(dialer(Notification.CATEGORY_CALL, "Incoming call", "+1 650-253-0000"));
        runStartedServices();
        until("screen with the number", () -> overlay() != null && "+1 650-253-0000".equals(text(overlay(), R.id.call_phone)));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        listener.onNotificationPosted(dialer(Notification.CATEGORY_MISSED_CALL, "Missed call", "+1 650-253-0000"));
        runStartedServices();
        until("overlay closed", () -> overlays().isEmpty());
    }

    static StatusBarNotification dialer(String category, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "calls").setCategory(category)
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 1000, 0, n,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void missedCallsBringTheGuidesAndTheWeeklyReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        AppPreferences.setFirstInstallTime(eightDaysAgo);
        AppPreferences.setLastDays(eightDaysAgo);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        incomingCall(NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        until("guide", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(GuideSetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(shadowOf(notifications).getNotification(100102));

        DefalutAnimationManager.addDefalutAnimatonInfo(video("theme.mp4", "0"), null);
        until("default set", () -> ShowAnimationDb.get().getHasDefaultCallScreen());
        incomingCall(NUMBER);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        until("contact guide", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideSetContactsActivity.class.getName(), guide.getComponent().getClassName());
        GuideSetContactsActivity shown = StartTest.track(Robolectric.buildActivity(GuideSetContactsActivity.class, guide)).setup().visible().get();
        assertTrue(((TextView) shown.findViewById(R.id.tv_guide_text)).getText().toString().contains("Ada"));
        StartTest.screen(shown, "guide_set_contacts");
        shown.findViewById(R.id.fl_set).performClick();
        StartTest.follow(shown, MainActivity.class);
    }
}
