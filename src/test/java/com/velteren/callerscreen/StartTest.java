package com.velteren.callerscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;



import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.StartActivity;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher found through the manifest, the guide on a first run, Main after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the launcher does. */
    static ActivityController<Activity> launch() throws Exception {
        FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(found.get(0).activityInfo.name);
        return Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup();
    }

    /** Builds the activity that {@code from} started, from its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }

    static void screen(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target/screens").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/screens/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void firstRunGoesThroughTheGuideToMain() throws Exception {
        Activity start = launch().visible().get();
        assertTrue(start instanceof StartActivity);
        assertTrue(Utils.getIsFirstNew());
        View startButton = start.findViewById(R.id.start_start);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        screen(start, "start_first_run");
        startButton.performClick();
        GuideActivity guide = follow(start, GuideActivity.class);
        screen(guide, "guide");
        guide.findViewById(R.id.fl_continue).performClick();
        MainActivity main = follow(guide, MainActivity.class);
        screen(main, "main");
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunWaitsForTheAppOpenAdThenOpensMain() throws Exception {
        FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();
        AppPreferences.setNewVersion(Utils.getVersionName(app));
        Activity start = launch().visible().get();
        assertEquals(View.GONE, start.findViewById(R.id.start_start).getVisibility());
        assertEquals(null, Shadows.shadowOf(start).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        MainActivity main = follow(start, MainActivity.class);
        screen(main, "main_later_run");
    }
}
