package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.activity.ClipActivity;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.SelectAudioActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ProcessActivity;
import com.velteren.callerscreen.activity.RecordVideoActivity;
import com.velteren.callerscreen.activity.SelectVideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static com.velteren.callerscreen.StartTest.follow;
import static com.velteren.callerscreen.StartTest.launch;
import static com.velteren.callerscreen.StartTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Media.Retriever.class)
public class DiyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void device() {
        Media.reset();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        new StartTest().closeActivities();
    }

    /** Delivers the result of a finished screen to the one that started it, as the system does. */
    static void result(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    static void drag(View v, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1] == 0 ? from : to, v.getHeight() / 2f, 0));
        }
    }

    static MainActivity main() throws Exception {
        Activity start = launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        return follow(guide, MainActivity.class);
    }

    static void click(RecyclerView list, int position, int id) throws Exception {
        Media.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    @Test
    public void pickTrimMusicAndExport() throws Exception {
        File video = Media.add("video", Media.make(tmp.newFile("holiday.mp4"), 8, "testsrc=size=320x240:rate=25", "sine=frequency=440"), 8000);
        File song = Media.add("audio", Media.make(tmp.newFile("song.m4a"), 3, "sine=frequency=880"), 3000);
        MainActivity main = main();
        View diy = main.findViewById(R.id.fl_diy_red).isShown() ? main.findViewById(R.id.fl_diy_red) : main.findViewById(R.id.fl_diy);
        diy.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        ShadowLooper.idleMainLooper();
        diy.performClick();
        RecordVideoActivity record = follow(main, RecordVideoActivity.class);
        record.findViewById(R.id.iv_upload).performClick();
        SelectVideoActivity select = follow(record, SelectVideoActivity.class);
        screen(select, "select_video");
        click(select.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        ProcessActivity process = follow(select, ProcessActivity.class);
        screen(process, "process");
        process.findViewById(R.id.iv_clip).performClick();
        ClipActivity clip = follow(process, ClipActivity.class);
        RecyclerView strip = clip.findViewById(R.id.local_recycler_view);
        Media.until(() -> strip.getAdapter().getItemCount() == 10);
        View handles = clip.findViewById(R.id.local_thumb_view);
        int w = handles.getWidth();
        System.out.println("WIDTH " + w);
        drag(handles, 0, w / 8f);
        drag(handles, w, w * 7 / 8f);
        screen(clip, "clip");
        System.out.println("THUMB " + ((android.widget.ImageView) strip.getChildAt(0)).getDrawable() + " children " + strip.getChildCount() + " h " + strip.getHeight());
        android.graphics.drawable.Drawable d0 = ((android.widget.ImageView) strip.getChildAt(0)).getDrawable();
        if (d0 instanceof android.graphics.drawable.BitmapDrawable) System.out.println("BMP " + ((android.graphics.drawable.BitmapDrawable) d0).getBitmap() + " px " + Integer.toHexString(((android.graphics.drawable.BitmapDrawable) d0).getBitmap().getPixel(10,10)));
        System.out.println("TIMES " + ((TextView) clip.findViewById(R.id.tv_start_time)).getText() + " " + ((TextView) clip.findViewById(R.id.tv_end_time)).getText());
        clip.findViewById(R.id.iv_clip_done).performClick();
        result(clip, process);
        process.findViewById(R.id.iv_audio).performClick();
        SelectAudioActivity audio = follow(process, SelectAudioActivity.class);
        click(audio.findViewById(R.id.recycleview), 0, R.id.fl_add_audio);
        result(audio, process);
        process.findViewById(R.id.fl_save).performClick();
        Media.until(() -> process.findViewById(R.id.ll_action).isShown());
        screen(process, "exported");
        System.out.println("IMG " + ((android.widget.ImageView) process.findViewById(R.id.iv_image)).getDrawable());
        process.findViewById(R.id.iv_saved_play).performClick();
        File out = new File(Shadows.shadowOf(process).getNextStartedActivity().getStringExtra("video_path"));
        System.out.println("OUT " + out + "\n" + Media.probe(out));
    }
}
