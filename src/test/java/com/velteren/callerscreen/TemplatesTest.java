package com.velteren.callerscreen;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.activity.PlayVideoActivity;
import com.velteren.callerscreen.activity.SelectPhotoActivity;
import com.velteren.callerscreen.activity.TemplatesActivity;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.utils.FilePathUtils;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static com.velteren.callerscreen.DiyTest.click;
import static com.velteren.callerscreen.DiyTest.install;
import static com.velteren.callerscreen.DiyTest.result;
import static com.velteren.callerscreen.StartTest.follow;
import static com.velteren.callerscreen.StartTest.screen;
import static com.velteren.callerscreen.StartTest.track;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Photo templates: the user's photos in a downloaded template, previewed and exported to a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Media.Retriever.class)
public class TemplatesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Two image layers of one second each, 160x240 at 25 frames a second. */
    private static final String TEMPLATE = "{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":50,\"w\":160,\"h\":240,\"assets\":["
            + "{\"id\":\"image_0\",\"w\":160,\"h\":240,\"u\":\"images/\",\"p\":\"a.png\",\"e\":0},"
            + "{\"id\":\"image_1\",\"w\":160,\"h\":240,\"u\":\"images/\",\"p\":\"b.png\",\"e\":0}],\"layers\":["
            + layer(1, 0, 0, 25) + "," + layer(2, 1, 25, 50) + "]}";

    private static String layer(int index, int image, int in, int out) {
        return "{\"ind\":" + index + ",\"ty\":2,\"refId\":\"image_" + image + "\",\"sr\":1,\"ks\":{\"o\":{\"a\":0,\"k\":100},"
                + "\"r\":{\"a\":0,\"k\":0},\"p\":{\"a\":0,\"k\":[80,120,0]},\"a\":{\"a\":0,\"k\":[80,120,0]},"
                + "\"s\":{\"a\":0,\"k\":[100,100,100]}},\"ao\":0,\"ip\":" + in + ",\"op\":" + out + ",\"st\":0,\"bm\":0}";
    }

    @Before
    public void device() {
        new DiyTest().device();
        // The previews animate without end: frames come as time passes, not all at once.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void close() {
        new StartTest().closeActivities();
    }

    /**
     * A template as its download left it: templates/ (data.json, images, 1.mp3 when it has music),
     * effects/data.json and the effect video. Opened as the templates list opens it.
     */
    TemplatesActivity open(String name, boolean music) throws Exception {
        return open(name, music, null, 2);
    }

    /** As above, of the given type (null, or "New_Type_Repeat": its photos fill the image layers over again), asking for that many photos. */
    TemplatesActivity open(String name, boolean music, String type, int photos) throws Exception {
        File dir = new File(FilePathUtils.TEMPLATESZIPFILEPAHT, name);
        new File(dir, "templates/images").mkdirs();
        new File(dir, "effects").mkdirs();
        Files.write(new File(dir, "templates/data.json").toPath(), TEMPLATE.getBytes());
        Files.write(new File(dir, "effects/data.json").toPath(), TEMPLATE.replace("\"p\":\"", "\"p\":\"fx_").getBytes());
        if (music) {
            Media.make(new File(dir, "templates/1.mp3"), 2, "sine=frequency=660");
        }
        TemplatesInfo info = new TemplatesInfo();
        info.setName(name);
        info.setType(type);
        info.setSnippet_counts(String.valueOf(photos));
        info.setDuration(2);
        info.setDownload_counts("12");
        info.setZip_path(dir + ".zip");
        info.setVideo_url(Media.make(tmp.newFile(name + "_preview.mp4"), 1, "testsrc=size=160x240:rate=25").getPath());
        info.setVideo_source("https://server.ringtone.example/templates/" + name + ".webm");
        info.setVideo_path(Media.make(tmp.newFile(name + ".webm"), 1, "color=c=red:s=64x64:r=25,format=rgba,"
                + "geq=r='r(X,Y)':g='g(X,Y)':b='b(X,Y)':a='255*lt(X,16)*lt(Y,16)'", "-c:v libvpx-vp9 -pix_fmt yuva420p").getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemplatesActivity.class).putExtra("templates_info", info);
        TemplatesActivity templates = track(Robolectric.buildActivity(TemplatesActivity.class, intent)).setup().visible().get();
        Media.until(() -> templates.findViewById(R.id.fl_set).isShown());
        return templates;
    }

    /** Picks the photos in the template's picker, which returns only once as many as the template holds are chosen. */
    static void pick(TemplatesActivity templates) throws Exception {
        templates.findViewById(R.id.fl_set).performClick();
        SelectPhotoActivity select = follow(templates, SelectPhotoActivity.class);
        RecyclerView photos = select.findViewById(R.id.recycleview);
        click(photos, 0, R.id.item_home_click);
        select.findViewById(R.id.fl_add).performClick();
        assertFalse(select.isFinishing());
        click(photos, 1, R.id.item_home_click);
        show(select, "templates_photos");
        select.findViewById(R.id.fl_add).performClick();
        assertEquals(888, Shadows.shadowOf(select).getResultCode());
        result(select, templates);
    }

    /** Lets a frame pass (with its layout) before the screen is saved. */
    static void show(android.app.Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        screen(activity, name);
    }

    @Test
    public void photosInATemplateArePreviewedAndExportedToAVideo() throws Exception {
        File orange = Media.add("images", Media.make(tmp.newFile("orange.png"), 1, "color=c=orange:s=160x240", "-frames:v 1"), 0);
        File green = Media.add("images", Media.make(tmp.newFile("green.png"), 1, "color=c=green:s=160x240", "-frames:v 1"), 0);
        TemplatesActivity templates = open("sunny", true);
        pick(templates);
        Media.until(() -> templates.findViewById(R.id.iv_export).isShown());
        show(templates, "templates_preview");
        JSONArray assets = new JSONObject(new String(Files.readAllBytes(new File(FilePathUtils.TEMPLATESZIPFILEPAHT, "sunny/templates/data.json").toPath())))
                .getJSONArray("assets");
        assertArrayEquals(new String[]{orange.getName(), green.getName()},
                new String[]{assets.getJSONObject(0).getString("p"), assets.getJSONObject(1).getString("p")});

        install();
        templates.findViewById(R.id.iv_export).performClick();
        Media.until(() -> templates.findViewById(R.id.ll_action).isShown());
        show(templates, "templates_exported");
        templates.findViewById(R.id.iv_saved_play).performClick();
        File out = new File(follow(templates, PlayVideoActivity.class).getIntent().getStringExtra("video_path"));
        assertEquals(new File(FilePathUtils.DIYVIDEOFILEPAHTNEW), out.getParentFile());
        String probe = Media.probe(out);
        assertTrue(probe, probe.contains("codec_type=video") && probe.contains("codec_type=audio"));
        assertEquals(2, Media.seconds(out), 0.2);
        int[] second = Media.rgb(out, 80, 120);
        assertTrue(second[0] < 30 && Math.abs(second[1] - 128) < 20 && second[2] < 30);
        int[] effect = Media.rgb(out, 10, 10);
        assertTrue(effect[0] > 200 && effect[1] < 60);
    }

    @Test
    public void aPhotoUntickedAtTheLimitIsNoLongerChosen() throws Exception {
        File orange = Media.add("images", Media.make(tmp.newFile("orange.png"), 1, "color=c=orange:s=160x240", "-frames:v 1"), 0);
        Media.add("images", Media.make(tmp.newFile("green.png"), 1, "color=c=green:s=160x240", "-frames:v 1"), 0);
        File blue = Media.add("images", Media.make(tmp.newFile("blue.png"), 1, "color=c=blue:s=160x240", "-frames:v 1"), 0);
        TemplatesActivity templates = open("windy", false);
        templates.findViewById(R.id.fl_set).performClick();
        SelectPhotoActivity select = follow(templates, SelectPhotoActivity.class);
        RecyclerView photos = select.findViewById(R.id.recycleview);
        click(photos, 0, R.id.item_home_click);
        click(photos, 1, R.id.item_home_click);
        click(photos, 1, R.id.item_home_click);
        assertEquals(select.getString(R.string.selected_choose, 1, 2), ((TextView) select.findViewById(R.id.tv_selected)).getText().toString());
        select.findViewById(R.id.fl_add).performClick();
        assertFalse(select.isFinishing());
        click(photos, 2, R.id.item_home_click);
        select.findViewById(R.id.fl_add).performClick();
        result(select, templates);
        assertEquals(Arrays.asList(orange.getPath(), blue.getPath()), Shadows.shadowOf(select).getResultIntent().getStringArrayListExtra("selected_paths"));
    }

    @Test
    public void aRepeatTemplateFillsItsImagesAgainWithFewerPhotos() throws Exception {
        File orange = Media.add("images", Media.make(tmp.newFile("orange.png"), 1, "color=c=orange:s=160x240", "-frames:v 1"), 0);
        TemplatesActivity templates = open("rainy", false, "New_Type_Repeat", 1);
        templates.findViewById(R.id.fl_set).performClick();
        SelectPhotoActivity select = follow(templates, SelectPhotoActivity.class);
        click(select.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        select.findViewById(R.id.fl_add).performClick();
        result(select, templates);
        Media.until(() -> templates.findViewById(R.id.iv_export).isShown());
        JSONArray assets = new JSONObject(new String(Files.readAllBytes(new File(FilePathUtils.TEMPLATESZIPFILEPAHT, "rainy/templates/data.json").toPath())))
                .getJSONArray("assets");
        assertArrayEquals(new String[]{orange.getName(), "1" + orange.getName()},
                new String[]{assets.getJSONObject(0).getString("p"), assets.getJSONObject(1).getString("p")});
        assertTrue(new File(FilePathUtils.TEMPLATESZIPFILEPAHT, "rainy/templates/images/1" + orange.getName()).exists());
    }

    @Test
    public void templateWithoutAnyMusicFailsToExportAndSaysSo() throws Exception {
        Media.add("images", Media.make(tmp.newFile("a.png"), 1, "color=c=orange:s=160x240", "-frames:v 1"), 0);
        Media.add("images", Media.make(tmp.newFile("b.png"), 1, "color=c=green:s=160x240", "-frames:v 1"), 0);
        TemplatesActivity templates = open("quiet", false);
        pick(templates);
        Media.until(() -> templates.findViewById(R.id.iv_export).isShown());
        install();
        templates.findViewById(R.id.iv_export).performClick();
        Media.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(templates.getString(R.string.make_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(templates.findViewById(R.id.ll_action).isShown());
        String[] saved = new File(FilePathUtils.DIYVIDEOFILEPAHTNEW).list();
        assertTrue(saved == null || saved.length == 0);
    }
}
