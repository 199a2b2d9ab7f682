package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.activity.CallActivity;
import com.velteren.callerscreen.activity.ContactsAnsweredActivity;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.MissedCallActivity;
import com.velteren.callerscreen.activity.OverlayTipActivity;
import com.velteren.callerscreen.activity.PermissionActivity;
import com.velteren.callerscreen.activity.RemoveContactActivity;
import com.velteren.callerscreen.activity.TipActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.dialog.IncomingCallDialog;
import com.velteren.callerscreen.service.MyService;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static com.velteren.callerscreen.CallScreenTest.NUMBER;
import static com.velteren.callerscreen.CallScreenTest.text;
import static com.velteren.callerscreen.CallScreenTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The foreground service, and the call screens that are started by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallActivitiesTest {

    @Before
    public void device() throws Exception {
        new CallScreenTest().device();
    }

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return StartTest.track(Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls))).setup().visible().get();
    }

    @Test
    public void theAppPutsItsServiceInTheForegroundWithItsNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MyService service = Robolectric.buildService(MyService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        Activity start = StartTest.launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        Activity guide = StartTest.follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        StartTest.follow(guide, MainActivity.class);
        ShadowLooper.idleMainLooper();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(970, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(970));
    }

    @Test
    public void missedAnsweredPermissionAndRemoveScreensDoTheirWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MissedCallActivity missed = open(MissedCallActivity.class, new Intent().putExtra("phone", NUMBER));
        assertEquals(NUMBER, ((TextView) missed.findViewById(R.id.misscall_phone)).getText().toString());
        StartTest.screen(missed, "missed_call");
        missed.findViewById(R.id.misscall_call).performClick();
        Intent call = shadowOf(missed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + NUMBER, call.getDataString());
        assertTrue(missed.isFinishing());

        ContactsAnsweredActivity answered = open(ContactsAnsweredActivity.class, new Intent().putExtra("phone", NUMBER).putExtra("name", "Ada"));
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", ((TextView) answered.findViewById(R.id.tv_name)).getText().toString());
        answered.findViewById(R.id.fl_try_it).performClick();
        StartTest.follow(answered, MainActivity.class);

        PermissionActivity permission = open(PermissionActivity.class, new Intent());
        permission.findViewById(R.id.permission_setting).performClick();
        Intent main = shadowOf(permission).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isUserFirst", false));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        permission = open(PermissionActivity.class, new Intent());
        permission.findViewById(R.id.permission_setting).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(permission).getNextStartedActivity().getAction());

        PersonaliseContact contact = new PersonaliseContact();
        contact.setNumber(NUMBER);
        contact.setName("Ada");
        contact.setType(1);
        contact.setPath("marquee");
        contact.setSortLetters("A");
        ResourceDb.get().addSelectContact(Collections.singletonList(contact));
        RemoveContactActivity remove = open(RemoveContactActivity.class, new Intent());
        ShadowLooper.idleMainLooper();
        RecyclerView list = remove.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        remove.findViewById(R.id.tv_edit).performClick();
        ShadowLooper.idleMainLooper();
        list.getChildAt(0).findViewById(R.id.iv_checkbox).performClick();
        remove.findViewById(R.id.fl_setting).performClick();
        assertTrue(ResourceDb.get().getAllContact().isEmpty());
        assertTrue(remove.isFinishing());
    }

    @Test
    @Config(shadows = CallScreenTest.Telecom.class)
    public void theLegacyCallScreenItsDialogAndThePermissionTips() throws Exception {
        CallScreenTest.Telecom.asked.clear();
        HomeInfo theme = CallScreenTest.video("theme.mp4", "0");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(theme.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        CallActivity call = open(CallActivity.class, new Intent().putExtra("phone", NUMBER).putExtra("data", theme));
        until("contact name", () -> "Ada".equals(text(call.getWindow().getDecorView(), R.id.call_name)));
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_video).getVisibility());
        StartTest.screen(call, "call_activity");
        LocalBroadcastManager.getInstance(call).sendBroadcast(new Intent(LocalBroadcastActions.END_CALL_BROADCAST));
        ShadowLooper.idleMainLooper();
        assertTrue(call.isFinishing());
        CallActivity again = open(CallActivity.class, new Intent().putExtra("phone", NUMBER).putExtra("data", theme));
        again.findViewById(R.id.accept_call_click).performClick();
        assertTrue(again.isFinishing());

        IncomingCallDialog dialog = new IncomingCallDialog(again, NUMBER, theme);
        dialog.show();
        until("contact name", () -> "Ada".equals(text(dialog.getWindow().getDecorView(), R.id.call_name)));
        dialog.findViewById(R.id.end_call_click).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals(Collections.singletonList("answer"), CallScreenTest.Telecom.asked.subList(0, 1));
        assertEquals("end", CallScreenTest.Telecom.asked.get(1));
        HomeInfo gone = CallScreenTest.video("theme.mp4", "0");
        gone.setPath(gone.getPath() + ".deleted");
        IncomingCallDialog blank = new IncomingCallDialog(again, NUMBER, gone);
        blank.show();
        ShadowLooper.idleMainLooper();
        assertTrue(!blank.isShowing());

        MissedCallActivity from = open(MissedCallActivity.class, new Intent());
        for (Class<? extends TipActivity> cls : Arrays.asList(TipActivity.class, OverlayTipActivity.class)) {
            if (cls == TipActivity.class) PermissionUtil.showTips(from); else PermissionUtil.showOverlayTips(from);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            TipActivity tip = StartTest.follow(from, cls);
            assertTrue(((TextView) tip.findViewById(R.id.tv_tip)).getText().length() > 0);
            tip.findViewById(R.id.fl_tip_root).performClick();
            assertTrue(tip.isFinishing());
        }
    }
}
