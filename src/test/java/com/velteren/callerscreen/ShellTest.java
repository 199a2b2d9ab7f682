package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.velteren.callerscreen.activity.BackAdActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Around the tabs: the gift icon's interstitial, the manage module prompt, and back out of the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellTest {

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
    public void theGiftShowsAnAdAndBackOffersTheModuleThenTheExitAd() throws Exception {
        MobileAds.setTestFill(true);
        MainActivity main = FeedsTest.main();
        View gift = main.findViewById(R.id.gift);
        FeedsTest.await(() -> gift.getVisibility() == View.VISIBLE);
        MobileAds.setTestFill(false);
        gift.performClick();
        assertEquals(View.GONE, gift.getVisibility());
        assertEquals(0L, AppPreferences.getGiftInterstitialAdCacheTime());

        back(main);
        Dialog module = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.manage_dialog_title), ((TextView) module.findViewById(R.id.tv_title)).getText().toString());
        module.findViewById(R.id.fl_continue).performClick();
        back(main);
        BackAdActivity exit = StartTest.follow(main, BackAdActivity.class);
        assertEquals("Test ad", ((TextView) exit.findViewById(R.id.ad_headline)).getText().toString());
        FeedsTest.shot(exit, "back_ad");
        exit.findViewById(R.id.main_back_quite).performClick();
        assertTrue(exit.isFinishing());
        assertTrue(shadowOf(exit).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Without an exit ad, back (after the one module prompt) leaves for the home screen. */
    @Test
    public void withoutAnExitAdBackGoesHome() throws Exception {
        MainActivity main = FeedsTest.main();
        assertEquals(View.GONE, main.findViewById(R.id.gift).getVisibility());
        back(main);
        Dialog module = ShadowDialog.getLatestDialog();
        module.findViewById(R.id.fl_continue).performClick();
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        back(main);
        assertSame(module, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Templates needs the manage module: the prompt installs it, then the tab opens. */
    @Test
    public void templatesInstallTheManageModuleFirst() throws Exception {
        MainActivity main = FeedsTest.main();
        ViewPager pages = main.findViewById(R.id.main_viewpager);
        main.findViewById(R.id.fl_template).performClick();
        assertEquals(0, pages.getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no).performClick();
        TextView bubble = main.findViewById(R.id.tv_download);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_module_download).getVisibility());
        FeedsTest.await(() -> main.getString(R.string.manage_download_complete).equals(bubble.getText().toString()));
        assertEquals(View.GONE, main.findViewById(R.id.template_red).getVisibility());
        FeedsTest.shot(main, "module_installed");

        main.findViewById(R.id.fl_template).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.fl_module_download).getVisibility());
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
