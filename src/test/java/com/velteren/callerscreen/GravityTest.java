package com.velteren.callerscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.velteren.callerscreen.activity.GravityActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.fragment.GravityFragment;
import com.velteren.callerscreen.utils.FilePathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Gravity tab and its tilt themes: five layers downloaded in turn, the tilt preview, set as default. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GravityTest {

    @Before
    public void newProcess() throws Exception {
        FeedsTest.freshProcess(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        new StartTest().closeActivities();
        FeedsTest.freshProcess(null);
    }

    @Test
    public void anUnlockedThemeDownloadsItsLayersTiltsAndBecomesTheCallScreen() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MainActivity main = FeedsTest.main();
        FeedsTest.tab(main, 3);
        GravityFragment gravity = FeedsTest.page(main, GravityFragment.class);
        FeedsTest.await(() -> gravity.homeRecycleAdapter.getItemCount() == 3);
        FeedsTest.shot(main, "gravity_tab");
        LRecyclerView list = gravity.getView().findViewById(R.id.main_rlv);
        FeedsTest.item(list, FeedsTest.position(gravity.homeRecycleAdapter, "201")).findViewById(R.id.item_home_click).performClick();
        GravityActivity theme = StartTest.follow(main, GravityActivity.class);

        theme.findViewById(R.id.results_download_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_allow).performClick();
        File dir = new File(FilePathUtils.GRAVITY_DATA_PAHT + "201");
        FeedsTest.await(() -> DownloadDb.get().getDownloaded("201") != null);
        assertEquals(View.VISIBLE, theme.findViewById(R.id.fl_set).getVisibility());
        String[] layers = dir.list();
        Arrays.sort(layers);
        assertArrayEquals(new String[]{"back.jpg", "four.png", "one.png", "three.png", "two.png"}, layers);
        assertEquals(dir.getAbsolutePath() + "/", DownloadDb.get().getDownloaded("201").getPath());

        // Held flat, then tilted sideways: the nearest layer moves most, the back the other way.
        tilt(sensors, 0);
        tilt(sensors, 20);
        float back = theme.findViewById(R.id.iv_back).getTranslationX();
        float one = theme.findViewById(R.id.iv_front_one).getTranslationX();
        float four = theme.findViewById(R.id.iv_front_four).getTranslationX();
        assertTrue(four > one && one > 0 && back < 0);
        FeedsTest.shot(theme, "gravity_theme");

        theme.findViewById(R.id.fl_set).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.fl_set_all).performClick();
        FeedsTest.await(() -> ShowAnimationDb.get().getDefalutAnimatonInfo() != null);
        assertEquals("201", ShowAnimationDb.get().getDefalutAnimatonInfo().getDataId());
        assertTrue(ShowAnimationDb.get().getDefalutAnimatonInfo().isGravity());
    }

    @Test
    public void likeShareAndReportAGravityTheme() throws Exception {
        ThemeTest.shareTarget();
        MainActivity main = FeedsTest.main();
        FeedsTest.tab(main, 3);
        GravityFragment gravity = FeedsTest.page(main, GravityFragment.class);
        FeedsTest.await(() -> gravity.homeRecycleAdapter.getItemCount() == 3);
        LRecyclerView list = gravity.getView().findViewById(R.id.main_rlv);
        FeedsTest.item(list, FeedsTest.position(gravity.homeRecycleAdapter, "201")).findViewById(R.id.item_home_click).performClick();
        GravityActivity theme = StartTest.follow(main, GravityActivity.class);

        theme.findViewById(R.id.iv_fav).performClick();
        ThemeTest.signIn(theme);
        theme.findViewById(R.id.iv_fav).performClick();
        assertEquals("1", ((TextView) theme.findViewById(R.id.tv_fav)).getText().toString());
        FeedsTest.await(() -> ActionDb.get().queryActionData("201") != null && ActionDb.get().queryActionData("201").isLike());
        FeedsTest.await(() -> Long.valueOf(1).equals(DiyServerTest.served("gravity", "201").get("favorite_count")));

        theme.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView apps = share.findViewById(R.id.recycler_view);
        FeedsTest.await(() -> apps.getAdapter().getItemCount() == 2);
        FeedsTest.item(apps, 0).performClick();
        Intent sent = shadowOf(theme).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals(theme.getString(R.string.video_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));

        theme.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        int[] rebuilt = FeedsTest.rebuildsAfterUpdate(gravity.homeRecycleAdapter);
        report.findViewById(R.id.fl_type_3).performClick();
        report.findViewById(R.id.fl_report).performClick();
        theme.finish();
        FeedsTest.await(() -> ActionDb.get().queryActionData("201").isReport() && rebuilt[0] > 0);
        FeedsTest.pull(list);
        FeedsTest.await(() -> gravity.homeRecycleAdapter.getItemCount() == 2);
        assertEquals(-1, gravity.homeRecycleAdapter.getAdapterData().indexOf(theme.getIntent().getSerializableExtra("homeinfo")));
    }

    /** A rotation-vector reading for the phone turned degrees around its long axis. */
    private static void tilt(SensorManager sensors, double degrees) {
        double half = Math.toRadians(degrees) / 2;
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                new float[]{0, (float) Math.sin(half), 0, (float) Math.cos(half)}).build();
        for (int i = 0; i < 30; i++) shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
