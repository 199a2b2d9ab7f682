package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.fragment.CallScreenFragment;
import com.velteren.callerscreen.fragment.MeFragment;
import com.velteren.callerscreen.fragment.MyWorksFragment;
import com.velteren.callerscreen.module.servertime.GetServerTime;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: sign-in that the user cancels, My works on disk and its upload status, Call screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
        FirebaseAuth.getInstance().signOut();
        AccessToken.setCurrentAccessToken(null);
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        return FeedsTest.page(main, cls);
    }

    static Dialog loginDialog(MainActivity main) {
        main.findViewById(R.id.iv_photo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void assertSignedOut(MainActivity main) {
        assertFalse(AppPreferences.getLoginStatus());
        assertEquals(main.getString(R.string.login), SettingsTest.text(main, R.id.tv_login));
        assertEquals(View.GONE, main.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void cancelledSignInLeavesTheUserSignedOut() throws Exception {
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        Dialog login = loginDialog(main);
        StartTest.screen(main, "me_login_dialog");
        login.findViewById(R.id.fl_google).performClick();
        assertFalse(login.isShowing());
        Intent google = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(google, Activity.RESULT_CANCELED, null);
        SettingsTest.settle();
        assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignedOut(main);

        loginDialog(main).findViewById(R.id.fl_facebook).performClick();
        fragment(main, MeFragment.class).onActivityResult(64206, Activity.RESULT_CANCELED, new Intent());
        SettingsTest.settle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignedOut(main);
    }

    /** Google and Firebase take the account but the app's server refuses it (the phone's clock an hour ahead): the sign-in fails. */
    @Test
    public void signInThatTheAppServerRefusesFailsAndEndsTheFirebaseSession() throws Exception {
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        // The clock moved on an hour since the app learned the server's time: requests carry a stamp the server refuses.
        GetServerTime.setMidTime(main, GetServerTime.getMidTime(main) - 3600);
        loginDialog(main).findViewById(R.id.fl_google).performClick();
        Intent google = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(google, Activity.RESULT_OK, GoogleSignIn.resultIntent("4711", "ada@example.com", "Ada", AccountTest.PHOTO));
        // The refusal has the app ask the server's time again.
        SettingsTest.until(() -> Math.abs(GetServerTime.getMidTime(main)) < 60);
        SettingsTest.settle();
        assertEquals(main.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignedOut(main);
    }

    static View firstItem(Fragment tab) throws Exception {
        RecyclerView list = tab.getView().findViewById(R.id.recycleview);
        SettingsTest.until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list.getChildAt(0).findViewById(R.id.item_home_click);
    }

    /** A 6 s video the user made, as the DIY screens save it. */
    static File diyVideo(String name) throws Exception {
        File diy = new File(FilePathUtils.DIYVIDEOFILEPAHT, name);
        diy.getParentFile().mkdirs();
        // Only this work: the folder outlives a test in this process.
        for (File old : diy.getParentFile().listFiles()) old.delete();
        try (InputStream in = MeTest.class.getResourceAsStream("/ring.mp4")) {
            Files.copy(in, diy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(diy.getAbsolutePath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
        return diy;
    }

    @Test
    public void myWorksAndCallScreensShowWhatIsOnDiskAndInTheDbAndOpenIt() throws Exception {
        File diy = diyVideo("my_first.mp4");
        HomeInfo set = new HomeInfo();
        set.setName("waves");
        set.setPath(diy.getAbsolutePath());
        set.setType(3);
        set.setDataId("77");
        ShowAnimationDb.get().addDefalutAnimatonInfo(set);

        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        StartTest.screen(main, "me_my_works");
        assertEquals(View.GONE, main.findViewById(R.id.mbt_make).getVisibility());
        firstItem(fragment(main, MyWorksFragment.class)).performClick();
        ResultsActivity work = SettingsTest.open(main, ResultsActivity.class);
        HomeInfo shown = (HomeInfo) work.getIntent().getSerializableExtra("homeinfo");
        assertEquals(diy.getAbsolutePath(), shown.getPath());
        assertEquals(5, shown.getType());
        assertTrue(work.getIntent().getBooleanExtra("can_upload", false));

        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabindicator_me)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        SettingsTest.settle();
        StartTest.screen(main, "me_call_screens");
        firstItem(fragment(main, CallScreenFragment.class)).performClick();
        ResultsActivity callScreen = SettingsTest.open(main, ResultsActivity.class);
        assertEquals("77", ((HomeInfo) callScreen.getIntent().getSerializableExtra("homeinfo")).getDataId());
    }

    @Test
    public void anUploadedWorkShowsItsPublishedStatusFromTheServerAndOpensWithIt() throws Exception {
        BackendServer.reset();
        File diy = diyVideo("my_upload.mp4");
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = AccountTest.signIn(main);
        MyWorksFragment works = fragment(main, MyWorksFragment.class);
        firstItem(works).performClick();
        ResultsActivity work = SettingsTest.open(main, ResultsActivity.class);
        work.findViewById(R.id.iv_upload).performClick();
        // On mobile data the app asks first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsTest.until(() -> main.getString(R.string.upload_ok).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> uploaded = null;
        for (Map<String, Object> theme : (List<Map<String, Object>>) BackendServer.data().get("themes")) {
            if (username.equals(theme.get("owner"))) uploaded = theme;
        }
        assertEquals(diy.length(), ((Number) uploaded.get("data_size")).longValue());

        // u_upload_l says it is published (is_safe 1): the work shows its download count, not the review badge.
        for (int i = 0; i < 10 && firstItem(works).findViewById(R.id.tv_counts).getVisibility() != View.VISIBLE; i++) {
            SettingsTest.settle();
        }
        assertEquals(View.VISIBLE, firstItem(works).findViewById(R.id.tv_counts).getVisibility());
        StartTest.screen(main, "me_my_works_published");
        firstItem(works).performClick();
        HomeInfo opened = (HomeInfo) SettingsTest.open(main, ResultsActivity.class).getIntent().getSerializableExtra("homeinfo");
        assertEquals(1, opened.getUploadStatus());
        assertEquals(uploaded.get("id"), opened.getUploadedResourseId());
    }
}
