package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.IntroducingActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ProcessActivity;
import com.velteren.callerscreen.activity.RecordVideoActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SelectAudioActivity;
import com.velteren.callerscreen.activity.VideoCallerActivity;
import com.velteren.callerscreen.bean.CallerIdVideoInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.velteren.callerscreen.cameralibrary.JCameraView;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.stubserver.BackendServer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.velteren.callerscreen.StartTest.follow;
import static com.velteren.callerscreen.StartTest.launch;
import static com.velteren.callerscreen.StartTest.screen;
import static com.velteren.callerscreen.StartTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Caller-ID video: set up from the Me tab, record, upload, preview/delete, and contacts' videos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CallerIdTest.Recorder.class, CallerIdTest.Lens.class})
public class CallerIdTest {

    /** The phone: a back camera turned 90°, a 720p camcorder profile, one song, players that play anything. */
    @Before
    public void device() throws Exception {
        BackendServer.reset();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
                1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File song = ffmpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Music"), "song.m4a"), "sine=frequency=660");
        ShadowContentResolver.registerProviderInternal("media", new Rows(new String[]{"_id", "title", "_display_name", "_data", "_size", "duration"},
                new Object[]{1, "song", "song.m4a", song.getPath(), song.length(), 2000}));
    }

    @After
    public void close() {
        new StartTest().closeActivities();
        FirebaseAuth.getInstance().signOut();
    }

    /** Rows a system provider holds; each query answers them all. */
    static class Rows extends ContentProvider {
        final String[] columns;
        final Object[][] rows;

        Rows(String[] columns, Object[]... rows) {
            this.columns = columns;
            this.rows = rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's recorder: what it records lands, as an mp4, at the path the app set. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                video(new File(getOutputPath()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device's camera: a picture comes back as a JPEG, on the main thread. */
    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject
        Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 120, 40));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
        }
    }

    static File ffmpeg(File out, String... sources) throws Exception {
        ArrayList<String> c = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error"));
        for (String s : sources) c.addAll(Arrays.asList("-f", "lavfi", "-i", s));
        c.addAll(Arrays.asList("-t", "2", "-pix_fmt", "yuv420p", out.getPath()));
        out.getParentFile().mkdirs();
        Process p = new ProcessBuilder(c).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    /** A 2 s portrait clip with sound, as the camera records it; the device's retriever knows its metadata. */
    static File video(File out) throws Exception {
        ffmpeg(out, "testsrc=size=360x640:rate=25", "sine=frequency=440");
        String[] meta = {"0", "360", "640", "2000", "400000"};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_BITRATE};
        for (int i = 0; i < keys.length; i++) ShadowMediaMetadataRetriever.addMetadata(out.getPath(), keys[i], meta[i]);
        return out;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    static MainActivity main() throws Exception {
        Activity start = launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        return follow(guide, MainActivity.class);
    }

    /** Delivers a finished screen's result to the one that started it, as the system does. */
    static void result(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    /** The user answers the system's permission dialog that {@code a} opened last: allow or deny all. */
    static void answer(Activity a, boolean allow) {
        Intent ask = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Shadows.shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        ShadowLooper.idleMainLooper();
    }

    /** The device makes the camera view's preview surface. */
    static void surface(JCameraView camera) {
        SurfaceView view = (SurfaceView) camera.getChildAt(0);
        SurfaceHolder holder = Shadows.shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : new ArrayList<>(Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
    }

    static View glyph(ViewGroup root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void setupFromMeTabReachesTheRecorder() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.fl_me).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fl_video_caller).performClick();
        VideoCallerActivity settings = follow(main, VideoCallerActivity.class);
        screen(settings, "callerid_settings");
        settings.findViewById(R.id.tv_manage_video_caller).performClick();
        IntroducingActivity intro = follow(settings, IntroducingActivity.class);
        screen(intro, "callerid_intro");
        intro.findViewById(R.id.tv_continue).performClick();
        result(intro, settings);
        ShadowLooper.idleMainLooper();
        screen(settings, "callerid_guidelines");
        ShadowDialog.getLatestDialog().findViewById(R.id.mbt_i_agree).performClick();
        ShadowLooper.idleMainLooper();
        settings.findViewById(R.id.tv_manage_video_caller).performClick();
        ShadowLooper.idleMainLooper();
        screen(settings, "callerid_module_dialog");
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        ShadowLooper.idleMainLooper();
        screen(settings, "callerid_module_installed");
        settings.findViewById(R.id.tv_manage_video_caller).performClick();
        ShadowLooper.idleMainLooper();
        answer(settings, true);
        RecordVideoActivity record = follow(settings, RecordVideoActivity.class);
        assertTrue(record.getIntent().getBooleanExtra("videocallerid", false));
    }

    @Test
    public void recordsWithTheChosenMusicAndHandsTheFileToTheEditor() throws Exception {
        launch();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        RecordVideoActivity record = track(Robolectric.buildActivity(RecordVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordVideoActivity.class).putExtra("videocallerid", true))).setup().visible().get();
        JCameraView camera = record.findViewById(R.id.jcameraview);
        surface(camera);
        record.findViewById(R.id.fl_select_audio).performClick();
        SelectAudioActivity audio = follow(record, SelectAudioActivity.class);
        RecyclerView songs = audio.findViewById(R.id.recycleview);
        waitFor(() -> songs.getAdapter().getItemCount() > 0);
        songs.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        songs.layout(0, 0, 320, 2000);
        songs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_add_audio).performClick();
        result(audio, record);
        screen(record, "callerid_recorder");
        View capture = camera.getChildAt(camera.getChildCount() - 1);
        capture.performClick();
        ShadowLooper.idleMainLooper();
        screen(record, "callerid_recording");
        ShadowMediaPlayer music = Shadows.shadowOf((MediaPlayer) ReflectionHelpers.getField(record, "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        System.out.println("DS " + music.getDataSource());
        capture.performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, music.getState());
        ShadowLooper.idleMainLooper();
        screen(record, "callerid_recorded");
        glyph(camera, "\u2713").performClick();
        ProcessActivity process = follow(record, ProcessActivity.class);
        String path = process.getIntent().getStringExtra("video_path");
        System.out.println("PATH " + path + " " + new File(path).length());
        assertTrue(path.startsWith(FilePathUtils.RECORDVIDEOFILEPAHT));
    }

    @Test
    public void uploadFromTheEditorSignsInVerifiesThePhoneAndStoresTheVideo() throws Exception {
        launch();
        SplitInstallManagerFactory.create(RuntimeEnvironment.getApplication()).startInstall(SplitInstallRequest.newBuilder().addModule("manage").build());
        ShadowLooper.idleMainLooper();
        File recorded = video(new File(FilePathUtils.RECORDVIDEOFILEPAHT, "video_1.mp4"));
        ProcessActivity process = track(Robolectric.buildActivity(ProcessActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class)
                .putExtra("video_path", recorded.getPath()).putExtra("is_record", true).putExtra("videocallerid", true))).setup().visible().get();
        process.findViewById(R.id.fl_save).performClick();
        View set = process.findViewById(R.id.fl_set_videocallerid);
        waitFor(set::isShown);
        screen(process, "callerid_exported");
        set.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_google).performClick();
        Intent google = Shadows.shadowOf(process).getNextStartedActivity();
        Shadows.shadowOf(process).receiveResult(google, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-42", "me@mail.example", "Me", "https://main.ringtheme.example/files/avatar1.png"));
        ShadowLooper.idleMainLooper();
        Intent phone = Shadows.shadowOf(process).getNextStartedActivity();
        assertEquals("com.firebase.ui.auth.SIGN_IN", phone.getAction());
        waitFor(() -> UserDb.get().getUserData(AppPreferences.getCurrentUserId()) != null);
        Shadows.shadowOf(process).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE_NUMBER, "+15550100002"));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> process.findViewById(R.id.ll_uploaded).isShown());
        screen(process, "callerid_uploaded");
        waitFor(() -> CallerIdVideoDb.get().queryCallerIdVideoData() != null);
        CallerIdVideoInfo mine = CallerIdVideoDb.get().queryCallerIdVideoData();
        System.out.println("ROW " + mine.getData_url() + " " + mine.getData_id() + " " + mine.getTel_number());
        process.findViewById(R.id.fl_uploaded_gotit).performClick();
        VideoCallerActivity settings = follow(process, VideoCallerActivity.class);
        TextView manage = settings.findViewById(R.id.tv_manage_video_caller);
        waitFor(() -> manage.getText().toString().equals(settings.getString(R.string.manage_video_caller_id)));
        screen(settings, "callerid_set");
    }

    @Test
    public void contactsVideosAreQueriedStoredAndDownloaded() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.STARRED, Phone.TYPE},
                new Object[]{"Mia", "+1 555-010-0001", "Mia", 1, 0, 0, Phone.TYPE_MOBILE},
                new Object[]{"Leo", "555 010 0009", "Leo", 2, 0, 0, Phone.TYPE_MOBILE}));
        Application app = RuntimeEnvironment.getApplication();
        Service downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads.onBind(new Intent()));
        MainActivity main = main();
        System.out.println("CC " + SingletonHelper.getCurrentCode().getCountry_code());
        waitFor(() -> {
            HomeInfo mia = ContactsVideoCallerIdDb.get().queryVideoCallerIdData("5550100001");
            return mia != null && mia.getPath() != null;
        });
        HomeInfo mia = ContactsVideoCallerIdDb.get().queryVideoCallerIdData("5550100001");
        System.out.println("MIA " + mia.getPath() + " " + mia.getDataUrl() + " " + new File(mia.getPath()).length());
    }
}
