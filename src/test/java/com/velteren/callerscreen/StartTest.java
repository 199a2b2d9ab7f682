package com.velteren.callerscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.view.View;



import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.StartActivity;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the launcher found through the manifest, the guide on a first run, Main after it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private static FlashApplication providersOf;

    /**
     * Starts the activity that the manifest's MAIN/LAUNCHER filter names, as the launcher does,
     * after installing the manifest's content providers as the system does before that. The
     * backend stand-in answers the app's hosts.
     */
    static ActivityController<Activity> launch() throws Exception {
        BackendServer.start();
        loadGraphics();
        FlashApplication app = (FlashApplication) RuntimeEnvironment.getApplication();
        // Once per process (a test's application): a later launch finds them in place.
        if (app != providersOf) {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
            providersOf = app;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(found.get(0).activityInfo.name);
        return track(Robolectric.buildActivity(cls, main.setClassName(app, cls.getName())).setup());
    }

    /**
     * Robolectric's native graphics load on their first use, and set up their buffer classes on
     * the first pixel copy; done from image-loading threads at once, either can abort the JVM, so
     * a test's thread makes the first use of both.
     */
    static void loadGraphics() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(4));
        bitmap.recycle();
    }

    static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }

    /** Closes what a test opened, so the next one starts the process's lifecycle anew. */
    @After
    public void closeActivities() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Builds the activity that {@code from} started, from its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return track(Robolectric.buildActivity(expected, next)).setup().visible().get();
    }

    /**
     * What the system does when the app binds FileDownloader's download service: it creates the
     * service (in its own process on a device, here in this one) and hands back its binder. The
     * app's side of FileDownloader (statics that outlive a test in this JVM) starts as in a new
     * process: not bound, no tasks, no messages held for the main looper, whose queue is emptied
     * between tests (a held message would block every later callback). The two processes share
     * FileDownloader's one message flow, whose receiver on the app's side is the gate to the
     * listeners; creating the service takes it over, so it is put back.
     */
    static void bindFileDownloader() {
        ReflectionHelpers.setField(ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler"), "service", null);
        ((List<?>) ReflectionHelpers.getField(FileDownloadList.getImpl(), "mList")).clear();
        ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(FileDownloader.getImpl(), "getLostConnectedHandler"), "mWaitingList")).clear();
        ((List<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "disposingList")).clear();
        ((Collection<?>) ReflectionHelpers.getField(FileDownloadMessageStation.getImpl(), "waitingQueue")).clear();
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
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
    public void firstRunGoesThroughTheGuideLaterRunsStraightToMain() throws Exception {
        Activity start = launch().visible().get();
        assertTrue(start instanceof StartActivity);
        View startButton = start.findViewById(R.id.start_start);
        assertEquals(View.VISIBLE, startButton.getVisibility());
        screen(start, "start_first_run");
        startButton.performClick();
        GuideActivity guide = follow(start, GuideActivity.class);
        screen(guide, "guide");
        guide.findViewById(R.id.fl_continue).performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = follow(guide, MainActivity.class);
        screen(main, "main");
        closeActivities();

        start = launch().visible().get();
        assertEquals(View.GONE, start.findViewById(R.id.start_start).getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        main = follow(start, MainActivity.class);
        for (int tab : new int[]{R.id.fl_home, R.id.fl_search, R.id.fl_template, R.id.fl_me}) {
            assertTrue(main.findViewById(tab).isShown());
        }
        screen(main, "main_later_run");
    }
}
