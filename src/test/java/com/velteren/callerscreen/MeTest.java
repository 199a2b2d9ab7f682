package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.fragment.CallScreenFragment;
import com.velteren.callerscreen.fragment.MeFragment;
import com.velteren.callerscreen.fragment.MyWorksFragment;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;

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
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: sign-in that the user cancels, and the tabs that need no server (My works on disk, Call screens). */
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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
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

    static View firstItem(Fragment tab) throws Exception {
        RecyclerView list = tab.getView().findViewById(R.id.recycleview);
        SettingsTest.until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        return list.getChildAt(0).findViewById(R.id.item_home_click);
    }

    @Test
    public void myWorksAndCallScreensShowWhatIsOnDiskAndInTheDbAndOpenIt() throws Exception {
        File diy = new File(FilePathUtils.DIYVIDEOFILEPAHT, "my_first.mp4");
        diy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(diy)) {
            out.write(new byte[512]);
        }
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(diy.getAbsolutePath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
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
}
