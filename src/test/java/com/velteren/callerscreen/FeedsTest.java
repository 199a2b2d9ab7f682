package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobBackInterstitialTool;
import com.velteren.callerscreen.ad.AdMobExitTool;
import com.velteren.callerscreen.ad.AdMobGiftInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.baseadapter.BaseRecyleAdapter;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ActionDb;
import com.velteren.callerscreen.db.CallerIdVideoDb;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.EffectsDb;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.SearchHistoryDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.db.TemplatesDb;
import com.velteren.callerscreen.db.UploadDb;
import com.velteren.callerscreen.db.UserDb;
import com.velteren.callerscreen.fragment.ExploreFragment;
import com.velteren.callerscreen.fragment.LatestFragment;
import com.velteren.callerscreen.fragment.TrendingFragment;
import com.velteren.callerscreen.module.HomeManager;
import com.velteren.callerscreen.module.share.ReadShareAppManager;
import com.velteren.callerscreen.net.NetRequest;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.stubserver.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xutils.DbManager;
import org.xutils.db.DbManagerImpl;
import org.xutils.x;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab's feeds: Explore (trending), Recent (time), Popular (downloads), refresh, load-more and the cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest {

    @Before
    public void newProcess() throws Exception {
        freshProcess(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        new StartTest().closeActivities();
        freshProcess(null);
    }

    @Test
    public void eachTabLoadsItsOrderAfterTheNetworkReturnsAndPagesOnScroll() throws Exception {
        Activity start = StartTest.launch().visible().get();
        network(false);
        MainActivity main = main(start);
        TrendingFragment trending = page(main, TrendingFragment.class);
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        // No network: the local marquee, then the no-network card with its retry button.
        await(() -> trending.homeRecycleAdapter.getItemCount() > 0);
        List<HomeInfo> shown = trending.homeRecycleAdapter.getAdapterData();
        assertEquals(1022, shown.get(shown.size() - 1).getType());
        shot(main, "feeds_no_network");

        network(true);
        item(list, shown.size() - 1).findViewById(R.id.mbt_retry).performClick();
        await(() -> ids(trending.homeRecycleAdapter).size() == 8);
        assertEquals(Arrays.asList("112", "101", "103", "107", "109", "111", "104", "105"), ids(trending.homeRecycleAdapter));

        tab(main, 1);
        LatestFragment latest = page(main, LatestFragment.class);
        View panel = latest.getView().findViewById(R.id.ll_no_net_collect);
        assertEquals(View.VISIBLE, panel.getVisibility());
        pull(latest.getView().findViewById(R.id.main_rlv));
        await(() -> ids(latest.homeRecycleAdapter).size() == 8);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(Arrays.asList("107", "102", "109", "104", "111", "106", "101", "108"), ids(latest.homeRecycleAdapter));
        shot(main, "feeds_recent");
        ((RecyclerView) latest.getView().findViewById(R.id.main_rlv)).scrollBy(0, 100000);
        await(() -> ids(latest.homeRecycleAdapter).size() == 12);
        assertEquals(Arrays.asList("103", "110", "105", "112"), ids(latest.homeRecycleAdapter).subList(8, 12));

        tab(main, 2);
        ExploreFragment explore = page(main, ExploreFragment.class);
        explore.getView().findViewById(R.id.mbt_retry).performClick();
        await(() -> ids(explore.homeRecycleAdapter).size() == 8);
        assertEquals(Arrays.asList("103", "112", "101", "107", "105", "111", "109", "102"), ids(explore.homeRecycleAdapter));
        shot(main, "feeds_popular");
    }

    /** The card atop Explore asks for the call-screening role, and once that is held, for notification access. */
    @Test
    public void thePermissionCardAsksForTheRoleThenForNotificationAccess() throws Exception {
        MainActivity main = main();
        TrendingFragment trending = page(main, TrendingFragment.class);
        await(() -> ids(trending.homeRecycleAdapter).size() == 8);
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        assertEquals(1011, trending.homeRecycleAdapter.getAdapterData().get(0).getType());
        TextView title = item(list, 0).findViewById(R.id.item_home_title_title);
        assertEquals(main.getString(R.string.enable_default_callscreen), title.getText().toString());
        item(list, 0).findViewById(R.id.item_home_title_click).performClick();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RoleManager.ROLE_CALL_SCREENING, ask.getStringExtra(Intent.EXTRA_ROLE_NAME));

        shadowOf(main.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        await(() -> main.getString(R.string.enable_call_permission_to_answer_calls).equals(
                ((TextView) item(list, 0).findViewById(R.id.item_home_title_title)).getText().toString()));
        while (shadowOf(main).getNextStartedActivity() != null) continue;
        item(list, 0).findViewById(R.id.item_home_title_click).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /** A random-order page excludes the ids already shown; the ids to exclude next are those and the page's, comma-separated. */
    @Test
    public void aRandomPageAddsItsIdsToTheShownOnesAfterAComma() throws Exception {
        String shown = "101,102,103,104,105,106,107,108,109,110,111";
        String[] next = {null};
        HomeManager.loadHomeData(2, false, HomeManager.RANDOM, shown, new HomeManager.CallBack() {
            @Override public void success(ArrayList<HomeInfo> list, boolean more, String existIdList) { next[0] = existIdList; }
            @Override public void httpListResult(ArrayList<HomeInfo> list) { }
        });
        await(() -> next[0] != null);
        assertEquals(shown + ",112", next[0]);
    }

    /** Starts the app from the launcher on a first run, through the guide, to MainActivity. */
    static MainActivity main() throws Exception {
        StartTest.bindFileDownloader();
        return main(StartTest.launch().visible().get());
    }

    static MainActivity main(Activity start) {
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = StartTest.follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        return StartTest.follow(guide, MainActivity.class);
    }

    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        T found = find(activity.getSupportFragmentManager(), type);
        if (found == null) throw new AssertionError(type.getSimpleName() + " is not shown");
        return found;
    }

    /** Pages of a pager inside a fragment sit in that fragment's child manager. */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the Home tab's title at index. */
    static void tab(MainActivity main, int index) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tpi)).getChildAt(0);
        titles.getChildAt(index).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Saves the screen once the pictures being fetched (Glide) have arrived. */
    static void shot(Activity activity, String name) throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        StartTest.screen(activity, name);
    }

    /** Runs the main looper, with its clock, until condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        TrendingTest.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The ids of the server's themes in the list, in order. */
    static List<String> ids(BaseRecyleAdapter<HomeInfo> adapter) {
        List<String> ids = new ArrayList<>();
        for (HomeInfo info : adapter.getAdapterData()) {
            if (info.getDataUrl() != null) ids.add(info.getDataId());
        }
        return ids;
    }

    /** The item view at position, scrolled into view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int position(BaseRecyleAdapter<HomeInfo> adapter, String id) {
        List<HomeInfo> data = adapter.getAdapterData();
        for (int i = 0; i < data.size(); i++) {
            if (id.equals(data.get(i).getDataId())) return i;
        }
        throw new AssertionError(id + " is not listed");
    }

    /**
     * Counts the list's rebuilds after the app's next DATA_UPDATE broadcast. A pull waits for them:
     * a rebuild from the pages held before can land after the pull's page 1 and bring an item back.
     */
    static int[] rebuildsAfterUpdate(RecyclerView.Adapter<?> adapter) {
        int[] count = {-1};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { if (count[0] < 0) count[0] = 0; }
        }, new IntentFilter(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { if (count[0] >= 0) count[0]++; }
        });
        return count;
    }

    /** A finger dragging the list down from its top. */
    static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 400, 0));
    }

    /** The device's connection: mobile data, or none (and then no server answers either). */
    static void network(boolean on) {
        if (on) BackendServer.start(); else BackendServer.start().stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The backend's answer to endpoint with these parameters (name, value, ...), as a second client sees it. */
    static JSONObject backend(String endpoint, String... params) {
        HashMap<String, String> query = new HashMap<>();
        query.put("stamp", Utils.getStamp(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < params.length; i += 2) query.put(params[i], params[i + 1]);
        try {
            return new JSONObject(NetRequest.postSync("https://app.flashcall.example/api/v2/" + endpoint, query));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What a new process of app has: no databases opened by an earlier test (xUtils keeps them and
     * its first application in statics, and the app's database singletons keep them too), no lists
     * in static caches (FileProvider's roots among them), no ads held or loading, no ad fill, no
     * signed-in Firebase user; and the backend back to its seed.
     */
    static void freshProcess(Application app) throws Exception {
        StartTest.loadGraphics();
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app);
        Field open = DbManagerImpl.class.getDeclaredField("DAO_MAP");
        open.setAccessible(true);
        for (Object db : new ArrayList<>(((Map<?, ?>) open.get(null)).values())) ((DbManager) db).close();
        for (Class<?> type : new Class<?>[]{ActionDb.class, CallerIdVideoDb.class, ContactsVideoCallerIdDb.class,
                DownloadDb.class, EffectsDb.class, ResourceDb.class, RewardedAdDb.class, SearchHistoryDb.class,
                ShowAnimationDb.class, TemplatesDb.class, UploadDb.class, UserDb.class, SingletonHelper.class,
                ReadShareAppManager.class}) {
            for (Field f : type.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        for (Class<?> type : new Class<?>[]{AdMobRewardTool.class, AdMobGiftInterstitialTool.class,
                AdMobApplyInterstitialTool.class, AdMobBackInterstitialTool.class}) {
            Field f = type.getDeclaredField("ourInstance");
            Constructor<?> make = type.getDeclaredConstructor();
            f.setAccessible(true);
            make.setAccessible(true);
            f.set(null, make.newInstance());
        }
        AdMobExitTool.getInstance().nativeAds = null;
        AdMobExitTool.getInstance().bMainBackAdCache = false;
        MobileAds.setTestFill(false);
        FirebaseAuth.getInstance().signOut();
        BackendServer.reset();
    }
}
