package com.velteren.callerscreen;

import android.app.Dialog;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.gms.ads.MobileAds;
import com.velteren.callerscreen.activity.GravityActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.DownloadInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.fragment.GravityFragment;
import com.velteren.callerscreen.fragment.LatestFragment;
import com.velteren.callerscreen.fragment.TrendingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The unlock gate: which themes are open, and a locked one opened by a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnlockTest {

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
    public void aLockedThemeOpensAfterTheRewardedAdIsWatchedToTheEnd() throws Exception {
        MobileAds.setTestFill(true);
        MainActivity main = FeedsTest.main();
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).size() == 8);
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        int at = FeedsTest.position(trending.homeRecycleAdapter, "103");
        assertFalse(trending.homeRecycleAdapter.getAdapterData().get(at).isUnLock());

        FeedsTest.item(list, at).findViewById(R.id.item_home_click).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        MobileAds.setTestFill(false);
        offer.findViewById(R.id.fl_watch).performClick();
        FeedsTest.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        ResultsActivity theme = StartTest.follow(main, ResultsActivity.class);
        assertEquals("103", ((HomeInfo) theme.getIntent().getSerializableExtra("homeinfo")).getDataId());
        FeedsTest.await(() -> RewardedAdDb.get().getUnLock("103"));
        FeedsTest.await(() -> trending.homeRecycleAdapter.getAdapterData().get(FeedsTest.position(trending.homeRecycleAdapter, "103")).isUnLock());
    }

    @Test
    public void theFirstTwoOfPageOneNamelessOnesAndThoseUnlockedOrDownloadedBeforeAreOpen() throws Exception {
        RewardedAdInfo watched = new RewardedAdInfo();
        watched.setDataId("109");
        watched.setName("HD Bars");
        RewardedAdDb.get().addRewardedDataToDB(watched);
        DownloadInfo downloaded = new DownloadInfo();
        downloaded.setDataId("102");
        downloaded.setPath("/sdcard/RetroBars_102.mp4");
        DownloadDb.get().addDownloadedDataToDB(downloaded);
        RewardedAdInfo gravity = new RewardedAdInfo();
        gravity.setDataId("203");
        RewardedAdDb.get().addRewardedDataToDB(gravity);

        MainActivity main = FeedsTest.main();
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).size() == 8);
        ((LRecyclerView) trending.getView().findViewById(R.id.main_rlv)).scrollBy(0, 100000);
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).size() == 12);
        // Trending order: 112 101 | 103 107("") 109 111 104("") 105 || 102 110 106 108.
        assertEquals(Arrays.asList("112", "101", "107", "109", "104", "102"), open(trending.homeRecycleAdapter));

        FeedsTest.tab(main, 1);
        LatestFragment latest = FeedsTest.page(main, LatestFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(latest.homeRecycleAdapter).size() == 8);
        // Recent order: 107 102 | 109 104 111 106 101 108.
        assertEquals(Arrays.asList("107", "102", "109", "104"), open(latest.homeRecycleAdapter));

        FeedsTest.tab(main, 3);
        GravityFragment gravityTab = FeedsTest.page(main, GravityFragment.class);
        FeedsTest.await(() -> gravityTab.homeRecycleAdapter.getItemCount() == 3);
        List<String> openGravity = new ArrayList<>();
        for (HomeInfo info : gravityTab.homeRecycleAdapter.getAdapterData()) if (info.isUnLock()) openGravity.add(info.getDataId());
        assertEquals(Arrays.asList("201", "203"), openGravity);
    }

    @Test
    public void withNoAdToShowTheOfferOpensTheThemeAndNoThanksOpensNothing() throws Exception {
        MainActivity main = FeedsTest.main();
        FeedsTest.tab(main, 1);
        LatestFragment latest = FeedsTest.page(main, LatestFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(latest.homeRecycleAdapter).size() == 8);
        LRecyclerView list = latest.getView().findViewById(R.id.main_rlv);
        int at = FeedsTest.position(latest.homeRecycleAdapter, "111");
        while (shadowOf(main).getNextStartedActivity() != null) continue;

        FeedsTest.item(list, at).findViewById(R.id.item_home_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_no_thanks).performClick();
        FeedsTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());

        FeedsTest.item(list, at).findViewById(R.id.item_home_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_watch).performClick();
        ResultsActivity theme = StartTest.follow(main, ResultsActivity.class);
        assertEquals("111", ((HomeInfo) theme.getIntent().getSerializableExtra("homeinfo")).getDataId());
        FeedsTest.await(() -> RewardedAdDb.get().getUnLock("111"));
    }

    /** A locked gravity theme, unlocked with no ad to show, opens on its own (gravity) screen. */
    @Test
    public void anUnlockedGravityThemeOpensOnTheGravityScreen() throws Exception {
        MainActivity main = FeedsTest.main();
        FeedsTest.tab(main, 3);
        GravityFragment gravity = FeedsTest.page(main, GravityFragment.class);
        FeedsTest.await(() -> gravity.homeRecycleAdapter.getItemCount() == 3);
        LRecyclerView list = gravity.getView().findViewById(R.id.main_rlv);
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        FeedsTest.item(list, FeedsTest.position(gravity.homeRecycleAdapter, "202")).findViewById(R.id.item_home_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_watch).performClick();
        GravityActivity theme = StartTest.follow(main, GravityActivity.class);
        assertEquals("202", ((HomeInfo) theme.getIntent().getSerializableExtra("homeinfo")).getDataId());
        FeedsTest.await(() -> RewardedAdDb.get().getUnLock("202"));
    }

    private static List<String> open(BaseRecyleAdapter<HomeInfo> adapter) {
        List<String> open = new ArrayList<>();
        for (HomeInfo info : adapter.getAdapterData()) {
            if (info.getDataUrl() != null && info.isUnLock()) open.add(info.getDataId());
        }
        return open;
    }
}
