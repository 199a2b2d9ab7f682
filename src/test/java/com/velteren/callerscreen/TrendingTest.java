package com.velteren.callerscreen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.velteren.callerscreen.activity.GuideActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.fragment.TrendingFragment;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Home tab's Trending list: the backend's themes, page after page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrendingTest {

    @After
    public void close() {
        new StartTest().closeActivities();
    }

    @Test
    public void trendingShowsTheCatalogueAndLoadsTheNextPageAtTheEnd() throws Exception {
        BackendServer.reset();
        Activity start = StartTest.launch().visible().get();
        start.findViewById(R.id.start_start).performClick();
        GuideActivity guide = StartTest.follow(start, GuideActivity.class);
        guide.findViewById(R.id.fl_continue).performClick();
        MainActivity main = StartTest.follow(guide, MainActivity.class);
        TrendingFragment shown = FeedsTest.page(main, TrendingFragment.class);
        LRecyclerView list = shown.getView().findViewById(R.id.main_rlv);

        // Page 1 says next_page, so the list asks for page 2 at once: the catalogue's trending order.
        waitFor(() -> served(shown).size() >= 8);
        assertEquals(Arrays.asList("112", "101", "103", "107", "109", "111", "104", "105"), served(shown));
        waitFor(() -> iconsShown(list) >= 2);
        StartTest.screen(main, "trending");

        list.scrollBy(0, 100000);
        waitFor(() -> served(shown).size() >= 12);
        assertEquals(Arrays.asList("102", "110", "106", "108"), served(shown).subList(8, 12));
        StartTest.screen(main, "trending_end");
    }

    private static List<String> served(TrendingFragment trending) {
        List<String> ids = new ArrayList<>();
        for (HomeInfo info : trending.homeRecycleAdapter.getAdapterData()) {
            if (info.getDataIconUrl() != null && info.getDataIconUrl().startsWith("https://")) ids.add(info.getDataId());
        }
        return ids;
    }

    /** Item views whose image is a loaded picture (many colours), not the one-colour placeholder. */
    static int iconsShown(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.item_home_image);
            Drawable d = image == null ? null : image.getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                Set<Integer> colours = new HashSet<>();
                for (int x = 1; x < 8; x++) colours.add(b.getPixel(b.getWidth() * x / 8, b.getHeight() * x / 8));
                if (colours.size() > 2) shown++;
            }
        }
        return shown;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
