/*
 * Shows a screen with two actions, editing an existing video in SelectVideoActivity or recording
 * one in RecordVideoActivity, above a two-column grid of templates. initView builds the views, the
 * grid and its listeners, and registers a local broadcast receiver. onViewPosted then starts two
 * independent loads: the templates list, taken from the list shared through SingletonHelper or
 * fetched from page 1, and a walk over every effects page that only warms Glide's cache. Further
 * template pages arrive through load-more, and a REFRESH_TEMPLATES_DATA broadcast merges fresh
 * data into the grid. The receiver is unregistered in onDestroy.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.GlideApp;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.TemplatesAdapter;
import com.velteren.callerscreen.bean.EffectsInfo;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.module.effects.EffectManager;
import com.velteren.callerscreen.module.effects.TemplatesManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The activity is its own click listener and broadcast callback, so onClick and
 * OnBroadcastReceived handle events from the views and from the receiver.
 */
public class DiyActivity extends BaseActivity implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    private ImageView mIvDieBlack;
    private TextView mTvDiyTitle;
    private FrameLayout mFlEdit;
    private TextView mTvEditText;
    private FrameLayout mFlShoot;
    private TextView mTvShootText;
    private TextView mTvTemplates;
    private LRecyclerView mRvTemplates;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private TemplatesAdapter homeRecycleAdapter;
    private MyGridLayoutManager myGridLayoutManager;

    private LocalBroadcastReceiver localBroadcastReceiver;

    private ProgressBar mProgress;

    /**
     * Page number the next load-more request asks for. The first fetch always asks for page 1 and
     * raises this to 2 when more pages exist.
     */
    private int templatesPage = 1;
    /**
     * Page cursor for the effects walk, advanced only inside loadEffectsData's callback.
     */
    private int page = 1;

    /**
     * Fetches effects page `page` and preloads each entry's GIF and icon. When the server reports
     * another page, it bumps `page` and calls itself from the callback, so pages are fetched one
     * after another. With three pages the requests go out for 1, 2, then 3. An empty or null page
     * stops the walk even if a next page is flagged.
     */
    private void loadEffectsData() {
        try {
            EffectManager.loadEffectsData(page, new EffectManager.CallBack() {
                @Override
                public void success(ArrayList<EffectsInfo> data, boolean isHasNextPage) {
                    try {
                        if (data != null && data.size() > 0) {
                            for (EffectsInfo effectsInfo : data) {
                                // Loading through GlideApp as GifDrawable caches the animated GIF
                                // decode rather than a plain bitmap.
                                GlideApp.with(getApplicationContext()).as(GifDrawable.class).load(effectsInfo.getGif_url()).preload();
                                Glide.with(getApplicationContext()).load(effectsInfo.getIcon_url()).preload();
                            }

                            if (isHasNextPage) {
                                page++;
                                loadEffectsData();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the grid either from the shared list or from a fresh first-page fetch, showing the
     * progress bar only while fetching.
     */
    private void loadTemplatesData() {
        try {

            // The shared list only ever receives the results of the first-page fetch below, not
            // load-more pages. On a later visit the grid therefore shows that first page at once,
            // with load-more switched off.
            if (SingletonHelper.getInstance().mTemplatesList != null && SingletonHelper.getInstance().mTemplatesList.size() > 0) {
                homeRecycleAdapter.addDataList(SingletonHelper.getInstance().mTemplatesList);
                homeRecycleAdapter.notifyDataSetChanged();
                mRvTemplates.refreshComplete(SingletonHelper.getInstance().mTemplatesList.size());
                mRvTemplates.setNoMore(true);
                mRvTemplates.setLoadMoreEnabled(false);
            } else {
                // Hidden again as the first step of the callback, whatever the result.
                mProgress.setVisibility(View.VISIBLE);

                TemplatesManager.loadEffectsData(1, new TemplatesManager.CallBack() {
                    @Override
                    public void success(ArrayList<TemplatesInfo> data, boolean isHasNextPage) {
                        mProgress.setVisibility(View.GONE);
                        // Scrolling is turned back on here because the refresh listener turns it
                        // off before reloading.
                        myGridLayoutManager.setScrollEnabled(true);
                        if (data != null && data.size() > 0) {

                            // Stored before the adapter update, so the next visit to this screen
                            // can take the cached branch above.
                            SingletonHelper.getInstance().mTemplatesList.addAll(data);
                            homeRecycleAdapter.addDataList(data);
                            homeRecycleAdapter.notifyDataSetChanged();

                            // If a first page of 20 items has a next page, the grid gets 20 items
                            // and templatesPage becomes 2, so the first load-more requests page 2.
                            if (isHasNextPage) {
                                templatesPage++;
                                mRvTemplates.refreshComplete(data.size());
                            } else {
                                mRvTemplates.refreshComplete(data.size());
                                mRvTemplates.setNoMore(true);
                                mRvTemplates.setLoadMoreEnabled(false);
                            }

                        } else {
                            // An empty page with more pages flagged just ends the loading state;
                            // without a next page the list is marked as finished.
                            if (isHasNextPage) {
                                mRvTemplates.refreshComplete(0);
                            } else {
                                mRvTemplates.setNoMore(true);
                            }
                        }
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Typeface typeface;

    /**
     * Sends the adapter's current list to TemplatesManager.refreshTemplateData and passes any
     * non-empty result to the flagged two-argument addDataList. A null or empty result leaves the
     * grid as it is.
     */
    private void refreshTemplatesData() {
        try {
            TemplatesManager.refreshTemplateData(homeRecycleAdapter.getAdapterData(), new TemplatesManager.CallBack() {
                @Override
                public void success(ArrayList<TemplatesInfo> data, boolean isHasNextPage) {
                    if (data != null && data.size() > 0) {
                        homeRecycleAdapter.addDataList(data, true);
                        homeRecycleAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void OnBroadcastReceived(Intent intent) {

        // Only REFRESH_TEMPLATES_DATA is acted on; a null or other action is ignored.
        String action = intent.getAction();
        if (action != null) {
            if (LocalBroadcastActions.REFRESH_TEMPLATES_DATA.equals(action)) {
                refreshTemplatesData();
            }
        }
    }

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        loadTemplatesData();
        loadEffectsData();
    }

    @Override
    protected void initView() {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.activity_diy);
        typeface = TypeFaceUtil.getRobotoRegular();
        mIvDieBlack = (ImageView) findViewById(R.id.iv_die_black);
        mTvDiyTitle = (TextView) findViewById(R.id.tv_diy_title);
        mFlEdit = (FrameLayout) findViewById(R.id.fl_edit);
        mTvEditText = (TextView) findViewById(R.id.tv_edit_text);
        mFlShoot = (FrameLayout) findViewById(R.id.fl_shoot);
        mTvShootText = (TextView) findViewById(R.id.tv_shoot_text);

        mTvDiyTitle.setTypeface(typeface);
        mTvEditText.setTypeface(typeface);
        mTvShootText.setTypeface(typeface);
        mIvDieBlack.setOnClickListener(this);
        mFlEdit.setOnClickListener(this);
        mFlShoot.setOnClickListener(this);

        mTvTemplates = (TextView) findViewById(R.id.tv_templates);
        mRvTemplates = (LRecyclerView) findViewById(R.id.rv_templates);
        mProgress = (ProgressBar) findViewById(R.id.progress);


        mTvTemplates.setTypeface(typeface);

        // Two spans give the two-column grid; with every span size set to 1 further down, each
        // template fills one column.
        myGridLayoutManager = new MyGridLayoutManager(getApplicationContext(), 2);
        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // Scrolling starts enabled and is switched off only during a refresh.
        myGridLayoutManager.setScrollEnabled(true);
        mRvTemplates.setLayoutManager(myGridLayoutManager);
        mRvTemplates.setHasFixedSize(true);
        mRvTemplates.setRefreshProgressStyle(22);
        mRvTemplates.setArrowImageView(R.drawable.ic_refresh);
        mRvTemplates.setLoadingMoreProgressStyle(22);
        mRvTemplates.setItemAnimator(new DefaultItemAnimator());

        // Appends page templatesPage to the grid without adding it to the shared list.
        // templatesPage increases after any non-empty page, even the last one, once load-more has
        // been disabled.
        mRvTemplates.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                TemplatesManager.loadEffectsData(templatesPage, new TemplatesManager.CallBack() {
                    @Override
                    public void success(ArrayList<TemplatesInfo> data, boolean isHasNextPage) {
                        if (data != null && data.size() > 0) {
                            homeRecycleAdapter.addDataList(data);
                            homeRecycleAdapter.notifyDataSetChanged();

                            if (isHasNextPage) {
                                mRvTemplates.refreshComplete(data.size());
                            } else {
                                mRvTemplates.setNoMore(true);
                                mRvTemplates.setLoadMoreEnabled(false);
                            }
                            // For example, after page 2 returns items the next request is for page
                            // 3.
                            templatesPage++;

                        } else {
                            // An empty page keeps load-more active when more pages are flagged;
                            // otherwise it only marks the list as finished.
                            if (isHasNextPage) {
                                mRvTemplates.refreshComplete(0);
                            } else {
                                mRvTemplates.setNoMore(true);
                            }

                        }
                    }
                });

            }
        });


        // Resets the end-of-list state, then reloads through loadTemplatesData. Scrolling stays
        // off until the fetch callback enables it again.
        mRvTemplates.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                mRvTemplates.setNoMore(false);
                mRvTemplates.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);
                loadTemplatesData();
            }
        });

        // Pull-to-refresh is switched off after the listener is attached, so a pull gesture does
        // not reach onRefresh.
        mRvTemplates.setPullRefreshEnabled(false);
        // The listeners above only read homeRecycleAdapter when they fire, so creating it after
        // them is fine as long as it exists before onViewPosted.
        homeRecycleAdapter = new TemplatesAdapter(DiyActivity.this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        // The header and footer that LRecyclerViewAdapter wraps around the list also get span 1,
        // since this lookup returns 1 for every position.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        homeRecycleAdapter.setOnItemClickListener(new TemplatesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TemplatesInfo templatesInfo) {
                // putExtra with an object requires TemplatesInfo to be Serializable or Parcelable
                // so the template can travel to TemplatesActivity.
                Intent intent = new Intent(DiyActivity.this, TemplatesActivity.class);
                intent.putExtra("templates_info", templatesInfo);
                startActivity(intent);
            }
        });
        mRvTemplates.setAdapter(mLRecyclerViewAdapter);


        // The receiver calls back into OnBroadcastReceived. It is registered with
        // LocalBroadcastManager, so only broadcasts from inside this app process reach it.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();

        filter.addAction(LocalBroadcastActions.REFRESH_TEMPLATES_DATA);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localBroadcastReceiver, filter);

        FirebaseUtils.getInstance().logEvent("diy_activity_show");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_die_black:
                // overridePendingTransition must follow finish() to replace the default exit
                // animation with a fade.
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;

            case R.id.fl_edit:
                // With storage permission already granted the editor opens at once. Otherwise the
                // same launch runs from onGranted, and a denial leaves the user on this screen.
                if (PermissionUtil.checkSelfPermissionExternalStorage(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), SelectVideoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    PermissionUtil.requestExternalStoragePermission(this, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getApplicationContext(), SelectVideoActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }

                // Logged on every tap, before the permission result is known and whether or not
                // the editor opens.
                FirebaseUtils.getInstance().logEvent("diy_click_edit");

                break;

            case R.id.fl_shoot:
                /**
                 * 拍摄
                 */
                if (PermissionUtil.checkSelfPermissionRecordVideo(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    PermissionUtil.requestRecordVideoPermission(this, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            Intent intent = new Intent(getApplicationContext(), RecordVideoActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }


                // Logged on every tap regardless of the permission outcome.
                FirebaseUtils.getInstance().logEvent("diy_click_camera");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where initView never reached registration. Unregistering
        // before super.onDestroy stops broadcasts from arriving at a destroyed activity.
        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        }
        super.onDestroy();
    }

}
