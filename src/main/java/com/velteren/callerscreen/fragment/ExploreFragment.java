/*
 * Shows a two-column, pull-to-refresh grid of call-screen items sorted by "downloads", loaded page
 * by page through HomeManager and wrapped in an LRecyclerView. A full load always asks for page 1,
 * and when that page comes back matching it calls the load-more listener at once to fetch page 2;
 * later load-more calls send the current page number and the existIds string that the previous
 * response returned. The fields page, existIdsList and httpLists are shared by the initial load,
 * load-more, pull-to-refresh and the broadcast handler, and the grid's scrolling is locked while a
 * request is pending. Tapping an item applies it as the default screen when it is downloaded,
 * opens ResultsActivity when it is unlocked, or shows a rewarded-ad dialog that unlocks it. The
 * DATA_UPDATE_BROADCAST and CHECK_DATA_UPDATE local broadcasts make the fragment refresh item
 * states or reload the list, and it also sends DATA_UPDATE_BROADCAST itself after applying or
 * unlocking an item.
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
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.ExploreRecycleAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.module.ActionManager;
import com.velteren.callerscreen.module.HomeManager;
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
 * Implements the click listener for the retry button and the callback of the
 * LocalBroadcastReceiver, which initView registers and onDestroy unregisters.
 */
public class ExploreFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    private final String mPageName = "ExploreFragment";
    /**
     * Cached root view, kept for the whole life of the fragment, so a later onCreateView returns
     * it again instead of inflating a new one and initView runs only once.
     */
    private View v;
    private TextView mTvStarting;
    private LRecyclerView mMainRlv;
    private ProgressBar mMainProgress;
    public ExploreRecycleAdapter homeRecycleAdapter;
    private Context mContext;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int mPage = 1;
    private MyGridLayoutManager myGridLayoutManager;
    /**
     * Next page number that load-more requests. Every full reload sets it to 1, and it goes up
     * only after a non-empty page that comes back matching: the first page matches, so page
     * becomes 2; load-more then fetches page 2, and if that matches too, page becomes 3.
     */
    private int page = 1; //请求列表数据
    /**
     * Raw items reported through httpListResult. A full reload replaces the list, load-more
     * appends to it, and DATA_UPDATE_BROADCAST hands it to HomeManager.refreshHomeData.
     */
    private ArrayList<HomeInfo> httpLists;
    /**
     * The ids string returned by the last successful load. It is passed back into the next
     * load-more request and starts out empty.
     */
    private String existIdsList = "";

    private Typeface typeface;
    private LinearLayout mLlNoNetCollect;
    MainActivity mActivity;
    /**
     * Connects two separate reward-ad callbacks. onUserEarnedReward sets it, and the dismissal
     * callback reads it and then clears it, so a later ad closed early unlocks nothing.
     */
    boolean mUserEarnedReward;

    /**
     * The most recently built unlock dialog. Each showOverlayPerDialog call replaces it, and all
     * three dialog controls cancel it.
     */
    AlertDialog watchAdDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);//将上下文变成成员变量
        this.mContext = context;
        // The host must be a MainActivity. Attaching this fragment to any other activity throws
        // ClassCastException here.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only the first time. If inflation or initView throws, the exception is only
        // printed, v can stay null, and the method then returns null.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_explore, container, false);
                typeface = TypeFaceUtil.getRobotoRegular();
                initView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Takes the cached root off its old container so that returning it from the next
        // onCreateView does not fail because the view already has a parent.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
    }

    /**
     * Wires the views, grid, adapters, listeners and receiver, then starts the first load. The
     * load comes last so that the adapter, the wrapper and the load-more listener it may call for
     * page 2 already exist.
     */
    private void initView(View v) {

        mMainRlv = v.findViewById(R.id.main_rlv);
        mMainProgress =  v.findViewById(R.id.main_progress);
        mLlNoNetCollect = (LinearLayout) v.findViewById(R.id.ll_no_net_collect);
        TextView tvNonet = (TextView) v.findViewById(R.id.tv_no_net);
        TextView tvNonetDec= (TextView) v.findViewById(R.id.tv_no_net_dec);
        MaterialButton mMbtRetry = v.findViewById(R.id.mbt_retry);
        mMbtRetry.setOnClickListener(this);
        tvNonet.setTypeface(typeface);
        tvNonetDec.setTypeface(typeface);
        mMbtRetry.setTypeface(typeface);
        // The no-network panel reflects only the check made here. Afterwards only a successful
        // network check in loadData hides it.
        if (!CheckNet.isNetworkAvailable(mContext)) {
            mLlNoNetCollect.setVisibility(View.VISIBLE);
        } else {
            mLlNoNetCollect.setVisibility(View.GONE);
        }
        //初始化布局管理器
        myGridLayoutManager = new MyGridLayoutManager(mContext, 2);
        ((MyGridLayoutManager) myGridLayoutManager).setOrientation(RecyclerView.VERTICAL);
        // Scrolling is switched off while a request is pending and switched back on inside the
        // success callbacks.
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mMainRlv.setLayoutManager(myGridLayoutManager);

        mMainRlv.setHasFixedSize(true);

        mMainRlv.setRefreshProgressStyle(22);
        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        mMainRlv.setLoadingMoreProgressStyle(22);

        mMainRlv.setItemAnimator(null);

        // Appends the next page. Besides the list's own load-more trigger, loadData calls this
        // listener directly to prefetch page 2.
        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //禁止刷新时recyclerview的滚动
                myGridLayoutManager.setScrollEnabled(false);
                // Requests the current page and excludes the ids in existIdsList. Scrolling stays
                // locked until success runs, because only success turns it back on.
                HomeManager.loadHomeData(page,false, "downloads", existIdsList, new HomeManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> infoArrayList, boolean isMatching, String existIds) {
                        // Stores the ids string the server returned so that the following page
                        // request sends it.
                        existIdsList = existIds;
                        if (infoArrayList != null && infoArrayList.size() > 0) {
                            homeRecycleAdapter.addDataList(infoArrayList);
                            homeRecycleAdapter.notifyDataSetChanged();
                            // A matching page moves on to the next page number and keeps load-more
                            // enabled. A page that does not match, for example 10 items for page
                            // 2, shows the no-more footer, turns off load-more and leaves page at
                            // 2.
                            if (isMatching) {
                                page++;
                                mMainRlv.refreshComplete(infoArrayList.size());
                            } else {
                                mMainRlv.refreshComplete(infoArrayList.size());
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                        } else {
                            // On an empty result, a matching response only closes the footer with
                            // a count of 0, while a non-matching one marks the end of the list but
                            // leaves load-more enabled.
                            if (isMatching) {
                                mMainRlv.refreshComplete(0);
                            } else {
                                mMainRlv.setNoMore(true);
                            }
                        }
                        //解除recyclerview的滚动禁止
                        myGridLayoutManager.setScrollEnabled(true);
                    }

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> infoArrayList) {
                        // Created lazily because loadData can set httpLists to null. Each page's
                        // raw results are added, so a later refreshHomeData sees every page loaded
                        // so far.
                        if(httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(infoArrayList);
                    }
                });


            }
        });

        // Pull-to-refresh first turns load-more back on in case an earlier page ended the list.
        // When offline it calls refreshComplete(0) to stop the header and returns without locking
        // scrolling.
        mMainRlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);

                mPage = 1;
                if (!CheckNet.isNetworkAvailable(mContext)) {
                    mMainRlv.refreshComplete(0);
                    return;
                }
                //禁止刷新时recyclerview的滚动
                myGridLayoutManager.setScrollEnabled(false);
                // Reloads with an empty ids string, so nothing from earlier pages is excluded.
                loadData("downloads", "");
            }


        });
        mMainRlv.setPullRefreshEnabled(true);//开启下拉刷新

        homeRecycleAdapter = new ExploreRecycleAdapter(mActivity);
        homeRecycleAdapter.setHasStableIds(true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        // Every item takes one span, so each row of the two-column grid holds two items.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        // A downloaded item that is not yet selected becomes the single selected default. Taps on
        // items that are not downloaded take the same lock check as a plain click.
        homeRecycleAdapter.setOnItemCheckListener(new ExploreRecycleAdapter.ItemCheckListener() {
            @Override
            public void onItemCheck(HomeInfo info) {
                if (info.isDownloaded()) {
                    //判断选中状态，没选中才能点击
                    if (!info.isIsselect()) {
                        // Clears every selection before marking this item, so at most one item
                        // stays selected.
                        homeRecycleAdapter.clearSelect();
                        homeRecycleAdapter.notifyDataSetChanged();
                        info.setIsselect(true);
                        //设置已选状态
                        homeRecycleAdapter.notifyDataSetChanged();
                        // The callback does nothing on failure or a null result. On success it
                        // shows an interstitial ad, confirms with a toast and sends
                        // DATA_UPDATE_BROADCAST, which this fragment receives as well, so the list
                        // states refresh.
                        DefalutAnimationManager.addDefalutAnimatonInfo(info, new DbCallBack() {
                            @Override
                            public void onResult(boolean isOk, HomeInfo animatonInfo1) {
                                if (!isOk || animatonInfo1 == null) {
                                    return;
                                }

                                //选中-插广告
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(mActivity);

                                Toast.makeText(mContext, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });

                        //判断是否设置过callscreen
                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }
                } else {
                    judgeLockStatus(info);
                }
            }
        });
        // A plain item click always goes through the lock check, whether or not the item is
        // downloaded.
        homeRecycleAdapter.setOnItemClickListener(new ExploreRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo info) {
                judgeLockStatus(info);
            }
        });

        mMainRlv.setAdapter(mLRecyclerViewAdapter);

        // Registered once for both actions. It is removed in onDestroy rather than onDestroyView
        // because the view, and the listeners on it, outlive a view teardown.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        intentFilter.addAction(LocalBroadcastActions.CHECK_DATA_UPDATE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, intentFilter);

        // On the first run existIdsList is still empty, so the first page is not filtered.
        loadData("downloads", existIdsList);

    }

    /**
     * Logs the click, then sends unlocked items to ResultsActivity with the item as the "homeinfo"
     * extra and shows the rewarded-ad dialog for locked ones. Any exception is printed and the tap
     * is dropped.
     */
    private void judgeLockStatus(HomeInfo info) {
        try {
            FirebaseUtils.getInstance().logEvent("list_item_click");
            if (info.isUnLock()) {

                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    intent.putExtra("homeinfo", info);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }

            } else {
                showOverlayPerDialog(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks AdMobRewardTool to load another rewarded ad. Both listener methods are empty, so
     * whether the load succeeds is not handled here.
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
     * Builds the unlock dialog. The close and no-thanks controls only cancel it, while watch
     * cancels it and then either unlocks at once, when the reward tool reports a failed load, or
     * shows the rewarded ad.
     */
    private void showOverlayPerDialog(HomeInfo info) {

        try {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_rewarded_ad, null);
            ImageView mIvClose = (ImageView) view.findViewById(R.id.iv_close); // 关闭
            TextView mTvContent = (TextView) view.findViewById(R.id.tv_content); //dialog content
            FrameLayout mFlWatch = (FrameLayout) view.findViewById(R.id.fl_watch);
            TextView mTvWatch = (TextView) view.findViewById(R.id.tv_watch);
            FrameLayout mFlNoThanks = (FrameLayout) view.findViewById(R.id.fl_no_thanks);
            TextView mTvNoThanks = (TextView) view.findViewById(R.id.tv_no_thanks);
            mTvStarting = (TextView) view.findViewById(R.id.tv_starting);
            mTvContent.setTypeface(typeface);
            mTvWatch.setTypeface(typeface);
            mTvNoThanks.setTypeface(typeface);
            mTvStarting.setTypeface(typeface);

            mFlNoThanks.setOnClickListener(new View.OnClickListener() {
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
            mIvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                }
            });
            mFlWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.getInstance().logEvent("unlock_dialog_click");

                    //点击看广告
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                    // If the rewarded ad could not be loaded, the item is unlocked without showing
                    // an ad.
                    if(AdMobRewardTool.getInstance().isAdFailed()) {
                        //设置默认解锁
                        unLockResouse(info);
                    }else {
                            AdMobRewardTool.getInstance().showRewardAd(mActivity, new AdMobRewardTool.RewardAdShowListener() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Unlocks only when the dismissal comes after an earned
                                    // reward. If the user watches to the end, onUserEarnedReward
                                    // sets the flag first and this callback then unlocks and
                                    // clears it; if the user closes the ad early, the flag stays
                                    // false and nothing is unlocked.
                                    if(mUserEarnedReward) {
                                        //默认解锁
                                        unLockResouse(info);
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


                            // Starts loading the next rewarded ad right after asking for this one
                            // to be shown.
                            loadRewardedAd();
                    }
                }
            });

            watchAdDialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                    .setView(view)
                    .create();

            // Touching outside the dialog does not close it, so it is dismissed through its own
            // controls.
            watchAdDialog.setCanceledOnTouchOutside(false);
            watchAdDialog.show();


            FirebaseUtils.getInstance().logEvent("unlock_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    //默认处理解锁数据
    final void unLockResouse(HomeInfo homeInfo) {
        // Opens the result screen, stores the unlock in RewardedAdDb on a pool thread and reports
        // a "ul" action. Nothing happens if the fragment has no host activity.
        try {
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, ResultsActivity.class);
                intent.putExtra("homeinfo", homeInfo);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                //通知数据库
                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        //增加解锁数据
                        RewardedAdInfo adInfo = new RewardedAdInfo();
                        // The record holds only the item's name and data id.
                        adInfo.setName(homeInfo.getName());
                        adInfo.setDataId(homeInfo.getDataId());
                        RewardedAdDb.get().addRewardedDataToDB(adInfo);

                        // The broadcast is sent only after the database write finishes, so
                        // receivers that refresh lock states read the new unlock record.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                    }
                });

                // A successful upload sends CHECK_UNLOCKED_DATA, an action that this fragment's
                // own filter does not include.
                ActionManager.actionUpload(homeInfo.getDataId(), "ul", new ActionManager.CallBack() {
                    @Override
                    public void success() {
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_UNLOCKED_DATA));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles both registered actions. Each is tested separately and each starts its own
     * asynchronous request.
     */
    @Override
    public void OnBroadcastReceived(Intent intent) {
        //当本地发出广播的时候，会被接收到，然后执行相应操作。
        try {
            if (LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {

                // If the adapter already holds items, it recomputes their states from httpLists
                // and replaces the adapter data. If the adapter is empty, it reloads page 1 from
                // scratch.
                if(homeRecycleAdapter != null && homeRecycleAdapter.getAdapterData() != null && homeRecycleAdapter.getAdapterData().size() > 0) {


                    if (LogE.isLog) {
                        LogE.e("wbb", "ExploreFragment_开始刷新数据");
                    }


                    //收到通知，刷新解锁状态，注意isUnLock
                    HomeManager.refreshHomeData(httpLists, false, new HomeManager.CallBack() {
                        @Override
                        public void success(ArrayList<HomeInfo> infoArrayList, boolean isMatching, String existIds) {
                            try {

                                if (infoArrayList != null && infoArrayList.size() > 0) {
                                    if (LogE.isLog) {
                                        LogE.e("wbb", "ExploreFragment_刷新数据完成");
                                    }


                                    homeRecycleAdapter.addDataList(infoArrayList, true);
                                    homeRecycleAdapter.notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void httpListResult(ArrayList<HomeInfo> infoArrayList) {

                        }
                    });
                }else {
                    // In this reload path, page goes up after any non-empty result, whether it
                    // matches or not, and the raw list replaces httpLists.
                    page = 1;
                    //重新获取数据
                    HomeManager.loadHomeData(1, false, "downloads",
                            "", new HomeManager.CallBack() {
                                @Override
                                public void success(ArrayList<HomeInfo> infoArrayList, boolean isMatching, String existIds) {

                                    //重新获取数据，刷新界面-已解锁状态，isLocked
                                    try {
                                        if (infoArrayList != null && infoArrayList.size() > 0) {
                                            homeRecycleAdapter.addDataList(infoArrayList, true);
                                            homeRecycleAdapter.notifyDataSetChanged();

                                            page++;
                                            //重新拉取新的资源
                                            if (isMatching) {
                                                mMainRlv.refreshComplete(infoArrayList.size());
                                            } else {
                                                mMainRlv.setNoMore(true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void httpListResult(ArrayList<HomeInfo> infoArrayList) {
                                    if (infoArrayList != null) {
                                        httpLists = infoArrayList;
                                    }
                                }
                            });
                }



            }

            // Works like pull-to-refresh: it resets paging, turns load-more back on, locks
            // scrolling and reloads page 1 with no excluded ids.
            if (LocalBroadcastActions.CHECK_DATA_UPDATE.equals(intent.getAction())) {

                page = 1;
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                //禁止刷新时recyclerview的滚动
                myGridLayoutManager.setScrollEnabled(false);
                HomeManager.loadHomeData(1, false, "downloads", "", new HomeManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> infoArrayList, boolean isMatching, String existIds) {

                        try {

                            if (infoArrayList != null && infoArrayList.size() > 0) {
                                homeRecycleAdapter.addDataList(infoArrayList, true);
                                homeRecycleAdapter.notifyDataSetChanged();
                                page++;

                                //重新拉取新的资源
                                if (isMatching) {
                                    mMainRlv.refreshComplete(infoArrayList.size());
                                } else {
                                    mMainRlv.setNoMore(true);
                                }

                            }

                            // Unlocks scrolling whether or not the reload returned items.
                            myGridLayoutManager.setScrollEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> infoArrayList) {
                        if (infoArrayList != null) {
                            httpLists = infoArrayList;
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //加载数据，注意页数
    public void loadData(String sort, String isExistIds) {
        try {
            if (CheckNet.isNetworkAvailable(mContext)) {
                mLlNoNetCollect.setVisibility(View.GONE);
                page = 1;
                mMainProgress.setVisibility(View.VISIBLE);

                // Always requests page 1, whatever the page field holds, and passes isExistIds as
                // the ids to exclude.
                HomeManager.loadHomeData(1, false, sort, isExistIds, new HomeManager.CallBack() {
                    @Override
                    public void success(ArrayList<HomeInfo> infoArrayList, boolean isMatching, String existIds) {
                        try {
                            mMainProgress.setVisibility(View.GONE);
                            // Turns scrolling back on after the lock that pull-to-refresh sets.
                            myGridLayoutManager.setScrollEnabled(true);

                            // Replaces the stored ids string with the new one from the server,
                            // since this load restarts paging.
                            existIdsList = existIds;
                            if (infoArrayList != null && infoArrayList.size() > 0) {
                                homeRecycleAdapter.addDataList(infoArrayList, true);
                                homeRecycleAdapter.notifyDataSetChanged();
                                FirebaseUtils.getInstance().logEvent("home_list_show");
                                if (isMatching) {
                                    page++;
                                    mMainRlv.refreshComplete(infoArrayList.size());
                                } else {
                                    mMainRlv.refreshComplete(infoArrayList.size());
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);
                                }
                                // page is 2 only when page 1 was non-empty and matching. In that
                                // case the load-more listener runs at once to prefetch page 2: a
                                // matching first page of 20 items sets page to 2, which starts the
                                // request for page 2. A non-matching first page leaves page at 1
                                // and prefetches nothing.
                                if (page == 2) {
                                    //第一页加载完成后立即预加载下一页
                                    mMainRlv.mLoadMoreListener.onLoadMore();
                                }


                            } else {
                                if (isMatching) {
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

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> infoArrayList) {
                        // Replaces the raw list with page 1's results, so later load-more calls
                        // append to a fresh list. A null value here is handled by the lazy
                        // creation in load-more.
                        httpLists = infoArrayList;
                    }
                });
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Retry reloads with an empty ids string and hides the no-network panel only if the
        // network is available now.
        if (v.getId() == R.id.mbt_retry) {
            loadData("downloads", "");
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters with mContext, the same context used to register the receiver in initView.
        super.onDestroy();
        try {
            if (localBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * When the fragment becomes visible, it logs explore_show only once, by turning off its
     * first-statistics preference afterwards, and logs explore_tab_show every time.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            try {
                if(AppPreferences.getFirstStatistics("explore_show")) {
                    FirebaseUtils.getInstance().logEvent("explore_show");//内容列表浏览事件（首次安装）
                    AppPreferences.setFirstStatistics("explore_show",false);
                }

                FirebaseUtils.getInstance().logEvent("explore_tab_show");//精选Tab点击量
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
