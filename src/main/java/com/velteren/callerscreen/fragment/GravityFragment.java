/*
 * Shows a two-column grid of HomeInfo items with pull-to-refresh and paging, fetched through
 * GravityDataManager, and handles taps on those items. onCreateView inflates the layout once and
 * calls initView, which sets up the list, its refresh and load-more listeners, the item listeners
 * and a local broadcast receiver, then loads the first page. A downloaded item tapped through the
 * check listener is stored as the default animation. Other taps open GravityActivity if the item
 * is unlocked, or show a dialog that offers a rewarded ad to unlock it. The field page holds the
 * next page to request, httpLists keeps the raw list from httpListResult, and
 * DATA_UPDATE_BROADCAST or CHECK_DATA_UPDATE broadcasts rebuild the adapter contents.
 */
package com.velteren.callerscreen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.GravityActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.GravityRecycleAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.module.GravityDataManager;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the retry button. It implements onCallListener so the
 * LocalBroadcastReceiver created in initView can pass its intents to OnBroadcastReceived.
 */
public class GravityFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    /**
     * Root view kept across onCreateView calls, so the layout, adapter and receiver are built only
     * once per fragment instance; onDestroyView detaches it from its old parent.
     */
    private View v;

    /**
     * Set in onAttach by casting the context, so this fragment must be attached to a MainActivity.
     */
    MainActivity mActivity;
    private Context mContext;

    private LRecyclerView mMainRlv;
    /**
     * Holds the HomeInfo items; mLRecyclerViewAdapter wraps it so LRecyclerView can add its
     * refresh header and load-more footer around them.
     */
    public GravityRecycleAdapter homeRecycleAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int mPage = 1;
    private MyGridLayoutManager myGridLayoutManager;
    private LinearLayout mLlNoNetCollect;
    /**
     * Reassigned each time the unlock dialog is built, so it always points at the latest dialog's
     * view.
     */
    private TextView mTvStarting;
    private ProgressBar mMainProgress;
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * Next page number to request. Loads start at 1 and a successful load with more data raises
     * it, so after a full first page it is 2.
     */
    private int page = 1;
    private Typeface typeface;

    /**
     * Raw list passed to httpListResult. First-page loads replace it, load-more appends to it, and
     * DATA_UPDATE_BROADCAST hands it to refreshHomeData to rebuild the adapter.
     */
    private ArrayList<HomeInfo> httpLists;

    /**
     * Must run after onAttach and after typeface is set, because it reads mContext and mActivity
     * and applies the typeface. It ends by registering the receiver and loading page 1.
     */
    private void initView(View view) {
        mMainRlv = view.findViewById(R.id.main_rlv);
        mMainProgress = view.findViewById(R.id.main_progress);
        mLlNoNetCollect = view.findViewById(R.id.ll_no_net_collect);

        TextView tvNoNet = view.findViewById(R.id.tv_no_net);
        TextView tvNoNetDec = view.findViewById(R.id.tv_no_net_dec);
        // The retry button uses the fragment itself as its listener, which routes to loadData
        // through onClick.
        MaterialButton mbtRetry = view.findViewById(R.id.mbt_retry);
        mbtRetry.setOnClickListener(this);

        tvNoNet.setTypeface(typeface);
        tvNoNetDec.setTypeface(typeface);
        mbtRetry.setTypeface(typeface);
        // The no-network panel reflects the state at view creation only; loadData hides it again
        // once the network is available.
        if (!CheckNet.isNetworkAvailable(mContext)) {
            mLlNoNetCollect.setVisibility(View.VISIBLE);
        } else {
            mLlNoNetCollect.setVisibility(View.GONE);
        }

        // Two spans per row, and the span lookup below gives every item span 1, so each row shows
        // two items.
        myGridLayoutManager = new MyGridLayoutManager(mContext, 2);
        myGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Scrolling is locked while a load runs and unlocked in the success callbacks that end it.
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mMainRlv.setLayoutManager(myGridLayoutManager);
        mMainRlv.setHasFixedSize(true);
        mMainRlv.setRefreshProgressStyle(22);
        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        mMainRlv.setLoadingMoreProgressStyle(22);
        // With no item animator, the full notifyDataSetChanged calls below redraw items without
        // change animations.
        mMainRlv.setItemAnimator(null);
        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Block scrolling while the next page is loading
                myGridLayoutManager.setScrollEnabled(false);
                // httpListResult appends the raw results to httpLists and creates the list if no
                // load has stored one yet.
                GravityDataManager.loadHomeData(page, new GravityDataManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(data);
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean isHasMore) {
                        // Non-empty page: page advances only when isHasMore is true. On a final
                        // page the footer is marked as finished and load-more is turned off.
                        if (data != null && data.size() > 0) {
                            homeRecycleAdapter.addDataList(data);
                            homeRecycleAdapter.notifyDataSetChanged();
                            if (isHasMore) {
                                page++;
                                mMainRlv.refreshComplete(data.size());
                            } else {
                                mMainRlv.refreshComplete(data.size());
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                        } else {
                            // Empty page: with more remaining, refreshComplete(0) ends the footer
                            // so the same page is requested on the next load-more. Otherwise the
                            // list is only marked as finished.
                            if (isHasMore) {
                                mMainRlv.refreshComplete(0);
                            } else {
                                mMainRlv.setNoMore(true);
                            }
                        }
                        // Reached on both branches, undoing the lock set at the start of
                        // onLoadMore.
                        myGridLayoutManager.setScrollEnabled(true);
                    }
                });
            }
        });
        mMainRlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reopens load-more that a final page may have turned off. It
                // locks scrolling until loadData's success callback, or its offline branch,
                // unlocks it again.
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                mPage = 1;
                myGridLayoutManager.setScrollEnabled(false);
                loadData();
            }
        });
        mMainRlv.setPullRefreshEnabled(true);

        homeRecycleAdapter = new GravityRecycleAdapter(mActivity);
        // Stable ids let the RecyclerView match items across the full notifyDataSetChanged calls
        // used throughout.
        homeRecycleAdapter.setHasStableIds(true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        // Every position, including any header or footer position the wrapper asks about, gets
        // span 1.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                return 1;
            }
        });
        // A downloaded item that is not yet selected becomes the new selection. A downloaded item
        // that is already selected is ignored, and an item that is not downloaded goes through the
        // lock check.
        homeRecycleAdapter.setOnItemCheckListener(new GravityRecycleAdapter.ItemCheckListener() {
            @Override
            public void onItemCheck(HomeInfo mLastCheckStatus) {
                if (mLastCheckStatus.isDownloaded()) {
                    if (!mLastCheckStatus.isIsselect()) {
                        // The previous selection is cleared and redrawn before this item is
                        // marked.
                        homeRecycleAdapter.clearSelect();
                        homeRecycleAdapter.notifyDataSetChanged();
                        mLastCheckStatus.setIsselect(true);
                        homeRecycleAdapter.notifyDataSetChanged();

                        // The callback acts only when a HomeInfo comes back. It then shows the
                        // apply interstitial and a toast, and sends DATA_UPDATE_BROADCAST, which
                        // this fragment also receives to rebuild its list.
                        DefalutAnimationManager.addDefalutAnimatonInfo(mLastCheckStatus, new DbCallBack() {
                            @Override
                            public void onResult(boolean isSuccess, HomeInfo animaDatas) {
                                if (animaDatas == null) {
                                    return;
                                }
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(mActivity);
                                Toast.makeText(mContext, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                        // The call-screen preference is switched on as soon as the selection is
                        // made, without waiting for the database callback.
                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }
                } else {

                    judgeLockStatus(mLastCheckStatus);

                }
            }
        });
        // A plain item click always goes to the lock check, whether or not the item is downloaded.
        homeRecycleAdapter.setOnItemClickListener(new GravityRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo mLastCheckStatus) {
                judgeLockStatus(mLastCheckStatus);


            }
        });
        mMainRlv.setAdapter(mLRecyclerViewAdapter);
        // The receiver is registered once per instance, because initView runs only while v is
        // null, and it is unregistered in onDestroy.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter dataChange_intentFilter = new IntentFilter();
        dataChange_intentFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        dataChange_intentFilter.addAction(LocalBroadcastActions.CHECK_DATA_UPDATE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, dataChange_intentFilter);
        // The first load shows the progress bar. Offline, it only ends the refresh indicator.
        loadData();
    }

    /**
     * An unlocked item opens GravityActivity with the item in the "homeinfo" extra. A locked item
     * shows the rewarded-ad dialog. A click event is logged first, and any exception is printed
     * and swallowed.
     */
    private void judgeLockStatus(HomeInfo mLastCheckStatus) {
        try {
            FirebaseUtils.getInstance().logEvent("gravity_list_item_click");
            if (mLastCheckStatus.isUnLock()) {
                // mActivity is null only before onAttach; in that case an unlocked item does
                // nothing.
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, GravityActivity.class);
                    intent.putExtra("homeinfo", mLastCheckStatus);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            } else {
                showOverlayPerDialog(mLastCheckStatus);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests a new rewarded ad from the shared AdMobRewardTool. Both load callbacks are empty,
     * so this only starts the load; the watch button later checks isAdFailed before showing an ad.
     */
    final void loadRewardedAd() {
        AdMobRewardTool.getInstance().initRewardAd(new AdMobRewardTool.LoadedAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {

            }
        });
    }

    /**
     * Current unlock dialog. Each call to showOverlayPerDialog replaces it, and the close,
     * no-thanks and watch buttons all cancel it through this field.
     */
    AlertDialog watchAdDialog;

    /**
     * Builds the unlock dialog for one item from view_dialog_rewarded_ad and shows it. The item is
     * captured by the watch button's listener, so the unlock applies to the item that opened this
     * dialog.
     */
    private void showOverlayPerDialog(HomeInfo homeInfo) {

        try {
            View inflate_content = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_rewarded_ad, null);
            ImageView iv_close = inflate_content.findViewById(R.id.iv_close);
            TextView tv_content = inflate_content.findViewById(R.id.tv_content);
            FrameLayout fl_watch = inflate_content.findViewById(R.id.fl_watch);
            TextView tv_watch = inflate_content.findViewById(R.id.tv_watch);
            FrameLayout fl_no_thanks = inflate_content.findViewById(R.id.fl_no_thanks);
            TextView tv_no_thanks = inflate_content.findViewById(R.id.tv_no_thanks);
            mTvStarting = inflate_content.findViewById(R.id.tv_starting);
            tv_content.setTypeface(typeface);
            tv_watch.setTypeface(typeface);
            tv_no_thanks.setTypeface(typeface);
            mTvStarting.setTypeface(typeface);
            fl_no_thanks.setOnClickListener(new View.OnClickListener() {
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
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                }
            });
            // Cancels the dialog first. It then either unlocks at once when isAdFailed is true, or
            // shows the rewarded ad and unlocks after the ad closes.
            fl_watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FirebaseUtils.getInstance().logEvent("unlock_dialog_click");
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                    // Without a loaded rewarded ad the item is unlocked directly
                    if(AdMobRewardTool.getInstance().isAdFailed()) {
                        unLockResouse(homeInfo);
                    } else {
                    // mUserEarnedReward links two callbacks. onUserEarnedReward sets it, and
                    // onAdDismissedFullScreenContent unlocks only if it was set, then clears it so
                    // the next ad starts from false. Closing the ad without earning the reward
                    // unlocks nothing.
                    AdMobRewardTool.getInstance().showRewardAd(mActivity, new AdMobRewardTool.RewardAdShowListener() {
                        @Override
                        public void onAdFailedToShowFullScreenContent() {
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (mUserEarnedReward) {
                                unLockResouse(homeInfo);
                                mUserEarnedReward = false;
                            }
                        }

                        @Override
                        public void onUserEarnedReward() {
                            mUserEarnedReward = true;
                        }
                    });
                    // Starts loading the next rewarded ad right after the current one is asked to
                    // show.
                    loadRewardedAd();
                    }

                }
            });
            watchAdDialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                    .setView(inflate_content).create();
            // Outside taps are ignored, so the dialog closes through its buttons or back
            // navigation.
            watchAdDialog.setCanceledOnTouchOutside(false);
            watchAdDialog.show();
            FirebaseUtils.getInstance().logEvent("unlock_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onUserEarnedReward, and read and cleared in onAdDismissedFullScreenContent. It is
     * shared by every dialog this fragment shows.
     */
    boolean mUserEarnedReward;

    /**
     * Opens GravityActivity at once. The unlock is stored off the main thread, and
     * DATA_UPDATE_BROADCAST is sent only after the database write, so the list rebuild sees the
     * stored record.
     */
    final void unLockResouse(HomeInfo homeInfo) {
        try {
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, GravityActivity.class);
                intent.putExtra("homeinfo", homeInfo);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {

                        // Only name and dataId are copied into the stored RewardedAdInfo.
                        RewardedAdInfo addData = new RewardedAdInfo();
                        addData.setName(homeInfo.getName());
                        addData.setDataId(homeInfo.getDataId());
                        RewardedAdDb.get().addRewardedDataToDB(addData);
                        // The broadcast is posted back to the main thread after
                        // addRewardedDataToDB has returned on the pool thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnBroadcastReceived(Intent intent) {
        try {
            if (LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {
                // If the adapter already has items, it is rebuilt from httpLists through
                // refreshHomeData, and page and the load-more state stay as they are. An empty or
                // null adapter instead reloads page 1.
                if (homeRecycleAdapter != null && homeRecycleAdapter.getAdapterData() != null && homeRecycleAdapter.getAdapterData().size() > 0) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "ExploreFragment_\u5f00\u59cb\u5237\u65b0\u6570\u636e");
                    }
                    GravityDataManager.refreshHomeData(httpLists, new GravityDataManager.CallBack() {
                        @Override
                        public void success(ArrayList<HomeInfo> data, boolean isHasMore) {
                            try {
                                if (data != null && data.size() > 0) {
                                    if (LogE.isLog) {
                                        LogE.e("wbb", "ExploreFragment_\u5237\u65b0\u6570\u636e\u5b8c\u6210");
                                    }
                                    // The two-argument addDataList is the form used by first-page
                                    // loads, while load-more uses the one-argument form.
                                    homeRecycleAdapter.addDataList(data, true);
                                    homeRecycleAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void httpListResult(ArrayList<HomeInfo> data) {

                        }
                    });
                } else {
                    // Unlike loadData, this success callback does not touch the progress bar,
                    // scrolling or load-more enabling. An empty result leaves the footer as it is.
                    page = 1;
                    GravityDataManager.loadHomeData(page, new GravityDataManager.CallBack() {
                        @Override
                        public void httpListResult(ArrayList<HomeInfo> data) {
                            if (data != null) {
                                httpLists = data;
                            }
                        }

                        @Override
                        public void success(ArrayList<HomeInfo> data, boolean isHasMore) {
                            try {
                                if (data != null && data.size() > 0) {
                                    homeRecycleAdapter.addDataList(data, true);
                                    homeRecycleAdapter.notifyDataSetChanged();
                                    // Here page advances whether or not more data remains, so
                                    // after a successful first page it is 2.
                                    page++;
                                    if (isHasMore) {
                                        mMainRlv.refreshComplete(data.size());
                                    } else {
                                        mMainRlv.setNoMore(true);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // Resets paging, reopens load-more and locks scrolling as pull-to-refresh does, then
            // reloads page 1.
            if (LocalBroadcastActions.CHECK_DATA_UPDATE.equals(intent.getAction())) {
                page = 1;
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);
                GravityDataManager.loadHomeData(page, new GravityDataManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {
                        if (data != null) {
                            httpLists = data;
                        }
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean isHasMore) {
                        try {
                            if (data != null && data.size() > 0) {
                                homeRecycleAdapter.addDataList(data, true);
                                homeRecycleAdapter.notifyDataSetChanged();
                                page++;
                                if (isHasMore) {
                                    mMainRlv.refreshComplete(data.size());
                                } else {
                                    mMainRlv.setNoMore(true);
                                }
                            }
                            // Scrolling is unlocked after every success callback, even for an
                            // empty or null result, unless an exception is thrown first.
                            myGridLayoutManager.setScrollEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the first page when the network is available.
     */
    public void loadData() {
        try {
            // Offline, nothing is requested. The refresh indicator ends with 0 items and scrolling
            // is unlocked; the no-network panel is not shown from here.
            if (CheckNet.isNetworkAvailable(mContext)) {
                mLlNoNetCollect.setVisibility(View.GONE);
                page = 1;
                mMainProgress.setVisibility(View.VISIBLE);
                GravityDataManager.loadHomeData(page, new GravityDataManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {
                        // Unlike the broadcast loads, a null list is also stored here.
                        httpLists = data;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean isHasMore) {
                        try {
                            // The progress bar and scrolling are restored before the data check,
                            // so an empty or null result still unlocks the list.
                            mMainProgress.setVisibility(View.GONE);
                            myGridLayoutManager.setScrollEnabled(true);
                            if (data != null && data.size() > 0) {
                                homeRecycleAdapter.addDataList(data, true);
                                homeRecycleAdapter.notifyDataSetChanged();
                                // For example, a first page with more data moves page from 1 to 2,
                                // which triggers the preload below. A final first page leaves page
                                // at 1 and skips it.
                                if (isHasMore) {
                                    page++;
                                    mMainRlv.refreshComplete(data.size());
                                } else {
                                    mMainRlv.refreshComplete(data.size());
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);

                                }
                                // Preload the second page right after the first one
                                if (page == 2) {
                                    // Calls the onLoadMore set in initView directly. It locks
                                    // scrolling, fetches page 2 and appends it with the
                                    // one-argument addDataList.
                                    mMainRlv.mLoadMoreListener.onLoadMore();
                                }
                            } else {
                                // An empty first page always ends the refresh with 0 items.
                                // Load-more is turned off only when no more data is reported.
                                if (isHasMore) {
                                    mMainRlv.refreshComplete(0);
                                } else {
                                    mMainRlv.refreshComplete(0);
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                mMainRlv.refreshComplete(0);
                myGridLayoutManager.setScrollEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (LogE.isLog) {
            LogE.e("callscreen", "onActivityResult");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        // The retry button in the no-network panel is the only view that registers this listener.
        if (v.getId() == R.id.mbt_retry) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_gravity, container, false);
                // typeface must be set before initView, which applies it to the no-network texts.
                typeface = TypeFaceUtil.getRobotoRegular();
                initView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (localBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != v) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (null != parent) {
                parent.removeView(v);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (AppPreferences.getFirstStatistics("gravity_show")) {
                    FirebaseUtils.getInstance().logEvent("gravity_show");
                    AppPreferences.setFirstStatistics("gravity_show", false);
                }
                FirebaseUtils.getInstance().logEvent("gravity_tab_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
