package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SelectContactActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.dialog.DialogToRate;
import com.velteren.callerscreen.fragment.TrendingFragment;
import com.velteren.callerscreen.service.VideoLiveWallpaper;
import com.velteren.callerscreen.service.VideoLiveWallpaper2;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.stubserver.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A theme's own screen: preview, download, set for all calls or for contacts, and the feed's check mark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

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
    public void previewDownloadAndSetForAllCallsThenTheRateDialog() throws Exception {
        grantAll();
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "101");
        theme.findViewById(R.id.iv_perview).performClick();
        FeedsTest.await(() -> theme.findViewById(R.id.fl_call).getVisibility() == View.VISIBLE);
        theme.findViewById(R.id.iv_exchange).performClick();
        assertTrue(AppPreferences.getIsLeftAnswer());
        FeedsTest.shot(theme, "theme_preview");

        download(theme);
        File file = new File(theme.getExternalFilesDir(""), "Aurora_101.mp4");
        assertEquals(file.getPath(), DownloadDb.get().getDownloaded("101").getPath());
        assertEquals(new File("target/media/t1.mp4").length(), file.length());
        // The count goes to updsou.php after the download, in the background.
        FeedsTest.await(() -> "951".equals(String.valueOf(DiyServerTest.served("themes", "101").get("download_count"))));
        JSONObject counted = FeedsTest.backend("getsou.php", "sort", "trending", "page", "1").getJSONArray("data").getJSONObject(1);
        assertEquals("101 951", counted.getString("id") + " " + counted.getString("download_count"));
        StyledPlayerView player = theme.findViewById(R.id.player_view);
        assertEquals(Uri.parse(file.getPath()), player.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        theme.findViewById(R.id.iv_has_audio).performClick();
        assertEquals(0f, player.getPlayer().getVolume(), 0f);

        theme.findViewById(R.id.fl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_set_all).performClick();
        FeedsTest.await(() -> ShowAnimationDb.get().getDefalutAnimatonInfo() != null);
        assertEquals(file.getPath(), ShowAnimationDb.get().getDefalutAnimatonInfo().getPath());
        FeedsTest.await(() -> ShadowDialog.getLatestDialog() instanceof DialogToRate);
        assertFalse(AppPreferences.getShowRate());
        FeedsTest.shot(theme, "theme_set");
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void setAsLiveWallpaperThroughTheTwoWallpaperServicesInTurn() throws Exception {
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "101");
        download(theme);
        theme.findViewById(R.id.fl_wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_continue).performClick();
        for (Class<?> service : new Class<?>[]{VideoLiveWallpaper2.class, VideoLiveWallpaper.class}) {
            Intent picker = shadowOf(theme).getNextStartedActivityForResult().intent;
            ComponentName chosen = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
            assertEquals(service.getName(), chosen.getClassName());
            Wallpapers.live = chosen;
            shadowOf(theme).receiveResult(picker, Activity.RESULT_OK, null);
            assertEquals(service.getName(), AppPreferences.getVideoWallpaperService());
            theme.findViewById(R.id.fl_wallpaper).performClick();
        }
        assertEquals(DownloadDb.get().getDownloaded("101").getPath(), AppPreferences.getVideoWallpaperPath());
    }

    @Test
    public void likeAndReportAskForSignInFirst() throws Exception {
        MainActivity main = FeedsTest.main();
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        ResultsActivity theme = open(main, "101");
        theme.findViewById(R.id.iv_fav).performClick();
        signIn(theme);
        theme.findViewById(R.id.iv_fav).performClick();
        assertEquals("311", ((TextView) theme.findViewById(R.id.tv_fav)).getText().toString());
        FeedsTest.await(() -> ActionDb.get().queryActionData("101") != null && ActionDb.get().queryActionData("101").isLike());
        FeedsTest.await(() -> mine("u_sou_l.php", "f").contains("\"101\""));

        theme.findViewById(R.id.iv_report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        int[] rebuilt = FeedsTest.rebuildsAfterUpdate(trending.homeRecycleAdapter);
        report.findViewById(R.id.fl_type_2).performClick();
        report.findViewById(R.id.fl_report).performClick();
        theme.finish();
        // A reported theme leaves the lists once they are read again.
        FeedsTest.await(() -> ActionDb.get().queryActionData("101").isReport() && rebuilt[0] > 0);
        FeedsTest.pull(trending.getView().findViewById(R.id.main_rlv));
        // The report's own update re-read the pages held so far, the pull reads page 1 again.
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).size() >= 7 && !FeedsTest.ids(trending.homeRecycleAdapter).contains("101"));
        assertEquals(Arrays.asList("112", "103", "107", "109", "111", "104", "105"), FeedsTest.ids(trending.homeRecycleAdapter).subList(0, 7));
    }

    @Test
    public void shareSendsTheDownloadedVideoToTheChosenApp() throws Exception {
        shareTarget();
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "101");
        download(theme);
        theme.findViewById(R.id.iv_share).performClick();
        RecyclerView apps = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        FeedsTest.await(() -> apps.getAdapter().getItemCount() == 2);
        while (shadowOf(theme).getNextStartedActivity() != null) continue;
        FeedsTest.item(apps, 0).performClick();
        Intent sent = shadowOf(theme).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals("video/*", sent.getType());
        assertEquals(theme.getString(R.string.video_share_text), sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri video = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(theme.getPackageName(), video.getAuthority());
        assertTrue(video.getPath().endsWith("/Aurora_101.mp4"));
    }

    @Test
    public void anUploadOfOnesOwnIsUnpublishedOrDeletedFromItsScreen() throws Exception {
        MainActivity main = FeedsTest.main();
        HomeInfo work = ownWork("mine");
        File video = new File(work.getPath());
        // As My Works opens a work not yet uploaded.
        ResultsActivity theme = work(main, work, true);
        theme.findViewById(R.id.iv_upload).performClick();
        signIn(theme);
        theme.findViewById(R.id.iv_upload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedsTest.await(() -> UploadDb.get().getUploadData("mine"));
        String id = UploadDb.get().getUploadedResourceId("mine");
        assertTrue(mine("u_upload_l.php", "").contains("\"" + id + "\""));
        theme.finish();

        // As My Works opens it once it is published.
        work.setIsuploaded(true);
        work.setUploadStatus(1);
        work.setUploadedResourseId(id);
        theme = work(main, work, false);
        theme.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        FeedsTest.shot(theme, "theme_own_upload");
        share.findViewById(R.id.fl_unpublish).performClick();
        FeedsTest.await(() -> mine("u_upload_l.php", "").contains("\"is_safe\":\"0\""));

        theme.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_delete).performClick();
        assertTrue(theme.isFinishing());
        FeedsTest.await(() -> !video.exists() && !mine("u_upload_l.php", "").contains(id));
    }

    /** A video of one's own in the DIY folder, as My Works lists it. */
    private static HomeInfo ownWork(String name) throws Exception {
        File video = new File(FilePathUtils.DIYVIDEOFILEPAHT, name + ".mp4");
        video.getParentFile().mkdirs();
        Files.copy(new File("target/media/t2.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        HomeInfo work = new HomeInfo();
        work.setName(name);
        work.setPath(video.getPath());
        work.setHas_audio("1");
        work.setType(5);
        return work;
    }

    /** Upload tapped twice on one's work: the second upload's id is the one kept for it. */
    @Test
    public void aWorkUploadedTwiceKeepsTheSecondUploadsId() throws Exception {
        MainActivity main = FeedsTest.main();
        HomeInfo work = ownWork("twice");
        ResultsActivity theme = work(main, work, true);
        theme.findViewById(R.id.iv_upload).performClick();
        signIn(theme);
        int[] saved = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { saved[0]++; }
        }, new IntentFilter(LocalBroadcastActions.UPLOAD_VIDEO_SAVED));
        for (int upload = 1; upload <= 2; upload++) {
            theme.findViewById(R.id.iv_upload).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int done = upload;
            FeedsTest.await(() -> saved[0] == done);
        }
        List<String> uploads = new ArrayList<>();
        for (Map<String, Object> t : (List<Map<String, Object>>) BackendServer.data().get("themes")) {
            if (AppPreferences.getCurrentUserId().equals(t.get("owner"))) uploads.add((String) t.get("id"));
        }
        assertEquals(2, uploads.size());
        assertEquals(uploads.get(1), UploadDb.get().getUploadedResourceId("twice"));
    }

    @Test
    public void setForChosenContacts() throws Exception {
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new CallerIdTest.Rows(new String[]{Phone.DISPLAY_NAME,
                Phone.SORT_KEY_PRIMARY, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID}, new Object[]{"Ann", "Ann", "555 0101", 1, null},
                new Object[]{"Bob", "Bob", "555 0102", 2, null}));
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "112");
        download(theme);
        theme.findViewById(R.id.fl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_set_contact).performClick();
        SelectContactActivity picker = StartTest.follow(theme, SelectContactActivity.class);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        FeedsTest.await(() -> list.getAdapter().getItemCount() == 2);
        FeedsTest.item(list, 1).findViewById(R.id.fl_item).performClick();
        FeedsTest.shot(picker, "theme_contacts");
        picker.findViewById(R.id.fl_setting).performClick();
        FeedsTest.await(picker::isFinishing);
        PersonaliseContact bob = ResourceDb.get().getContactById("5550102");
        assertEquals("Deep Zoom", bob.getThemtname());
        assertEquals(DownloadDb.get().getDownloaded("112").getPath(), bob.getPath());

        shadowOf(theme).receiveResult(shadowOf(theme).getNextStartedActivityForResult().intent, 888, null);
        assertEquals(theme.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckMarkOfADownloadedThemeMakesItTheCallScreen() throws Exception {
        MainActivity main = FeedsTest.main();
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        ResultsActivity theme = open(main, "101");
        download(theme);
        theme.finish();
        FeedsTest.await(() -> trending.homeRecycleAdapter.getAdapterData().get(FeedsTest.position(trending.homeRecycleAdapter, "101")).isDownloaded());
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        int at = FeedsTest.position(trending.homeRecycleAdapter, "101");
        FeedsTest.item(list, at).findViewById(R.id.item_home_check).performClick();
        FeedsTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(theme.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("101", ShowAnimationDb.get().getDefalutAnimatonInfo().getDataId());
    }

    /** Phone, contacts, drawing over other apps and the call-screening role granted. */
    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
    }

    /** An app on the phone that takes shared videos. */
    static void shareTarget() throws Exception {
        ComponentName app = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("video/*");
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        apps.addActivityIfNotPresent(app);
        apps.addIntentFilterForActivity(app, send);
    }

    /** In the login dialog that screen shows: Google, and the account the sign-in screen hands back. */
    static void signIn(Activity screen) throws Exception {
        int[] signedIn = signInOk();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_google).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                GoogleSignIn.resultIntent("g-ann", "ann@example.com", "Ann", "https://main.ringtheme.example/files/avatar1.png"));
        FeedsTest.await(() -> signedIn[0] > 0);
        assertTrue(AppPreferences.getLoginStatus());
        assertNotNull(UserDb.get().getUserData(AppPreferences.getCurrentUserId()));
    }

    /**
     * Counts the app's SIGNINOK broadcasts, sent once the user's row is written. Tests wait for it
     * rather than poll the user table: a read while that table is first made can leave xUtils
     * holding "no table" for the rest of the process.
     */
    static int[] signInOk() {
        int[] count = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { count[0]++; }
        }, new IntentFilter(LocalBroadcastActions.SIGNINOK));
        return count;
    }

    /** The signed-in user's list from the backend (u_sou_l by sort, or u_upload_l), as JSON. */
    private static String mine(String list, String sort) {
        String user = AppPreferences.getCurrentUserId();
        return FeedsTest.backend(list, "username", user, "token", UserDb.get().getUserData(user).getToken(),
                "sort", sort, "page", "1").toString();
    }

    /** Opens one of the user's own videos as My Works does. */
    private static ResultsActivity work(MainActivity main, HomeInfo work, boolean canUpload) {
        Intent intent = new Intent(main, ResultsActivity.class).putExtra("homeinfo", work).putExtra("diy_video", true);
        if (canUpload) intent.putExtra("can_upload", true);
        return StartTest.track(Robolectric.buildActivity(ResultsActivity.class, intent)).setup().visible().get();
    }

    /** Taps the theme with this id in the Explore (trending) list. */
    static ResultsActivity open(MainActivity main, String id) throws Exception {
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).contains(id));
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        FeedsTest.item(list, FeedsTest.position(trending.homeRecycleAdapter, id)).findViewById(R.id.item_home_click).performClick();
        return StartTest.follow(main, ResultsActivity.class);
    }

    /** Download, allowed on mobile data, until the download is recorded. */
    static void download(ResultsActivity theme) throws Exception {
        theme.findViewById(R.id.results_download_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_allow).performClick();
        String id = ((HomeInfo) theme.getIntent().getSerializableExtra("homeinfo")).getDataId();
        FeedsTest.await(() -> DownloadDb.get().getDownloaded(id) != null);
        assertEquals(View.VISIBLE, theme.findViewById(R.id.fl_set).getVisibility());
    }

    /**
     * The system's wallpaper service, holding the live wallpaper that the picker applied
     * (Robolectric's own stand-in for it needs classes of a later Android than this build's).
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        static ComponentName live;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(live);
            return new WallpaperInfo(app, app.getPackageManager().resolveService(service, PackageManager.GET_META_DATA));
        }
    }
}
