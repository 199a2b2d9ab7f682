package com.velteren.callerscreen;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SearchActivity;
import com.velteren.callerscreen.adapter.HotTagsAdapter;
import com.velteren.callerscreen.adapter.LatestRecycleAdapter;
import com.velteren.callerscreen.adapter.MatchTagsAdapter;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.SearchHistoryInfo;
import com.velteren.callerscreen.db.SearchHistoryDb;
import com.velteren.callerscreen.fragment.SearchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search: the Search tab's hot tags, suggestions while typing, paged results and the history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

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
    public void aHotTagASuggestionAndTypedWordsFindThemesPageByPage() throws Exception {
        MainActivity main = FeedsTest.main();
        main.findViewById(R.id.fl_search).performClick();
        SearchFragment tab = FeedsTest.page(main, SearchFragment.class);
        RecyclerView hot = tab.getView().findViewById(R.id.rv_hot_tags);
        FeedsTest.await(() -> hot.getAdapter().getItemCount() == 6);
        assertEquals(Arrays.asList("neon", "fractal", "retro", "bars", "calm", "space"), ((HotTagsAdapter) ReflectionHelpers.getField(tab, "homeRecycleAdapter")).getAdapterData());
        FeedsTest.shot(main, "search_tab");

        FeedsTest.item(hot, 2).performClick();
        SearchActivity search = StartTest.follow(main, SearchActivity.class);
        FeedsTest.await(() -> ids(search).equals(Arrays.asList("102", "106")));
        FeedsTest.shot(search, "search_retro");
        search.findViewById(R.id.iv_back).performClick();

        tab.getView().findViewById(R.id.iv_search).performClick();
        SearchActivity again = StartTest.follow(main, SearchActivity.class);
        type(again, "al");
        ((EditText) again.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FeedsTest.await(() -> ids(again).equals(Arrays.asList("103", "112", "111", "104")));
        ((RecyclerView) again.findViewById(R.id.rv_result)).scrollBy(0, 100000);
        FeedsTest.await(() -> ids(again).equals(Arrays.asList("103", "112", "111", "104", "110")));

        type(again, "fra");
        RecyclerView match = again.findViewById(R.id.rv_match_tag);
        assertEquals(View.VISIBLE, match.getVisibility());
        assertEquals(Arrays.asList("fra", "fractal"), ((MatchTagsAdapter) ReflectionHelpers.getField(again, "mMatchAdapter")).getAdapterData());
        FeedsTest.shot(again, "search_suggestions");
        FeedsTest.item(match, 1).performClick();
        FeedsTest.await(() -> ids(again).equals(Arrays.asList("103", "112", "110")));
        FeedsTest.await(() -> history().equals(Arrays.asList("retro", "al", "fractal")));
    }

    /** After a search of one page, a longer search on the same screen still loads its page 2. */
    @Test
    public void aSearchAfterAOnePageSearchStillPages() throws Exception {
        SearchActivity search = searchScreen();
        type(search, "retro");
        search.findViewById(R.id.iv_search).performClick();
        FeedsTest.await(() -> ids(search).equals(Arrays.asList("102", "106")));
        type(search, "al");
        search.findViewById(R.id.iv_search).performClick();
        FeedsTest.await(() -> ids(search).equals(Arrays.asList("103", "112", "111", "104")));
        ((RecyclerView) search.findViewById(R.id.rv_result)).scrollBy(0, 100000);
        FeedsTest.await(() -> ids(search).equals(Arrays.asList("103", "112", "111", "104", "110")));
    }

    /** Each search is kept in the history, a tap on its cross removes it, and the bin clears all. */
    @Test
    public void theHistoryListsPastSearchesAndDeletesThem() throws Exception {
        for (String word : new String[]{"neon", "bars"}) SearchHistoryDb.get().saveData(word);
        SearchActivity search = searchScreen();
        RecyclerView past = search.findViewById(R.id.rv_history_tag);
        FeedsTest.await(() -> past.getVisibility() == View.VISIBLE && past.getAdapter().getItemCount() == 3);
        FeedsTest.shot(search, "search_history");

        FeedsTest.item(past, 0).findViewById(R.id.iv_search_delete).performClick();
        FeedsTest.await(() -> history().equals(Arrays.asList("bars")) && past.getAdapter().getItemCount() == 2);
        FeedsTest.item(past, 1).performClick();
        FeedsTest.await(() -> search.findViewById(R.id.rv_hot_tags).getVisibility() == View.VISIBLE);
        assertEquals(0, history().size());
    }

    /** An empty keyword starts no search; a word with no themes shows so, and the hot tags. */
    @Test
    public void anEmptyKeywordIsRefusedAndAWordWithoutThemesIsStillCounted() throws Exception {
        SearchActivity search = searchScreen();
        search.findViewById(R.id.iv_search).performClick();
        ((EditText) search.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FeedsTest.shot(search, "search_empty");
        assertEquals(View.GONE, search.findViewById(R.id.progress).getVisibility());
        assertTrue(history().isEmpty());

        type(search, "zebra");
        search.findViewById(R.id.iv_search).performClick();
        FeedsTest.await(() -> search.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rv_hot_tags).getVisibility());
        // The statistics GET counted the word: the backend now names it among the hot searches.
        FeedsTest.await(() -> FeedsTest.backend("sea_def_hot_tag.php").toString().contains("\"zebra\""));
        assertEquals(Arrays.asList("zebra"), history());
    }

    /** Unlocking a locked result reloads the search from its first page, the theme now open. */
    @Test
    public void aResultUnlockedFromTheSearchReloadsItsFirstPage() throws Exception {
        SearchActivity search = searchScreen();
        type(search, "al");
        search.findViewById(R.id.iv_search).performClick();
        FeedsTest.await(() -> ids(search).equals(Arrays.asList("103", "112", "111", "104")));
        LatestRecycleAdapter results = ReflectionHelpers.getField(search, "homeRecycleAdapter");
        assertFalse(results.getAdapterData().get(2).isUnLock());

        FeedsTest.item(search.findViewById(R.id.rv_result), 2).findViewById(R.id.item_home_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_watch).performClick();
        StartTest.follow(search, ResultsActivity.class);
        FeedsTest.await(() -> results.getAdapterData().size() == 4 && results.getAdapterData().get(2).isUnLock());
        assertEquals(Arrays.asList("103", "112", "111", "104"), ids(search));
    }

    /** The search screen, opened from the Search tab's search icon. */
    private static SearchActivity searchScreen() throws Exception {
        MainActivity main = FeedsTest.main();
        main.findViewById(R.id.fl_search).performClick();
        FeedsTest.page(main, SearchFragment.class).getView().findViewById(R.id.iv_search).performClick();
        return StartTest.follow(main, SearchActivity.class);
    }

    private static List<String> ids(SearchActivity search) {
        List<String> ids = new ArrayList<>();
        if (search.findViewById(R.id.rv_result).getVisibility() == View.VISIBLE) {
            for (HomeInfo info : ((LatestRecycleAdapter) ReflectionHelpers.getField(search, "homeRecycleAdapter")).getAdapterData()) {
                ids.add(info.getDataId());
            }
        }
        return ids;
    }

    /** Types text and waits for the suggestions it brings. */
    private static void type(SearchActivity search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_input)).setText(text);
        MatchTagsAdapter suggestions = ReflectionHelpers.getField(search, "mMatchAdapter");
        FeedsTest.await(() -> suggestions.getItemCount() > 0 && text.equals(suggestions.getAdapterData().get(0)));
    }

    private static List<String> history() {
        List<String> words = new ArrayList<>();
        List<SearchHistoryInfo> rows = SearchHistoryDb.get().queryAllData();
        if (rows != null) for (SearchHistoryInfo row : rows) words.add(row.getSearch_tag());
        return words;
    }
}
