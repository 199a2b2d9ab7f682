package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.velteren.callerscreen.activity.ClipActivity;
import com.velteren.callerscreen.activity.DraftsActivity;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.PlayVideoActivity;
import com.velteren.callerscreen.activity.ProcessActivity;
import com.velteren.callerscreen.activity.RecordVideoActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SelectAudioActivity;
import com.velteren.callerscreen.activity.SelectVideoActivity;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.fragment.PictureFragment;
import com.velteren.callerscreen.utils.FilePathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.velteren.callerscreen.StartTest.follow;
import static com.velteren.callerscreen.StartTest.launch;
import static com.velteren.callerscreen.StartTest.screen;
import static com.velteren.callerscreen.StartTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DIY: pick a video or photo, trim, change the music, add an effect, export, drafts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Media.Retriever.class)
public class DiyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A device with no media, drafts or saved videos yet, whose user allows what the app asks for. */
    @Before
    public void device() {
        Media.reset();
        StartTest.loadGraphics();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        for (String dir : new String[]{FilePathUtils.DRAFTVIDEOFILEPAHT, FilePathUtils.DIYVIDEOFILEPAHTNEW}) {
            File[] files = new File(dir).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    @After
    public void close() {
        new StartTest().closeActivities();
    }

    /** From the launcher through the guide to Main. */
    static MainActivity main() throws Exception {
        Activity start = launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        return follow(guide, MainActivity.class);
    }

    /** Main's DIY (installing its module first) to the recorder, and on to its picker. */
    static SelectVideoActivity picker(MainActivity main) throws Exception {
        View diy = main.findViewById(R.id.fl_diy_red).isShown() ? main.findViewById(R.id.fl_diy_red) : main.findViewById(R.id.fl_diy);
        diy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        ShadowLooper.idleMainLooper();
        diy.performClick();
        RecordVideoActivity record = follow(main, RecordVideoActivity.class);
        record.findViewById(R.id.iv_upload).performClick();
        return follow(record, SelectVideoActivity.class);
    }

    /** Waits for the list to hold more than {@code position} rows, lays it out and clicks a view of that row. */
    static void click(RecyclerView list, int position, int id) throws Exception {
        Media.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    static String text(RecyclerView list, int id) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** Delivers the result of a finished screen to the one that started it, as the system does. */
    static void result(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] == 0 ? from : to, v.getHeight() / 2f, 0));
        }
    }

    static void yes() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Saves (when the screen allows it), waits for the export to end and returns the file the play button opens. */
    static File export(ProcessActivity process) throws Exception {
        process.findViewById(R.id.fl_save).performClick();
        Media.until(() -> process.findViewById(R.id.ll_action).isShown());
        process.findViewById(R.id.iv_saved_play).performClick();
        return new File(follow(process, PlayVideoActivity.class).getIntent().getStringExtra("video_path"));
    }

    /** The "manage" module, as Main installs it when DIY or Templates is first tapped. */
    static void install() {
        SplitInstallManagerFactory.create(RuntimeEnvironment.getApplication()).startInstall(SplitInstallRequest.newBuilder().addModule("manage").build());
        ShadowLooper.idleMainLooper();
    }

    static ProcessActivity editor(Intent intent) {
        install();
        return track(Robolectric.buildActivity(ProcessActivity.class, intent)).setup().visible().get();
    }

    static Intent edit(File video) {
        return new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class).putExtra("video_path", video.getPath());
    }

    @Test
    public void pickedVideoIsTrimmedGivenMusicExportedAndShared() throws Exception {
        File video = Media.add("video", Media.make(tmp.newFile("holiday.mp4"), 8, "testsrc=size=320x240:rate=25", "sine=frequency=440", "-pix_fmt yuv420p"), 8000);
        Media.add("video", Media.make(tmp.newFile("short.mp4"), 5, "testsrc=size=320x240:rate=25", "-pix_fmt yuv420p"), 5000);
        Media.add("audio", Media.make(tmp.newFile("song.m4a"), 3, "sine=frequency=880"), 3000);
        SelectVideoActivity select = picker(main());
        RecyclerView videos = select.findViewById(R.id.recycleview);
        Media.until(() -> videos.getAdapter().getItemCount() > 0);
        assertEquals(1, videos.getAdapter().getItemCount());
        screen(select, "diy_pick_video");
        click(videos, 0, R.id.item_home_click);
        ProcessActivity process = follow(select, ProcessActivity.class);
        assertEquals(video.getPath(), process.getIntent().getStringExtra("video_path"));

        process.findViewById(R.id.iv_clip).performClick();
        ClipActivity clip = follow(process, ClipActivity.class);
        RecyclerView strip = clip.findViewById(R.id.local_recycler_view);
        Media.until(() -> strip.getAdapter().getItemCount() == 10);
        View handles = clip.findViewById(R.id.local_thumb_view);
        drag(handles, 0, handles.getWidth() / 8f);
        drag(handles, handles.getWidth(), handles.getWidth() * 7 / 8f);
        assertEquals("00:01", ((TextView) clip.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("00:07", ((TextView) clip.findViewById(R.id.tv_end_time)).getText().toString());
        screen(clip, "diy_trim");
        clip.findViewById(R.id.iv_clip_done).performClick();
        assertEquals(987, Shadows.shadowOf(clip).getResultCode());
        result(clip, process);

        process.findViewById(R.id.iv_audio).performClick();
        SelectAudioActivity audio = follow(process, SelectAudioActivity.class);
        click(audio.findViewById(R.id.recycleview), 0, R.id.fl_add_audio);
        assertEquals(899, Shadows.shadowOf(audio).getResultCode());
        result(audio, process);

        File out = export(process);
        screen(process, "diy_exported");
        assertEquals(new File(FilePathUtils.DIYVIDEOFILEPAHTNEW), out.getParentFile());
        String probe = Media.probe(out);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        assertEquals(6, Media.seconds(out), 0.2);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(out).equals(i.getData())));

        process.findViewById(R.id.fl_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        process.findViewById(R.id.fl_set_callscreen).performClick();
        HomeInfo theme = (HomeInfo) follow(process, ResultsActivity.class).getIntent().getSerializableExtra("homeinfo");
        assertEquals(out.getPath(), theme.getPath());
        assertEquals(5, theme.getType());
    }

    @Test
    public void pickedPhotoOpensAsCallScreen() throws Exception {
        File photo = Media.add("images", Media.make(tmp.newFile("cat.png"), 1, "color=c=orange:s=90x160", "-frames:v 1"), 0);
        SelectVideoActivity select = picker(main());
        ArrayList<View> tabs = new ArrayList<>();
        select.findViewById(R.id.ltabindicator).findViewsWithText(tabs, select.getString(R.string.picture), View.FIND_VIEWS_WITH_TEXT);
        tabs.get(0).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = null;
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof PictureFragment) {
                list = f.getView().findViewById(R.id.recycleview);
            }
        }
        click(list, 0, R.id.item_home_click);
        HomeInfo theme = (HomeInfo) follow(select, ResultsActivity.class).getIntent().getSerializableExtra("homeinfo");
        assertEquals(photo.getPath(), theme.getPath());
        assertEquals(6, theme.getType());
        assertEquals("0", theme.getHas_audio());
    }

    @Test
    public void backFromTheEditorSavesADraftThatDraftsOpensRenamesAndDeletes() throws Exception {
        File video = Media.add("video", Media.make(tmp.newFile("party.mp4"), 6, "testsrc=size=240x320:rate=25", "-pix_fmt yuv420p"), 6000);
        MainActivity main = main();
        SelectVideoActivity select = picker(main);
        click(select.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        ProcessActivity process = follow(select, ProcessActivity.class);
        process.findViewById(R.id.iv_clip_black).performClick();
        yes();
        assertTrue(process.isFinishing());

        main.findViewById(R.id.fl_me).performClick();
        Media.until(() -> main.findViewById(R.id.vp_me) != null && main.findViewById(R.id.vp_me).findViewById(R.id.recycleview) != null);
        click(main.findViewById(R.id.vp_me).findViewById(R.id.recycleview), 0, R.id.item_home_click);
        DraftsActivity drafts = follow(main, DraftsActivity.class);
        RecyclerView list = drafts.findViewById(R.id.recycleView);
        click(list, 0, R.id.iv_more);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name)).setText("beach");
        yes();
        File draft = new File(FilePathUtils.DRAFTVIDEOFILEPAHT, "beach.mp4");
        Media.until(() -> list.getAdapter().getItemCount() == 1 && draft.exists() && "beach".equals(text(list, R.id.tv_name)));
        assertEquals(Media.seconds(video), Media.seconds(draft), 0.01);
        screen(drafts, "diy_drafts");

        click(list, 0, R.id.fl_item);
        Intent open = Shadows.shadowOf(drafts).getNextStartedActivity();
        assertEquals(draft.getPath(), open.getStringExtra("video_path"));
        assertTrue(open.getBooleanExtra("is_drafts", false));

        click(list, 0, R.id.iv_more);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_delete).performClick();
        yes();
        Media.until(() -> !draft.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void renamingADraftToAnotherDraftsNameKeepsBothFiles() throws Exception {
        File dir = new File(FilePathUtils.DRAFTVIDEOFILEPAHT);
        dir.mkdirs();
        File b = Media.make(new File(dir, "b.mp4"), 3, "testsrc=size=240x320:rate=25", "-pix_fmt yuv420p");
        File a = Media.make(new File(dir, "a.mp4"), 2, "testsrc=size=240x320:rate=25", "-pix_fmt yuv420p");
        a.setLastModified(b.lastModified() + 60_000);
        DraftsActivity drafts = track(Robolectric.buildActivity(DraftsActivity.class)).setup().visible().get();
        RecyclerView list = drafts.findViewById(R.id.recycleView);
        Media.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        click(list, 0, R.id.iv_more);
        assertEquals("a", text(list, R.id.tv_name));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fl_rename).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_name)).setText("b");
        int[] reloads = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                reloads[0]++;
            }
        });
        yes();
        Media.until(() -> reloads[0] > 0);
        assertEquals(3, Media.seconds(b), 0.1);
        assertTrue(a.exists());
        assertEquals(2, Media.seconds(a), 0.1);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void trimIsAtMostFifteenSecondsAndBackLeavesTheVideoWhole() throws Exception {
        File video = Media.make(tmp.newFile("long.mp4"), 20, "testsrc=size=320x240:rate=25", "-pix_fmt yuv420p");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).putExtra("video_path", video.getPath());
        ClipActivity clip = track(Robolectric.buildActivity(ClipActivity.class, intent)).setup().visible().get();
        RecyclerView strip = clip.findViewById(R.id.local_recycler_view);
        Media.until(() -> strip.getAdapter().getItemCount() == 13);
        assertEquals("00:15", ((TextView) clip.findViewById(R.id.tv_end_time)).getText().toString());
        View handles = clip.findViewById(R.id.local_thumb_view);
        drag(handles, 0, handles.getWidth() / 5f);
        clip.findViewById(R.id.iv_clip_done).performClick();
        Intent range = Shadows.shadowOf(clip).getResultIntent();
        assertTrue(range.getBooleanExtra("is_clip", false));
        int start = range.getIntExtra("startTime", -1);
        assertTrue(String.valueOf(start), start > 2000 && start < 5000);
        assertEquals(15000, range.getIntExtra("endTime", -1) - start);

        clip = track(Robolectric.buildActivity(ClipActivity.class, intent)).setup().visible().get();
        clip.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(987, Shadows.shadowOf(clip).getResultCode());
        assertFalse(Shadows.shadowOf(clip).getResultIntent().getBooleanExtra("is_clip", true));
    }

    @Test
    public void doneBeforeTheStripHasLoadedHandsOnTheFirstFifteenSecondsInMilliseconds() throws Exception {
        File video = Media.make(tmp.newFile("long.mp4"), 20, "testsrc=size=320x240:rate=25", "-pix_fmt yuv420p");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).putExtra("video_path", video.getPath());
        ClipActivity clip = track(Robolectric.buildActivity(ClipActivity.class, intent)).setup().visible().get();
        assertEquals(0, ((RecyclerView) clip.findViewById(R.id.local_recycler_view)).getAdapter().getItemCount());
        clip.findViewById(R.id.iv_clip_done).performClick();
        Intent range = Shadows.shadowOf(clip).getResultIntent();
        assertTrue(range.getBooleanExtra("is_clip", false));
        assertEquals(0, range.getIntExtra("startTime", -1));
        assertEquals(15000, range.getIntExtra("endTime", -1));
    }

    @Test
    public void exportRunsTheStepsOfTheChoicesMadeUnderTheWatermark() throws Exception {
        File video = Media.make(tmp.newFile("blue.mp4"), 2, "color=c=blue:s=320x240:r=25", "-pix_fmt yuv420p");
        File song = Media.make(tmp.newFile("song.m4a"), 1, "sine=frequency=880");
        EffectsInfo effect = new EffectsInfo();
        effect.setName("fx");
        effect.setVideo_path(Media.make(tmp.newFile("fx.webm"), 1, "color=c=red:s=64x64:r=25", "-c:v libvpx-vp9 -pix_fmt yuva420p").getPath());
        for (int choice = 0; choice < 4; choice++) {
            boolean music = (choice & 1) != 0, effects = (choice & 2) != 0;
            ProcessActivity process = editor(effects ? edit(video).putExtra("EffectsInfo", effect) : edit(video));
            if (music) {
                process.findViewById(R.id.iv_audio).performClick();
                Intent pick = Shadows.shadowOf(process).getNextStartedActivity();
                Shadows.shadowOf(process).receiveResult(pick, 899, new Intent().putExtra("audio_path", song.getPath()));
            }
            File out = export(process);
            String probe = Media.probe(out);
            assertEquals(probe, music, probe.contains("codec_type=audio"));
            assertEquals(2, Media.seconds(out), 0.2);
            int[] centre = Media.rgb(out, 160, 120), mark = Media.rgb(out, 20, 10);
            assertEquals(effects ? "red" : "blue", centre[0] > 150 && centre[2] < 100 ? "red" : centre[2] > 150 && centre[0] < 100 ? "blue" : "other");
            assertTrue(mark[0] + mark[1] + mark[2] > centre[0] + centre[1] + centre[2] + 150);
            close();
        }
    }

    @Test
    public void failedExportStepLetsTheUserLeaveWithNothingSaved() throws Exception {
        File broken = tmp.newFile("broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes());
        }
        File video = Media.make(tmp.newFile("blue.mp4"), 2, "color=c=blue:s=320x240:r=25", "-pix_fmt yuv420p");
        File song = Media.make(tmp.newFile("song.m4a"), 1, "sine=frequency=880");
        EffectsInfo effect = new EffectsInfo();
        effect.setName("fx");
        effect.setVideo_path(broken.getPath());
        // In turn the watermark, the music's extraction, its merge, the effect, and the effect after the music fail.
        Object[][] steps = {{broken, null, null}, {broken, song, null}, {video, broken, null}, {video, null, effect}, {video, song, effect}};
        for (Object[] step : steps) {
            Intent intent = edit((File) step[0]);
            ProcessActivity process = editor(step[2] == null ? intent : intent.putExtra("EffectsInfo", (EffectsInfo) step[2]));
            if (step[1] != null) {
                process.findViewById(R.id.iv_audio).performClick();
                Intent pick = Shadows.shadowOf(process).getNextStartedActivity();
                Shadows.shadowOf(process).receiveResult(pick, 899, new Intent().putExtra("audio_path", ((File) step[1]).getPath()));
            }
            process.findViewById(R.id.fl_save).performClick();
            assertFalse(process.findViewById(R.id.iv_back).isEnabled());
            Media.until(() -> process.findViewById(R.id.iv_back).isEnabled());
            assertFalse(process.findViewById(R.id.ll_action).isShown());
            String[] saved = new File(FilePathUtils.DIYVIDEOFILEPAHTNEW).list();
            assertTrue(saved == null || saved.length == 0);
            close();
        }
    }
}
