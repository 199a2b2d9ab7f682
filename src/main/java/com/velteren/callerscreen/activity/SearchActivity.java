/*
 * Runs a search screen where the user types or picks a tag, fetches matching items page by page
 * and shows them in a two-column grid. Four lists share one area: hot tags, suggestions while
 * typing, stored search history and results, and each path toggles their visibility so that mostly
 * one shows at a time. Typing goes through matchRecommendTag; the keyboard search key, the search
 * icon or a tapped tag goes through searchTagData, which reads the page from tagPage and records
 * searchTag for load-more and broadcast reloads. A tap on a locked result opens a reward-ad
 * dialog, and an unlock records the item in RewardedAdDb and sends DATA_UPDATE_BROADCAST, which
 * this activity also receives to reload its search. onViewPosted uses the adapters built in
 * initView, so initView has to run first.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.HistoryTagsAdapter;
import com.velteren.callerscreen.adapter.HotTagsAdapter;
import com.velteren.callerscreen.adapter.LatestRecycleAdapter;
import com.velteren.callerscreen.adapter.MatchTagsAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.bean.SearchHistoryInfo;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.db.SearchHistoryDb;
import com.velteren.callerscreen.module.ActionManager;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.module.search.SearchStatistics;
import com.velteren.callerscreen.module.search.SearchTagManager;
import com.velteren.callerscreen.module.search.TagMatchManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.SearchInputView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    private ImageView mIvBack;
    private TextView mTvNoData;
    private SearchInputView mSearchInput;
    private ImageView mIvClose;
    private ImageView mIvSearch;
    private LRecyclerView mRvHotTags;
    private LRecyclerView mRvMatchTag;
    private LRecyclerView mRvHistoryTag;
    private Typeface regular;
    private ProgressBar mProgress;
    private HotTagsAdapter hotTagRecycleAdapter;
    private LatestRecycleAdapter homeRecycleAdapter;
    private MyGridLayoutManager myGridLayoutManager;
    private LRecyclerView mRvResult;
    /**
     * Next page to request, counted from 1. Each new search sets it to 1 first, and the load
     * callbacks raise it after a page that returned items.
     */
    private int tagPage = 1;
    /**
     * Tag of the last search started while online. Load-more and the broadcast reload both reuse
     * it.
     */
    private String searchTag;
    /**
     * Mirrors the input box text on each change. It is null until the first edit and empty after
     * the close icon clears the box.
     */
    private String input_tag;
    private FrameLayout mFlDefaultTag;
    private MatchTagsAdapter mMatchAdapter;
    private HistoryTagsAdapter mHistoryAdapter;
    /**
     * History rows as last shown, with the extra trailing entry appended. It is null when the
     * query returned null.
     */
    private ArrayList<SearchHistoryInfo> searchHistory;
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * Dialog built by the latest showOverlayPerDialog call. Its three buttons cancel it.
     */
    AlertDialog watchAdDialog;
    /**
     * Links two reward-ad callbacks: onUserEarnedReward sets it, and the dismiss callback reads
     * and clears it.
     */
    boolean mUserEarnedReward;
    private TextView mTvStarting;

    @Override
    protected void onViewPosted() {
        // Searches at once when a non-empty "hot_tag" extra arrives and logs it as a hot-tag
        // search. Otherwise it loads the saved history, which decides whether history or hot tags
        // show.
        super.onViewPosted();
        Intent intent = getIntent();
        if (intent != null) {
            String hot_tag = intent.getStringExtra("hot_tag");
            if (hot_tag != null && !"".equals(hot_tag)) {
                searchTagData(hot_tag);
                FirebaseUtils.getInstance().logEvent("search_hot_count");
            } else {
                querySearchHistory();
            }
        }
        // Fills the hot-tag list from the shared list when it holds any tags. It is left hidden
        // here, and querySearchHistory or an empty first result page makes it visible.
        ArrayList<String> mHotTagsList = SingletonHelper.getInstance().mHotTagsList;
        if (mHotTagsList != null && mHotTagsList.size() > 0) {
            hotTagRecycleAdapter.addDataList(mHotTagsList);
            hotTagRecycleAdapter.notifyDataSetChanged();
            mRvHotTags.setVisibility(View.GONE);
            mTvNoData.setVisibility(View.GONE);
        }
    }


    public void hideSoftInputFromWindow() {
        // Hides the keyboard through the input box's window token. Any exception is printed and
        // ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        // Inflates the layout and sets right-to-left direction for Arabic. It then finds the
        // views, wires the input listeners, builds the four lists, each a MyGridLayoutManager with
        // an LRecyclerViewAdapter wrapper, registers the update receiver and shows the keyboard.
        setContentView(R.layout.activity_search);
        if (Utils.isArabic(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mFlDefaultTag = (FrameLayout) findViewById(R.id.fl_default_tag);
        mSearchInput = (SearchInputView) findViewById(R.id.search_input);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mRvHotTags = (LRecyclerView) findViewById(R.id.rv_hot_tags);
        mRvMatchTag = (LRecyclerView) findViewById(R.id.rv_match_tag);
        mRvHistoryTag = (LRecyclerView) findViewById(R.id.rv_history_tag);
        mRvResult = (LRecyclerView) findViewById(R.id.rv_result);
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);


        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Runs on every edit. Non-empty text asks for suggestions and shows the close
                // icon. Empty text hides the suggestions, the close icon and the results.
                if (LogE.isLog) {
                    LogE.e("search", "input: " + s);
                }

                input_tag = s.toString();
                if (!"".equals(s.toString())) {
                    matchRecommendTag(s.toString());
                    mIvClose.setVisibility(View.VISIBLE);
                } else {
                    mRvMatchTag.setVisibility(View.GONE);
                    mIvClose.setVisibility(View.GONE);
                    mRvResult.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search action hides the keyboard and starts a new search from page
                // 1 when the box holds text. It returns true even for empty text so the action
                // counts as handled. Any other action returns false and gets default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (mSearchInput.getText() != null && !"".equals(mSearchInput.getText().toString())) {
                        tagPage = 1;
                        searchTagData(mSearchInput.getText().toString());
                    }
                    return true;
                }
                return false;

            }
        });


        if (Utils.isArabic(getApplicationContext())) {
            // In right-to-left layouts the back arrow is flipped to point the other way.
            mIvBack.setRotation(180);
        }
        mIvBack.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        regular = TypeFaceUtil.getRobotoRegular();
        mSearchInput.setTypeface(regular);
        mTvNoData.setTypeface(regular);
        mProgress = findViewById(R.id.progress);


        // Hot-tag list in one column. Pull refresh and load more are switched off below, so it
        // only shows the fixed set of tags.
        MyGridLayoutManager hotTagLayoutManager = new MyGridLayoutManager(getApplicationContext(), 1);
        hotTagLayoutManager.setOrientation(RecyclerView.VERTICAL);
        hotTagLayoutManager.setScrollEnabled(true);
        mRvHotTags.setLayoutManager(hotTagLayoutManager);
        mRvHotTags.setHasFixedSize(true);
        mRvHotTags.setRefreshProgressStyle(22);
        mRvHotTags.setArrowImageView(R.drawable.ic_refresh);
        mRvHotTags.setLoadingMoreProgressStyle(22);
        mRvHotTags.setItemAnimator(new DefaultItemAnimator());

        mRvHotTags.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        mRvHotTags.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRvHotTags.setNoMore(false);
                mRvHotTags.setLoadMoreEnabled(true);
                hotTagLayoutManager.setScrollEnabled(false);
            }
        });
        mRvHotTags.setPullRefreshEnabled(false);
        hotTagRecycleAdapter = new HotTagsAdapter(this);
        LRecyclerViewAdapter mAdapter = new LRecyclerViewAdapter(hotTagRecycleAdapter);
        // Every position takes one span. With one column, each tag fills its own row.
        mAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        // A tapped hot tag starts a new search from page 1 and is logged as a hot-tag search.
        hotTagRecycleAdapter.setOnItemClickListener(new HotTagsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                if (LogE.isLog) {
                    LogE.e("search", "tag:" + tag);
                }

                tagPage = 1;
                searchTagData(tag);
                FirebaseUtils.getInstance().logEvent("search_hot_count");
            }

        });
        mRvHotTags.setAdapter(mAdapter);
        mRvHotTags.setLoadMoreEnabled(false);

        // Suggestion list in one column, set up like the hot tags. matchRecommendTag puts the
        // typed text itself as its first entry.
        MyGridLayoutManager matchLayoutManager = new MyGridLayoutManager(getApplicationContext(), 1);
        matchLayoutManager.setOrientation(RecyclerView.VERTICAL);
        matchLayoutManager.setScrollEnabled(true);
        mRvMatchTag.setLayoutManager(matchLayoutManager);
        mRvMatchTag.setHasFixedSize(true);
        mRvMatchTag.setRefreshProgressStyle(22);
        mRvMatchTag.setArrowImageView(R.drawable.ic_refresh);
        mRvMatchTag.setLoadingMoreProgressStyle(22);
        mRvMatchTag.setItemAnimator(new DefaultItemAnimator());

        mRvMatchTag.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        mRvMatchTag.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRvMatchTag.setNoMore(false);
                mRvMatchTag.setLoadMoreEnabled(true);
                matchLayoutManager.setScrollEnabled(false);
            }
        });
        mRvMatchTag.setPullRefreshEnabled(false);
        mMatchAdapter = new MatchTagsAdapter(this);
        LRecyclerViewAdapter mMatchWrapper = new LRecyclerViewAdapter(mMatchAdapter);
        mMatchWrapper.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        mMatchAdapter.setOnItemClickListener(new MatchTagsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                // A tapped suggestion starts a new search from page 1 and, unlike a hot tag, logs
                // no extra event.
                tagPage = 1;
                searchTagData(tag);
            }
        });
        mRvMatchTag.setAdapter(mMatchWrapper);
        mRvMatchTag.setLoadMoreEnabled(false);


        // Results grid with two columns. Each item takes one span, so rows hold two items.
        myGridLayoutManager = new MyGridLayoutManager(getApplicationContext(), 2);
        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        mRvResult.setLayoutManager(myGridLayoutManager);
        mRvResult.setHasFixedSize(true);
        mRvResult.setRefreshProgressStyle(22);
        mRvResult.setArrowImageView(R.drawable.ic_refresh);
        mRvResult.setLoadingMoreProgressStyle(22);
        mRvResult.setItemAnimator(new DefaultItemAnimator());

        // Appends the next page to the results. Scrolling is frozen until the callback turns it
        // back on, so the user cannot trigger a second load mid-request.
        mRvResult.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                myGridLayoutManager.setScrollEnabled(false);
                // Example: page 1 reported more pages, so tagPage is 2. A page-2 call with items
                // and isMorePage true appends them, finishes the footer with that count and sets
                // tagPage to 3. With isMorePage false it marks no more and stops load-more. An
                // empty page that reports more leaves tagPage unchanged, so the next load asks for
                // the same page again.
                SearchTagManager.loadTagData(tagPage, searchTag, new SearchTagManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> searchList, boolean isMorePage) {

                        if (searchList != null && searchList.size() > 0) {
                            // Unlike searchTagData, this call does not pass the replace flag, so
                            // the page is added after the existing items.
                            homeRecycleAdapter.addDataList(searchList);
                            homeRecycleAdapter.notifyDataSetChanged();
                            if (isMorePage) {
                                mRvResult.refreshComplete(searchList.size());
                            } else {
                                mRvResult.setNoMore(true);
                                mRvResult.setLoadMoreEnabled(false);
                            }
                            tagPage++;
                        } else {
                            if (isMorePage) {
                                mRvResult.refreshComplete(0);
                            } else {
                                mRvResult.setNoMore(true);
                            }
                        }
                        myGridLayoutManager.setScrollEnabled(true);
                    }
                });
            }
        });


        // Resets the footer, re-enables load-more, returns to page 1 and searches the current
        // input text. Pull refresh is turned off right after, so nothing here starts it by
        // pulling.
        mRvResult.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRvResult.setNoMore(false);
                mRvResult.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);
                tagPage = 1;
                if (searchTag != null && !"".equals(input_tag)) {
                    searchTagData(input_tag);
                }
            }
        });
        mRvResult.setPullRefreshEnabled(false);

        homeRecycleAdapter = new LatestRecycleAdapter(this);
        LRecyclerViewAdapter mResultWrapper = new LRecyclerViewAdapter(homeRecycleAdapter);
        mResultWrapper.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        // Handles a check on a result item. A downloaded item that is not yet selected becomes the
        // only selected one and is saved through DefalutAnimationManager, and the call-screen
        // preference is turned on. An already selected downloaded item is left alone. An item that
        // is not downloaded goes through the same lock check as a plain click.
        homeRecycleAdapter.setOnItemCheckListener(new LatestRecycleAdapter.ItemCheckListener() {

            @Override
            public void onItemCheck(HomeInfo homeInfo) {
                if (homeInfo.isDownloaded()) {
                    if (!homeInfo.isIsselect()) {
                        // All selections are cleared before this item is marked, so at most one
                        // item shows as selected.
                        homeRecycleAdapter.clearSelect();
                        homeRecycleAdapter.notifyDataSetChanged();
                        homeInfo.setIsselect(true);
                        homeRecycleAdapter.notifyDataSetChanged();
                        DefalutAnimationManager.addDefalutAnimatonInfo(homeInfo, new DbCallBack() {
                            @Override
                            public void onResult(boolean success, HomeInfo info) {
                                // A null info skips the interstitial, the toast and the update
                                // broadcast. Only a non-null info counts as applied.
                                if (info == null) {
                                    return;
                                }
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(SearchActivity.this);
                                Toast.makeText(getApplicationContext(), R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                // This broadcast also reaches this activity's own receiver, which
                                // reruns the last search from page 1 to refresh item states.
                                LocalBroadcastManager.getInstance(getApplicationContext())
                                        .sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });

                        // The flag is only written when it is still off.
                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }
                } else {
                    judgeLockStatus(homeInfo);
                }

            }
        });

        homeRecycleAdapter.setOnItemClickListener(new LatestRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo homeInfo) {
                // A plain tap never applies the item. It either opens it or offers the unlock
                // dialog.
                judgeLockStatus(homeInfo);
            }
        });
        mRvResult.setAdapter(mResultWrapper);


        // History list in one column, set up like the other tag lists, with three callbacks: tap
        // to search, close to delete one tag, delete to clear all.
        MyGridLayoutManager historyLayoutManager = new MyGridLayoutManager(getApplicationContext(), 1);
        historyLayoutManager.setOrientation(RecyclerView.VERTICAL);
        historyLayoutManager.setScrollEnabled(true);
        mRvHistoryTag.setLayoutManager(historyLayoutManager);
        mRvHistoryTag.setHasFixedSize(true);
        mRvHistoryTag.setRefreshProgressStyle(22);
        mRvHistoryTag.setArrowImageView(R.drawable.ic_refresh);
        mRvHistoryTag.setLoadingMoreProgressStyle(22);
        mRvHistoryTag.setItemAnimator(new DefaultItemAnimator());

        mRvHistoryTag.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        mRvHistoryTag.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRvHistoryTag.setNoMore(false);
                mRvHistoryTag.setLoadMoreEnabled(true);
                historyLayoutManager.setScrollEnabled(false);
            }
        });
        mRvHistoryTag.setPullRefreshEnabled(false);
        mHistoryAdapter = new HistoryTagsAdapter(this);
        LRecyclerViewAdapter mHistoryWrapper = new LRecyclerViewAdapter(mHistoryAdapter);
        mMatchWrapper.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        mHistoryAdapter.setOnItemClickListener(new HistoryTagsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String tag) {
                // A tapped history tag starts a new search from page 1.
                tagPage = 1;
                searchTagData(tag);
            }
        });

        mHistoryAdapter.setOnItemCloseListener(new HistoryTagsAdapter.ItemCloseListener() {
            @Override
            public void onItemClose(String tag) {
                deleteHistory(tag);
            }
        });

        mHistoryAdapter.setOnDeleteListener(new HistoryTagsAdapter.DeleteListener() {
            @Override
            public void onDelete() {
                deleteAllHistory();
            }
        });
        mRvHistoryTag.setAdapter(mHistoryWrapper);
        mRvHistoryTag.setLoadMoreEnabled(false);

        // Listens for DATA_UPDATE_BROADCAST on the local broadcast manager and routes it to
        // OnBroadcastReceived. onDestroy unregisters it.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localBroadcastReceiver, intentFilter);

        // The keyboard opens for the input box as soon as the screen is built.
        showSoftInputFromWindow();
    }

    private void deleteHistory(String tag) {
        // The row is deleted on a pool thread. The history reload is posted to the UI thread only
        // after the delete returns, so the reloaded list no longer holds the tag.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDb.get().deleteData(tag);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        querySearchHistory();
                    }
                });
            }
        });

    }

    private void deleteAllHistory() {
        // Same order as a single delete. After the table is cleared the reload finds no rows,
        // which hides the history and shows the hot tags.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDb.get().deleteAllData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        querySearchHistory();
                    }
                });
            }
        });
    }

    private void judgeLockStatus(HomeInfo homeInfo) {
        try {
            // Logs the click, then opens an unlocked item in ResultsActivity under the "homeinfo"
            // extra. A locked item gets the reward-ad dialog instead. Any exception is printed and
            // ignored.
            FirebaseUtils.getInstance().logEvent("list_item_click");
            if (homeInfo.isUnLock()) {
                Intent intent = new Intent(SearchActivity.this, ResultsActivity.class);
                intent.putExtra("homeinfo", homeInfo);
                startActivity(intent);
            } else {
                showOverlayPerDialog(homeInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Back closes with a fade. Close clears the box, which fires the text watcher with empty
        // text and hides the suggestions and results, then reloads the history. Search starts a
        // new search from page 1 with the current text, and does nothing when the box is empty.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.iv_close:
                try {
                    mSearchInput.setText("");
                    querySearchHistory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_search:
                if (input_tag != null && !"".equals(input_tag)) {
                    tagPage = 1;
                    searchTagData(input_tag);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the back arrow. Returning true stops the default
        // back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void OnBroadcastReceived(Intent intent) {
        // Any broadcast with an action reloads the last search. The filter only admits
        // DATA_UPDATE_BROADCAST, so item state refreshes after an apply or unlock. Like every new
        // search, the reload starts from the first page.
        if (intent.getAction() != null) {
            if (searchTag != null && !"".equals(searchTag)) {
                tagPage = 1;
                searchTagData(searchTag);
            }
        }
    }

    private void searchTagData(String tag) {
        try {

            // Offline, only a toast appears, and searchTag, tagPage and the lists stay as they
            // were.
            if (CheckNet.isNetworkAvailable(getApplicationContext())) {
                // Recorded before the request is sent, so load-more and broadcast reloads use this
                // tag even if the request returns nothing.
                searchTag = tag;
                hideSoftInputFromWindow();
                mRvHotTags.setVisibility(View.GONE);
                mTvNoData.setVisibility(View.GONE);
                mRvMatchTag.setVisibility(View.GONE);
                mRvHistoryTag.setVisibility(View.GONE);

                mProgress.setVisibility(View.VISIBLE);
                // The page number comes from tagPage, which callers set to 1 first for a new
                // search; a new search may load more again after a last page.
                if (tagPage == 1) {
                    mRvResult.setNoMore(false);
                    mRvResult.setLoadMoreEnabled(true);
                }
                SearchTagManager.loadTagData(tagPage, tag, new SearchTagManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> searchList, boolean isMorePage) {

                        // The callback hides the progress and every tag list whatever the outcome.
                        // A non-empty page replaces the results, because the flag set to true
                        // clears the adapter first, and makes the grid visible.
                        mProgress.setVisibility(View.GONE);
                        mRvMatchTag.setVisibility(View.GONE);
                        mRvHistoryTag.setVisibility(View.GONE);
                        mRvHotTags.setVisibility(View.GONE);
                        if (searchList != null && searchList.size() > 0) {
                            homeRecycleAdapter.addDataList(searchList, true);
                            homeRecycleAdapter.notifyDataSetChanged();
                            mRvResult.setVisibility(View.VISIBLE);
                            // Example: page 1 returns 10 items with isMorePage true, so tagPage
                            // becomes 2 and the footer reports 10. A later load-more then asks for
                            // page 2. On a last page, load-more is turned off instead.
                            if (isMorePage) {
                                tagPage++;
                                mRvResult.refreshComplete(searchList.size());
                            } else {
                                mRvResult.refreshComplete(searchList.size());
                                mRvResult.setNoMore(true);
                                mRvResult.setLoadMoreEnabled(false);
                            }
                        } else {
                            if (isMorePage) {
                                mRvResult.refreshComplete(0);
                            } else {
                                mRvResult.setNoMore(true);
                            }
                            // An empty first page shows the no-data text and the hot tags as
                            // alternatives. An empty later page only updates the footer.
                            if (tagPage == 1) {
                                mTvNoData.setVisibility(View.VISIBLE);
                                mRvHotTags.setVisibility(View.VISIBLE);
                            }

                        }

                    }
                });

                // Both run once per online call, right after the request is sent. They do not wait
                // for its result, so empty searches are counted too.
                FirebaseUtils.getInstance().logEvent("search_total_count");
                SearchStatistics.statistics(tag);

            } else {
                Toast.makeText(this, getApplicationContext().getResources().getString(R.string.No_internet_connection), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void matchRecommendTag(String s) {

        // Asks TagMatchManager for suggestions for the typed text s. The callback puts s itself at
        // index 0, so the raw input is always the first choice. Example: for "cat" with
        // suggestions ["cats", "catwalk"] the list shows ["cat", "cats", "catwalk"].
        TagMatchManager.loadTagData(s, new TagMatchManager.CallBack() {
            @Override
            public void success(ArrayList<String> splitArray) {
                // A null or empty answer still shows s alone while the box holds text. A null list
                // is replaced by a new one before s is inserted.
                if (splitArray == null || splitArray.size() <= 0) {
                    // input_tag is read when the answer arrives. If the box was cleared while
                    // waiting, the list is hidden instead of showing stale suggestions.
                    if (input_tag != null && !"".equals(input_tag)) {
                        if (splitArray == null) {
                            splitArray = new ArrayList<>();
                        }
                        splitArray.add(0, s);
                        mMatchAdapter.addDataList(splitArray, true);
                        mMatchAdapter.notifyDataSetChanged();
                        mRvMatchTag.setVisibility(View.VISIBLE);
                        mRvResult.setVisibility(View.GONE);
                        mRvHistoryTag.setVisibility(View.GONE);
                        mRvHotTags.setVisibility(View.GONE);
                    } else {
                        mRvMatchTag.setVisibility(View.GONE);
                    }
                    return;
                }
                if (input_tag != null && !"".equals(input_tag)) {
                    splitArray.add(0, s);
                    // The replace flag clears the earlier suggestions, so each answer replaces the
                    // list rather than adding to it.
                    mMatchAdapter.addDataList(splitArray, true);
                    mMatchAdapter.notifyDataSetChanged();
                    mRvMatchTag.setVisibility(View.VISIBLE);
                    mRvResult.setVisibility(View.GONE);
                    mRvHistoryTag.setVisibility(View.GONE);
                    mRvHotTags.setVisibility(View.GONE);
                } else {
                    mRvMatchTag.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver no longer calls back into a
        // destroyed activity.
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        }
        super.onDestroy();
    }

    private void querySearchHistory() {
        // Reads all history rows on a pool thread and applies them on the UI thread. Non-empty
        // history gets the trailing entry, replaces the adapter data, shows the history list and
        // hides the hot tags. Empty or null history shows the hot tags instead. A failing query is
        // printed, and the lists stay as they were.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<SearchHistoryInfo> history = (ArrayList<SearchHistoryInfo>) SearchHistoryDb.get().queryAllData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchHistory = history;
                            if (searchHistory != null && searchHistory.size() > 0) {
                                // trailing "delete" entry for the clear-all item
                                SearchHistoryInfo searchHistoryInfo = new SearchHistoryInfo();
                                searchHistoryInfo.setSearch_tag("delete");
                                searchHistory.add(searchHistoryInfo);
                                if (LogE.isLog) {
                                    LogE.e("search", "searchHistory:" + searchHistory.toString());
                                }
                                mHistoryAdapter.addDataList(searchHistory, true);
                                mHistoryAdapter.notifyDataSetChanged();
                                mRvHistoryTag.setVisibility(View.VISIBLE);
                                mRvHotTags.setVisibility(View.GONE);
                            } else {
                                mRvHistoryTag.setVisibility(View.GONE);
                                mRvHotTags.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void showSoftInputFromWindow() {
        // The box is made focusable and focused before showSoftInput is called, because the input
        // method only opens for the focused view.
        try {
            mSearchInput.setFocusable(true);
            mSearchInput.setFocusableInTouchMode(true);
            mSearchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSearchInput, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showOverlayPerDialog(HomeInfo homeInfo) {
        try {
            // Builds a new dialog view on every call. "No thanks" and the close icon only cancel
            // the dialog. Watch cancels it and either unlocks at once or plays a reward ad.
            // Touching outside does not close it.
            View overlayView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_dialog_rewarded_ad, null);
            ImageView close = (ImageView) overlayView.findViewById(R.id.iv_close);
            TextView tv_content = (TextView) overlayView.findViewById(R.id.tv_content);
            FrameLayout fl_button1 = (FrameLayout) overlayView.findViewById(R.id.fl_watch);
            TextView buttonSure = (TextView) overlayView.findViewById(R.id.tv_watch);
            FrameLayout fl_button2 = (FrameLayout) overlayView.findViewById(R.id.fl_no_thanks);
            TextView buttonCancel = (TextView) overlayView.findViewById(R.id.tv_no_thanks);
            // The "starting" text view is kept in a field and replaced each time a dialog is
            // built.
            mTvStarting = (TextView) overlayView.findViewById(R.id.tv_starting);

            tv_content.setTypeface(regular);
            buttonSure.setTypeface(regular);
            buttonCancel.setTypeface(regular);
            mTvStarting.setTypeface(regular);
            fl_button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (watchAdDialog != null) {
                            watchAdDialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }

                }
            });
            fl_button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is cancelled before any ad shows, so it never sits over the ad.
                    FirebaseUtils.getInstance().logEvent("unlock_dialog_click");
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                    // When the reward tool reports a failed ad, the item is unlocked without one.
                    if (AdMobRewardTool.getInstance().isAdFailed()) {
                        unLockResouse(homeInfo);
                    } else {
                        // onUserEarnedReward sets the flag, and onAdDismissedFullScreenContent
                        // unlocks only if it was set, then clears it. Closing the ad early
                        // therefore unlocks nothing, and a later dismiss cannot reuse an old
                        // reward. The failed and shown callbacks do nothing.
                        AdMobRewardTool.getInstance().showRewardAd(SearchActivity.this, new AdMobRewardTool.RewardAdShowListener() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                if (mUserEarnedReward) {
                                    unLockResouse(homeInfo);
                                    mUserEarnedReward = false;
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onUserEarnedReward() {
                                mUserEarnedReward = true;
                            }
                        });
                        // Asks the tool to load another ad right after the show request, so one
                        // may be ready for the next locked item.
                        loadRewardedAd();
                    }
                }
            });

            watchAdDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                    .setView(overlayView).create();
            watchAdDialog.setCanceledOnTouchOutside(false);
            watchAdDialog.show();
            FirebaseUtils.getInstance().logEvent("unlock_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    final void loadRewardedAd() {
        // Both load callbacks are empty, so this method reacts to neither outcome.
        AdMobRewardTool.getInstance().initRewardAd(new AdMobRewardTool.LoadedAdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    final void unLockResouse(HomeInfo homeInfo) {

        try {
            // Opens the item first. The record and the uploads below then run while
            // ResultsActivity starts.
            Intent intent = new Intent(SearchActivity.this, ResultsActivity.class);
            intent.putExtra("homeinfo", homeInfo);
            startActivity(intent);
            // Writes a RewardedAdInfo with the item's name and data id on a pool thread. Only
            // after the write does it post DATA_UPDATE_BROADCAST on the UI thread, so receivers,
            // including this activity's own reload, see the new record.
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    RewardedAdInfo rewardedAdInfo = new RewardedAdInfo();
                    rewardedAdInfo.setName(homeInfo.getName());
                    rewardedAdInfo.setDataId(homeInfo.getDataId());
                    RewardedAdDb.get().addRewardedDataToDB(rewardedAdInfo);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(SearchActivity.this)
                                    .sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                        }
                    });
                }
            });
            // Reports the item's data id with the code "ul". On success it sends
            // CHECK_UNLOCKED_DATA, an action this activity's filter does not include. Any
            // exception in this method is printed and ignored.
            ActionManager.actionUpload(homeInfo.getDataId(), "ul", new ActionManager.CallBack() {
                @Override
                public void success() {
                    LocalBroadcastManager.getInstance(SearchActivity.this)
                            .sendBroadcast(new Intent(LocalBroadcastActions.CHECK_UNLOCKED_DATA));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
