package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.telephony.PhoneNumberUtils;
import android.widget.Switch;
import com.velteren.callerscreen.activity.PreviewVideoCallerIdActivity;
import com.velteren.callerscreen.dialog.DialogGuidelines;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.cameralibrary.CameraInterface;
import com.velteren.callerscreen.module.videocallerid.UploadVideoCallerIdManager;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.HappyBase64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.util.DataSource;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import static com.velteren.callerscreen.StartTest.bindFileDownloader;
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
        StartTest.loadGraphics();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
                1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 48000, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        File song = ffmpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Music"), "song.m4a"), "sine=frequency=660");
        bindFileDownloader();
        ShadowContentResolver.registerProviderInternal("media", new Rows(new String[]{"_id", "title", "_display_name", "_data", "_size", "duration"},
                new Object[]{1, "song", "song.m4a", song.getPath(), song.length(), 2000}));
    }

    @Before
    public void clean() {
        CallerIdVideoDb.get().deleteCallerIdVideoData();
        ContactsVideoCallerIdDb.get().deleteCallerIdVideoData();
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
        ShadowLooper.idleMainLooper();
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

    /** What the stand-in answers a phone that asks for this number's caller-ID video (per_sou_lis), or null. */
    static JSONObject served(String number) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("stamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("tel_number_list", HappyBase64.happy_base64_encode(new JSONArray(Arrays.asList(number)).toString()));
        JSONArray data = new JSONObject(NetRequest.postSync("https://api.server.example/api/v2/per_sou_lis.php", p)).getJSONArray("data");
        return data.length() == 0 ? null : data.getJSONObject(0);
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    static void click(RecyclerView list, int position, int id) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static VideoCallerActivity settings() throws Exception {
        MainActivity main = main();
        Shadows.shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.fl_me).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fl_video_caller).performClick();
        return follow(main, VideoCallerActivity.class);
    }

    static RecordVideoActivity recorder() throws Exception {
        launch();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        RecordVideoActivity record = track(Robolectric.buildActivity(RecordVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                RecordVideoActivity.class).putExtra("videocallerid", true))).setup().visible().get();
        surface(record.findViewById(R.id.jcameraview));
        assertTrue(CameraInterface.isCameraInterface());
        return record;
    }

    @Test
    public void setupFromTheMeTabInstallsTheModuleAsksForTheCameraAndOpensTheRecorder() throws Exception {
        VideoCallerActivity settings = settings();
        assertTrue(((Switch) settings.findViewById(R.id.switch_video_caller)).isChecked());
        settings.findViewById(R.id.fl_call_screen_priority).performClick();
        assertTrue(settings.findViewById(R.id.ll_select_priority).isShown());
        screen(settings, "callerid_settings");
        settings.findViewById(R.id.fl_display_the_latest).performClick();
        assertEquals(2, AppPreferences.getSelectPriority());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_select_priority).getVisibility());

        TextView manage = settings.findViewById(R.id.tv_manage_video_caller);
        manage.performClick();
        IntroducingActivity intro = follow(settings, IntroducingActivity.class);
        screen(intro, "callerid_intro");
        intro.findViewById(R.id.tv_continue).performClick();
        result(intro, settings);
        ShadowLooper.idleMainLooper();
        Dialog guidelines = ShadowDialog.getLatestDialog();
        screen(settings, "callerid_guidelines");
        guidelines.findViewById(R.id.mbt_i_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(guidelines.isShowing());
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());

        manage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        assertTrue(settings.findViewById(R.id.fl_module_download).isShown());
        ShadowLooper.idleMainLooper();
        assertEquals(settings.getString(R.string.manage_download_complete), ((TextView) settings.findViewById(R.id.tv_download)).getText().toString());
        screen(settings, "callerid_module_installed");
        settings.findViewById(R.id.fl_bg).performClick();
        assertFalse(settings.findViewById(R.id.fl_module_download).isShown());

        manage.performClick();
        answer(settings, true);
        RecordVideoActivity record = follow(settings, RecordVideoActivity.class);
        assertTrue(record.getIntent().getBooleanExtra("videocallerid", false));
    }

    @Test
    public void recorderRecordsWithTheChosenMusicAndEffectAndHandsTheFileToTheEditor() throws Exception {
        RecordVideoActivity record = recorder();
        JCameraView camera = record.findViewById(R.id.jcameraview);
        record.findViewById(R.id.fl_select_audio).performClick();
        SelectAudioActivity audio = follow(record, SelectAudioActivity.class);
        click(audio.findViewById(R.id.recycleview), 0, R.id.fl_add_audio);
        result(audio, record);
        record.findViewById(R.id.iv_effects).performClick();
        click(record.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        ViewGroup overlay = record.findViewById(R.id.fl_lottie);
        waitFor(() -> overlay.getChildCount() > 0);
        record.findViewById(R.id.iv_effects_done).performClick();
        assertFalse(record.findViewById(R.id.fl_effects).isShown());
        screen(record, "callerid_recorder");

        View capture = camera.getChildAt(camera.getChildCount() - 1);
        capture.performClick();
        ShadowMediaPlayer music = Shadows.shadowOf((MediaPlayer) ReflectionHelpers.getField(record, "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        assertEquals(DataSource.toDataSource(new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Music"), "song.m4a").getPath()), music.getDataSource());
        screen(record, "callerid_recording");
        capture.performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, music.getState());
        screen(record, "callerid_recorded");
        glyph(camera, "\u2713").performClick();
        ProcessActivity process = follow(record, ProcessActivity.class);
        File recorded = new File(process.getIntent().getStringExtra("video_path"));
        assertEquals(new File(FilePathUtils.RECORDVIDEOFILEPAHT), recorded.getParentFile());
        assertTrue(recorded.length() > 0);
        assertTrue(process.getIntent().getBooleanExtra("videocallerid", false));
        assertEquals("Pulse", ((EffectsInfo) process.getIntent().getParcelableExtra("EffectsInfo")).getName());
    }

    @Test
    public void photoTakenWithALongPressOpensAsACallScreen() throws Exception {
        RecordVideoActivity record = recorder();
        JCameraView camera = record.findViewById(R.id.jcameraview);
        camera.getChildAt(camera.getChildCount() - 1).performLongClick();
        ShadowLooper.idleMainLooper();
        Intent next = null;
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(record).getNextStartedActivity();
        }
        assertEquals(ResultsActivity.class.getName(), next.getComponent().getClassName());
        HomeInfo theme = (HomeInfo) next.getSerializableExtra("homeinfo");
        assertEquals(6, theme.getType());
        byte[] png = Files.readAllBytes(new File(theme.getPath()).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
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
        int[] signedIn = ThemeTest.signInOk();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_google).performClick();
        Intent google = Shadows.shadowOf(process).getNextStartedActivity();
        Shadows.shadowOf(process).receiveResult(google, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-42", "me@mail.example", "Me", "https://main.ringtheme.example/files/avatar1.png"));
        ShadowLooper.idleMainLooper();
        Intent phone = Shadows.shadowOf(process).getNextStartedActivity();
        assertEquals("com.firebase.ui.auth.SIGN_IN", phone.getAction());
        waitFor(() -> signedIn[0] > 0);
        Shadows.shadowOf(process).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE_NUMBER, "+15550100002"));
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitFor(() -> process.findViewById(R.id.ll_uploaded).isShown());
        screen(process, "callerid_uploaded");
        waitFor(() -> CallerIdVideoDb.get().queryCallerIdVideoData() != null);
        CallerIdVideoInfo mine = CallerIdVideoDb.get().queryCallerIdVideoData();
        File exported = new File(mine.getData_url());
        assertEquals(new File(FilePathUtils.VIDEOCALLEIDRPAHT), exported.getParentFile());
        assertEquals("+15550100002", mine.getTel_number());
        JSONObject held = served("15550100002");
        assertEquals(mine.getData_id(), held.getString("id"));
        assertArrayEquals(Files.readAllBytes(exported.toPath()), fetch(held.getString("data_url")));

        process.findViewById(R.id.fl_uploaded_gotit).performClick();
        VideoCallerActivity settings = follow(process, VideoCallerActivity.class);
        TextView manage = settings.findViewById(R.id.tv_manage_video_caller);
        waitFor(() -> manage.getText().toString().equals(settings.getString(R.string.manage_video_caller_id)));
        screen(settings, "callerid_set");
        settings.findViewById(R.id.iv_black).performClick();
        follow(settings, MainActivity.class);
    }

    /** Mia's phone, where her video (the stand-in's 501) was set up before. */
    @Test
    public void storedVideoIsShownHiddenPreviewedAndDeleted() throws Exception {
        File mine = video(new File(FilePathUtils.VIDEOCALLEIDRPAHT, "mine.mp4"));
        CallerIdVideoInfo row = new CallerIdVideoInfo();
        row.setData_url(mine.getPath());
        row.setData_id("501");
        row.setTel_number("+15550100001");
        CallerIdVideoDb.get().saveCallerIdVideoData(row);
        AppPreferences.setShowIntroducing(false);
        AppPreferences.setShowGuidelines(false);
        VideoCallerActivity settings = settings();
        Switch show = settings.findViewById(R.id.switch_video_caller);
        show.performClick();
        waitFor(() -> {
            try {
                return "0".equals(served("15550100001").getString("is_show"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertFalse(AppPreferences.getShowCallerVideo());
        show.performClick();
        waitFor(() -> {
            try {
                return "1".equals(served("15550100001").getString("is_show"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        TextView manage = settings.findViewById(R.id.tv_manage_video_caller);
        waitFor(() -> manage.getText().toString().equals(settings.getString(R.string.manage_video_caller_id)));
        manage.performClick();
        PreviewVideoCallerIdActivity preview = follow(settings, PreviewVideoCallerIdActivity.class);
        assertEquals(PhoneNumberUtils.formatNumber("5550100001", "US"), ((TextView) preview.findViewById(R.id.results_phone)).getText().toString());
        screen(preview, "callerid_preview");
        preview.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        waitFor(preview::isFinishing);
        assertFalse(mine.exists());
        assertNull(CallerIdVideoDb.get().queryCallerIdVideoData());
        assertNull(served("15550100001"));
    }

    @Test
    public void contactsVideosAreQueriedStoredAndDownloaded() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Rows(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID, Phone.STARRED, Phone.TYPE},
                new Object[]{"Mia", "(555) 010-0001", "Mia", 1, 0, 0, Phone.TYPE_MOBILE},
                new Object[]{"Leo", "+1 555 010 0009", "Leo", 2, 0, 0, Phone.TYPE_MOBILE}));
        main();
        waitFor(() -> {
            HomeInfo mia = ContactsVideoCallerIdDb.get().queryVideoCallerIdData("5550100001");
            return mia != null && mia.getPath() != null;
        });
        HomeInfo mia = ContactsVideoCallerIdDb.get().queryVideoCallerIdData("5550100001");
        assertEquals("501", mia.getDataId());
        assertEquals(3, mia.getType());
        assertArrayEquals(fetch(mia.getDataUrl()), Files.readAllBytes(new File(mia.getPath()).toPath()));
        assertNull(ContactsVideoCallerIdDb.get().queryVideoCallerIdData("5550100009"));
    }

    @Test
    public void uploadsOnlyFilesUnder20MiB() throws Exception {
        launch();
        for (long size : new long[]{20L << 20, (20L << 20) - 1}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), size + ".mp4");
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(size);
            }
            final boolean[][] got = new boolean[1][];
            UploadVideoCallerIdManager.uploadVideoCallerId(file.getPath(), (ok, id, tooBig) -> got[0] = new boolean[]{ok, tooBig});
            waitFor(() -> got[0] != null);
            assertFalse(got[0][0]);
            assertEquals(size == 20L << 20, got[0][1]);
        }
    }

    @Test
    public void leavingTheIntroductionKeepsItForNextTime() throws Exception {
        VideoCallerActivity settings = settings();
        settings.findViewById(R.id.tv_manage_video_caller).performClick();
        IntroducingActivity intro = follow(settings, IntroducingActivity.class);
        intro.findViewById(R.id.iv_black).performClick();
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(intro).getResultCode());
        result(intro, settings);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogGuidelines);
        settings.findViewById(R.id.tv_manage_video_caller).performClick();
        follow(settings, IntroducingActivity.class);
    }
}
