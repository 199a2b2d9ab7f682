package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.velteren.callerscreen.activity.DiyActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ProcessActivity;
import com.velteren.callerscreen.activity.SelectPhotoActivity;
import com.velteren.callerscreen.activity.SelectVideoActivity;
import com.velteren.callerscreen.activity.TemplatesActivity;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.db.EffectsDb;
import com.velteren.callerscreen.db.TemplatesDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.fragment.TemplatesFragment;
import com.velteren.callerscreen.fragment.TrendingFragment;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.velteren.callerscreen.DiyTest.click;
import static com.velteren.callerscreen.StartTest.bindFileDownloader;
import static com.velteren.callerscreen.StartTest.follow;
import static com.velteren.callerscreen.StartTest.screen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DIY with the backend: the hub's templates, effects and templates downloaded, an export uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Media.Retriever.class)
public class DiyServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** DiyTest's device, whose user has also allowed notifications (so Main asks for nothing on its own). */
    @Before
    public void device() throws Exception {
        new DiyTest().device();
        // The app's effects database outlives a test in this JVM (CallerIdTest's recorder downloads one).
        ((DbManager) ReflectionHelpers.getField(EffectsDb.get(), "db")).delete(EffectsInfo.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BackendServer.reset();
        bindFileDownloader();
    }

    @After
    public void close() {
        new StartTest().closeActivities();
        FirebaseAuth.getInstance().signOut();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> served(String list, String id) {
        for (Map<String, Object> it : (List<Map<String, Object>>) BackendServer.data().get(list)) {
            if (id.equals(it.get("id"))) return it;
        }
        throw new AssertionError(id);
    }

    /** The texts of a view in each row the list shows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void hubShowsTheServersTemplatesPageByPageAndOpensOne() throws Exception {
        MainActivity main = DiyTest.main();
        // The Trending list's DIY card (type 4) opens the hub.
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        Media.until(() -> FeedsTest.ids(trending.homeRecycleAdapter).size() == 8);
        int card = 0;
        while (trending.homeRecycleAdapter.getAdapterData().get(card).getType() != 4) card++;
        FeedsTest.item(trending.getView().findViewById(R.id.main_rlv), card).findViewById(R.id.item_home_click).performClick();
        DiyActivity hub = follow(main, DiyActivity.class);
        RecyclerView grid = hub.findViewById(R.id.rv_templates);
        Media.until(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() > 0);
        assertEquals(Arrays.asList("140", "88", "60"), texts(grid, R.id.item_home_counts).subList(0, 3));
        Media.until(() -> TrendingTest.iconsShown(grid) >= 2);
        screen(hub, "diy_hub");
        grid.scrollBy(0, 100000);
        Media.until(() -> grid.getAdapter().getItemCount() == 5);
        grid.scrollBy(0, 100000);
        assertEquals("20", texts(grid, R.id.item_home_counts).get(grid.getChildCount() - 1));

        click(grid, 1, R.id.item_home_click);
        TemplatesInfo info = (TemplatesInfo) follow(hub, TemplatesActivity.class).getIntent().getSerializableExtra("templates_info");
        assertEquals("401", info.getData_id());
        assertEquals("PhotoDuo", info.getName());
    }

    @Test
    public void effectIsDownloadedUnzippedStoredPreviewedAndCounted() throws Exception {
        Media.add("video", Media.make(tmp.newFile("walk.mp4"), 6, "testsrc=size=240x320:rate=25", "-pix_fmt yuv420p"), 6000);
        SelectVideoActivity select = DiyTest.picker(DiyTest.main());
        click(select.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        ProcessActivity process = follow(select, ProcessActivity.class);
        process.findViewById(R.id.iv_effects).performClick();
        RecyclerView effects = process.findViewById(R.id.recycleview);
        // Every page of the catalogue: four, then the last one.
        Media.until(() -> effects.getAdapter().getItemCount() == 5);

        click(effects, 0, R.id.item_home_click);
        ViewGroup overlay = process.findViewById(R.id.fl_lottie);
        Media.until(() -> {
            EffectsInfo stored = EffectsDb.get().getEffectsData("301");
            return stored != null && stored.getVideo_path() != null && overlay.getChildCount() == 1
                    && ((LottieAnimationView) overlay.getChildAt(0)).getComposition() != null;
        });
        screen(process, "diy_effect_preview");
        EffectsInfo stored = EffectsDb.get().getEffectsData("301");
        assertEquals(FilePathUtils.ZIPFILEPAHT + "Pulse.zip", stored.getZip_path());
        assertTrue(new File(FilePathUtils.ZIPFILEPAHT + "Pulse/data.json").isFile());
        assertArrayEquals(Files.readAllBytes(Paths.get("target/media/e1.webm")), Files.readAllBytes(Paths.get(stored.getVideo_path())));
        assertTrue(overlay.isShown());
        assertEquals(45, ((LottieAnimationView) overlay.getChildAt(0)).getComposition().getEndFrame(), 0.1);
        Media.until(() -> served("effects", "301").get("downloads").equals(65L)); // reported in the background
    }

    @Test
    public void exportedVideoIsUploadedOnceSignedIn() throws Exception {
        Media.add("video", Media.make(tmp.newFile("trip.mp4"), 6, "testsrc=size=240x320:rate=25", "-pix_fmt yuv420p"), 6000);
        MainActivity main = DiyTest.main();
        SelectVideoActivity select = DiyTest.picker(main);
        click(select.findViewById(R.id.recycleview), 0, R.id.item_home_click);
        ProcessActivity process = follow(select, ProcessActivity.class);
        File out = DiyTest.export(process);

        process.findViewById(R.id.fl_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_google).performClick();
        Intent google = shadowOf(process).getNextStartedActivityForResult().intent;
        shadowOf(process).receiveResult(google, Activity.RESULT_OK, GoogleSignIn.resultIntent("g-77", "ana@mail.example", "Ana", "https://photos.example/ana.png"));
        Media.until(AppPreferences::getLoginStatus);
        String user = AppPreferences.getCurrentUserId();

        process.findViewById(R.id.fl_upload).performClick();
        // The device is on mobile data (Robolectric's default network), so the app asks first.
        assertEquals(process.getString(R.string.upload_not_wifi_tips), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        DiyTest.yes();
        String name = out.getName().replace(".mp4", "");
        Media.until(() -> UploadDb.get().getUploadData(name));
        assertEquals(process.getString(R.string.upload_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(process.findViewById(R.id.fl_upload).isClickable());
        screen(process, "diy_uploaded");
        String id = UploadDb.get().getUploadedResourceId(name);
        assertEquals(out.length(), served("themes", id).get("data_size"));
        assertEquals(user, served("themes", id).get("owner"));
        // Back on Main, the Me tab's My works syncs the user's uploads (u_upload_l) and finds it there, published.
        main.findViewById(R.id.fl_me).performClick();
        Media.until(() -> UploadDb.get().getUploadedStatus(id) == 1);
    }

    /** Main's Templates tab (installing its module first), with every page of its grid. */
    static RecyclerView templatesTab(MainActivity main) throws Exception {
        main.findViewById(R.id.fl_template).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        main.findViewById(R.id.fl_template).performClick();
        RecyclerView grid = MeTest.fragment(main, TemplatesFragment.class).getView().findViewById(R.id.rv_templates);
        Media.until(() -> grid.getAdapter().getItemCount() == 4);
        grid.scrollBy(0, 100000);
        Media.until(() -> grid.getAdapter().getItemCount() == 5);
        return grid;
    }

    @Test
    public void templateFromTheTabIsDownloadedUnzippedStoredAndOpensDownloaded() throws Exception {
        MainActivity main = DiyTest.main();
        RecyclerView grid = templatesTab(main);
        click(grid, 1, R.id.item_home_click);
        TemplatesActivity templates = follow(main, TemplatesActivity.class);
        templates.findViewById(R.id.fl_download).performClick();
        Media.until(() -> TemplatesDb.get().getTemplatesData("401") != null && TemplatesDb.get().getTemplatesData("401").getVideo_path() != null);
        assertEquals(2, follow(templates, SelectPhotoActivity.class).getIntent().getIntExtra("maxSelectNum", 0));
        String dir = FilePathUtils.TEMPLATESZIPFILEPAHT + "PhotoDuo/";
        for (String f : new String[]{"templates/data.json", "templates/1.mp3", "effects/data.json"}) {
            assertTrue(f, new File(dir + f).isFile());
        }
        TemplatesInfo stored = TemplatesDb.get().getTemplatesData("401");
        assertEquals(FilePathUtils.TEMPLATESZIPFILEPAHT + "PhotoDuo.zip", stored.getZip_path());
        assertArrayEquals(Files.readAllBytes(Paths.get("target/media/m1.webm")), Files.readAllBytes(Paths.get(stored.getVideo_path())));
        Media.until(() -> served("templates", "401").get("downloads").equals(89L)); // reported in the background
        screen(templates, "templates_downloaded");
        templates.finish();

        click(grid, 1, R.id.item_home_click);
        TemplatesActivity again = follow(main, TemplatesActivity.class);
        Media.until(() -> again.findViewById(R.id.fl_set).isShown());
        assertEquals(View.GONE, again.findViewById(R.id.fl_download).getVisibility());
    }

    @Test
    public void templateWithoutAnEffectVideoGoesFromItsZipStraightToThePhotos() throws Exception {
        MainActivity main = DiyTest.main();
        click(templatesTab(main), 0, R.id.item_home_click);
        TemplatesActivity templates = follow(main, TemplatesActivity.class);
        templates.findViewById(R.id.fl_download).performClick();
        // The unzip stores the template, then the next step finds no effect video and opens the picker.
        Media.until(() -> templates.findViewById(R.id.fl_set).isShown());
        assertEquals(2, follow(templates, SelectPhotoActivity.class).getIntent().getIntExtra("maxSelectNum", 0));
        assertEquals(FilePathUtils.TEMPLATESZIPFILEPAHT + "SimpleSlides.zip", TemplatesDb.get().getTemplatesData("402").getZip_path());
        assertEquals(null, TemplatesDb.get().getTemplatesData("402").getVideo_path());
        assertTrue(new File(FilePathUtils.TEMPLATESZIPFILEPAHT + "SimpleSlides/templates/1.mp3").isFile());
    }
}
