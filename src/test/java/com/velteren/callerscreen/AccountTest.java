package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ManageAccountActivity;
import com.velteren.callerscreen.activity.PersonalActivity;
import com.velteren.callerscreen.activity.RenameActivity;
import com.velteren.callerscreen.activity.SettingActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.UserInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.fragment.FavoritesFragment;
import com.velteren.callerscreen.fragment.MeFragment;
import com.velteren.callerscreen.fragment.UnlockedFragment;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account on the Me tab: Google sign-in, the login kept or ended at a later start, the profile, log out, deletion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
    static final String PHOTO = "https://main.ringtheme.example/files/avatar1.png";
    static final int ORANGE = 0xffffa500, BLUE = 0xff3366cc;

    @After
    public void closeActivities() {
        new MeTest().closeActivities();
    }

    /** Signs in from the Me tab with the Google account Ada hands back; returns the server's username. */
    static String signIn(MainActivity main) throws Exception {
        MeTest.loginDialog(main).findViewById(R.id.fl_google).performClick();
        Intent google = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(google, Activity.RESULT_OK, GoogleSignIn.resultIntent("4711", "ada@example.com", "Ada", PHOTO));
        SettingsTest.until(() -> AppPreferences.getLoginStatus() && main.findViewById(R.id.iv_edit).isShown());
        return AppPreferences.getCurrentUserId();
    }

    /** A later run: the launcher straight to Main, then the Me tab. */
    static MainActivity laterStart() throws Exception {
        Activity start = StartTest.launch().visible().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        MainActivity main = StartTest.follow(start, MainActivity.class);
        SettingsTest.toMe(main);
        return main;
    }

    /** Whether the image view shows a picture whose middle has this colour. */
    static boolean shows(Activity a, int id, int colour) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int middle = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(middle) - Color.red(colour)) < 6 && Math.abs(Color.green(middle) - Color.green(colour)) < 6
                && Math.abs(Color.blue(middle) - Color.blue(colour)) < 6;
    }

    @Test
    public void googleSignInShowsTheUserAndALaterStartKeepsItTillTheServerRefusesTheToken() throws Exception {
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = signIn(main);
        UserInfo row = UserDb.get().getUserData(username);
        Map<String, Object> user = BackendServer.user(username);
        assertEquals(user.get("token"), row.getToken());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.get("google_id"));
        assertEquals("ada@example.com", user.get("email"));
        assertEquals(PHOTO, user.get("avatar"));
        SettingsTest.until(() -> shows(main, R.id.iv_photo, ORANGE));
        assertEquals("Ada", SettingsTest.text(main, R.id.tv_login));
        StartTest.screen(main, "me_signed_in");
        new StartTest().closeActivities();

        MainActivity later = laterStart();
        SettingsTest.settle();
        assertEquals("Ada", SettingsTest.text(later, R.id.tv_login));
        assertTrue(AppPreferences.getLoginStatus() && later.findViewById(R.id.iv_edit).isShown());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        new StartTest().closeActivities();

        BackendServer.reset();
        MainActivity refused = laterStart();
        SettingsTest.until(() -> FirebaseAuth.getInstance().getCurrentUser() == null);
        MeTest.assertSignedOut(refused);
    }

    @Test
    public void facebookSignInRegistersTheFacebookAccount() throws Exception {
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        MeTest.loginDialog(main).findViewById(R.id.fl_facebook).performClick();
        // The Facebook login screen hands back a token whose profile Firebase reads.
        String token = GoogleSignIn.resultIntent("0815", "bob@example.com", "Bob", PHOTO).getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
        MeTest.fragment(main, MeFragment.class).onActivityResult(64206, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token));
        SettingsTest.until(() -> AppPreferences.getLoginStatus() && main.findViewById(R.id.iv_edit).isShown());
        Map<String, Object> user = BackendServer.user(AppPreferences.getCurrentUserId());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), user.get("facebook_id"));
        assertEquals("bob@example.com", user.get("email"));
        assertEquals("Bob", SettingsTest.text(main, R.id.tv_login));
    }

    @Test
    public void profileEditsGoToTheServerAndComeBackAtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = signIn(main);
        main.findViewById(R.id.iv_photo).performClick();
        PersonalActivity personal = SettingsTest.open(main, PersonalActivity.class);
        personal.findViewById(R.id.fl_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_take_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(personal).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "beach.png");
        Bitmap blue = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        personal.findViewById(R.id.fl_name).performClick();
        RenameActivity rename = SettingsTest.open(personal, RenameActivity.class);
        ((EditText) rename.findViewById(R.id.edit_name)).setText("Bea");
        rename.findViewById(R.id.fl_finish).performClick();
        shadowOf(personal).receiveResult(new Intent(personal, RenameActivity.class), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());

        Map<String, Object> user = BackendServer.user(username);
        SettingsTest.until(() -> "Bea".equals(user.get("nickname")) && ((String) user.get("avatar")).startsWith("https://"));
        SettingsTest.until(() -> shows(main, R.id.iv_photo, BLUE) && "Bea".equals(SettingsTest.text(main, R.id.tv_login)));
        new StartTest().closeActivities();

        MainActivity later = laterStart();
        SettingsTest.until(() -> user.get("avatar").equals(UserDb.get().getUserData(username).getUser_photo()));
        SettingsTest.until(() -> shows(later, R.id.iv_photo, BLUE));
        assertEquals("Bea", SettingsTest.text(later, R.id.tv_login));
        StartTest.screen(later, "me_profile_from_server");
    }

    @Test
    public void logOutEndsTheSessionAndSigningInAgainBringsBackTheUsersUnlocksAndFavourites() throws Exception {
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = signIn(main);
        SettingActivity settings = SettingsTest.toSettings(main);
        settings.findViewById(R.id.fl_logout).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(settings.findViewById(R.id.fl_manage).isShown() || settings.findViewById(R.id.fl_logout).isShown());
        Map<String, Object> user = BackendServer.user(username);
        SettingsTest.until(() -> "".equals(user.get("token")));
        settings.findViewById(R.id.setting_black).performClick();
        SettingsTest.until(() -> !main.findViewById(R.id.iv_edit).isShown());
        MeTest.assertSignedOut(main);

        // Meanwhile, on another phone, the user unlocked five themes (two pages, 103 last) and liked 109.
        user.put("unlocks", new LinkedHashSet<>(Arrays.asList("101", "105", "106", "108", "103")));
        user.put("favorites", new LinkedHashSet<>(Collections.singleton("109")));
        assertEquals(username, signIn(main));
        // The Me tabs fetch first pages; the sync at sign-in goes on to page 2, where 101 is.
        SettingsTest.until(() -> RewardedAdDb.get().getUnLock("101") && ActionDb.get().queryActionData("109").isLike());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabindicator_me)).getChildAt(0);
        String[] expected = {"103", "109"};
        Class<?>[] lists = {UnlockedFragment.class, FavoritesFragment.class};
        for (int i = 0; i < 2; i++) {
            tabs.getChildAt(i + 1).performClick();
            SettingsTest.settle();
            StartTest.screen(main, "me_tab_" + expected[i]);
            MeTest.firstItem(MeTest.fragment(main, lists[i].asSubclass(Fragment.class))).performClick();
            ResultsActivity shown = SettingsTest.open(main, ResultsActivity.class);
            assertEquals(expected[i], ((HomeInfo) shown.getIntent().getSerializableExtra("homeinfo")).getDataId());
        }
    }

    @Test
    public void theSyncEndsWhenThePhoneGoesOfflineAfterItsFirstPage() throws Exception {
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = signIn(main);
        new StartTest().closeActivities();
        SettingsTest.settle();
        // Five favourites make two pages; the sync runs as at sign-in.
        BackendServer.user(username).put("favorites", new LinkedHashSet<>(Arrays.asList("101", "105", "106", "108", "103")));
        int[] updates = {0};
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { updates[0]++; }
        }, new IntentFilter(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
        SyncData.getInstance().syncUserFavData();
        // Page 1 has come back (its result waits for the main thread) when the connection drops.
        for (int i = 0; i < 1000 && ShadowLooper.shadowMainLooper().isIdle(); i++) Thread.sleep(10);
        FeedsTest.network(false);
        SettingsTest.until(() -> updates[0] > 0);
        FeedsTest.network(true);
    }

    @Test
    public void confirmedDeletionRemovesTheAccountAndHidesTheAccountRows() throws Exception {
        BackendServer.reset();
        MainActivity main = SettingsTest.toMain();
        SettingsTest.toMe(main);
        String username = signIn(main);
        SettingActivity settings = SettingsTest.toSettings(main);
        settings.findViewById(R.id.fl_manage).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(settings).peekNextStartedActivityForResult();
        assertEquals(980, asked.requestCode);
        ManageAccountActivity manage = StartTest.follow(settings, ManageAccountActivity.class);
        manage.findViewById(R.id.fl_delete_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        SettingsTest.until(manage::isFinishing);
        assertEquals(981, shadowOf(manage).getResultCode());
        assertNull(BackendServer.user(username));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf(settings).receiveResult(asked.intent, 981, null);
        assertFalse(settings.findViewById(R.id.fl_manage).isShown() || settings.findViewById(R.id.fl_logout).isShown());
        SettingsTest.until(() -> !main.findViewById(R.id.iv_edit).isShown());
        MeTest.assertSignedOut(main);
    }
}
