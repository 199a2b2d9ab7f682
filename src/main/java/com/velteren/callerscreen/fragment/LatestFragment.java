/*
 * Shows a two-column grid of home items sorted by "time", fetched page by page through HomeManager
 * into an LRecyclerView with pull-to-refresh, load-more and a no-network panel. The `page` field
 * is shared by every fetch path: reloads reset it to 1 and successful fetches advance it. Locked
 * items open a rewarded-ad dialog, unlocked items open ResultsActivity, and checking a downloaded
 * item saves it as the default animation. Local broadcasts for DATA_UPDATE_BROADCAST and
 * CHECK_DATA_UPDATE, which this fragment also sends, make it refresh or reload its list. The root
 * view is inflated once and reused, so initView, receiver registration and the first load run once
 * per fragment instance.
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
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.LatestRecycleAdapter;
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
 * Implements the click listener for the retry button, and the receiver callback so
 * LocalBroadcastReceiver can forward broadcasts to OnBroadcastReceived.
 */
public class LatestFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener{


    /**
     * Set in onAttach and used for network checks, inflation and the LocalBroadcastManager
     * lookups.
     */
    private Context mContext;
    private final String mPageName = "LatestFragment";
    /**
     * Set in onAttach by casting the host context, so the fragment only works inside MainActivity.
     */
    MainActivity mActivity;
    private LRecyclerView mMainRlv;
    private ProgressBar mMainProgress;
    public LatestRecycleAdapter homeRecycleAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private MyGridLayoutManager myGridLayoutManager;
    /**
     * Cached root view; onCreateView inflates it only while this is null.
     */
    private View v;

    /**
     * Next page number to request; set to 1 by loadData and by broadcast reloads, and incremented
     * after successful fetches.
     */
    private int page = 1;
    /**
     * Raw item lists reported through httpListResult: reloads replace it and load-more appends to
     * it, and a DATA_UPDATE_BROADCAST passes it to HomeManager.refreshHomeData.
     */
    private ArrayList<HomeInfo> httpLists;
    private LinearLayout mLlNoNetCollect;
    private Typeface typeface;
    private LocalBroadcastReceiver localBroadcastReceiver;


    /**
     * Holds the most recently built reward dialog so that its buttons can cancel it.
     */
    AlertDialog watchAdDialog;
    /**
     * Set when the rewarded ad grants its reward, then read and cleared when the ad closes, so an
     * unlock happens only after a reward.
     */
    boolean mUserEarnedReward;
    private TextView mTvStarting;



    /**
     * Binds the views, configures the grid, pull-to-refresh and load-more, wires the adapter
     * listeners, registers the broadcast receiver and starts the first load; loadData runs last
     * because it uses the layout manager and adapter set up here.
     */
    private void initView(View view) {

        mMainRlv = view.findViewById(R.id.main_rlv);
        mMainProgress = view.findViewById(R.id.main_progress);
        mLlNoNetCollect = view.findViewById(R.id.ll_no_net_collect);


        TextView tvTitle = view.findViewById(R.id.tv_no_net);
        TextView tvNoNetDec = view.findViewById(R.id.tv_no_net_dec);
        MaterialButton mbtRetry = view.findViewById(R.id.mbt_retry);

        mbtRetry.setOnClickListener(this);

        tvTitle.setTypeface(typeface);
        tvNoNetDec.setTypeface(typeface);
        mbtRetry.setTypeface(typeface);

        // Connectivity is checked only at this point; later, loadData hides the panel when the
        // network is available but never shows it again.
        if (!CheckNet.isNetworkAvailable(mContext)) {
            mLlNoNetCollect.setVisibility(View.VISIBLE);
        } else {
            mLlNoNetCollect.setVisibility(View.GONE);
        }

        // Two spans per row; the span lookup below returns 1, so each item fills one column.
        myGridLayoutManager =new MyGridLayoutManager(mContext, 2);
        myGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Scrolling acts as a lock during fetches: it is disabled before a request and enabled
        // again in the success callbacks.
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mMainRlv.setLayoutManager(myGridLayoutManager);
        mMainRlv.setHasFixedSize(true);
        mMainRlv.setRefreshProgressStyle(22);
        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        mMainRlv.setLoadingMoreProgressStyle(22);
        mMainRlv.setItemAnimator(null);


        // Load-more requests the page number held in `page` and adds the result to the list
        // already shown.
        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                myGridLayoutManager.setScrollEnabled(false);
                HomeManager.loadHomeData(page, false, "time", "", new HomeManager.CallBack() {

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> mHomeInfos) {
                        // httpLists can still be null if no earlier fetch stored a list, so it is
                        // created before appending.
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(mHomeInfos);

                    }

                    @Override
                    public void success( ArrayList<HomeInfo> mHomeInfos,boolean hasNextPage, String refreshTime) {

                        // Example: requesting page 2 returns 20 items with hasNextPage true, so
                        // they are appended, page becomes 3 and the footer is told 20 loaded; with
                        // hasNextPage false page stays 2, the footer shows no more and load-more
                        // is switched off.
                        if (mHomeInfos != null && mHomeInfos.size() > 0) {//加载更多成功
                                // 上拉的时候刷新出新数据
                                homeRecycleAdapter.addDataList(mHomeInfos);
                                homeRecycleAdapter.notifyDataSetChanged();
                                if(hasNextPage){
                                    page = page + 1;
                                    mMainRlv.refreshComplete(mHomeInfos.size());
                                }else{
                                    mMainRlv.refreshComplete(mHomeInfos.size());
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);
                                }



                        } else {
                            // An empty result leaves `page` unchanged, so the next load-more asks
                            // for the same page again; when there are no further pages only the
                            // no-more state is set.
                            if(hasNextPage){
                                mMainRlv.refreshComplete(0);
                            }else{
                                mMainRlv.setNoMore(true);
                            }
                        }

                        // Scrolling is restored on both the non-empty and the empty branch.
                        myGridLayoutManager.setScrollEnabled(true);
                    }
                });



            }
        });
        // A refresh re-enables load-more, which an earlier last page may have switched off, then
        // reloads from page 1 through loadData.
        mMainRlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Handle swipe-to-refresh
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);
                loadData("time", "");
            }
        });
        mMainRlv.setPullRefreshEnabled(true);

        homeRecycleAdapter = new LatestRecycleAdapter(mActivity);
        // With stable ids RecyclerView matches items across notifyDataSetChanged by their item id,
        // so the adapter's ids must stay the same for the same item.
        homeRecycleAdapter.setHasStableIds(true);

        // LRecyclerView is given this wrapper, not homeRecycleAdapter itself; data changes are
        // still notified on homeRecycleAdapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {

                return 1;
            }
        });

        // Handles the check control: a downloaded item that is not yet selected becomes the
        // default animation, a downloaded item that is already selected does nothing, and an item
        // that is not downloaded goes through judgeLockStatus like a normal click.
        homeRecycleAdapter.setOnItemCheckListener(new LatestRecycleAdapter.ItemCheckListener() {
            @Override
            public void onItemCheck(HomeInfo position) {
                if(position.isDownloaded()){//下载过
                    if(!position.isIsselect()){
                        // Earlier selections are cleared before the tapped item is marked, and the
                        // grid shows the new selection before the save below has finished.
                        homeRecycleAdapter.clearSelect();
                        homeRecycleAdapter.notifyDataSetChanged();
                        position.setIsselect(true);
                        homeRecycleAdapter.notifyDataSetChanged();
                        //设为默认
                        DefalutAnimationManager.addDefalutAnimatonInfo(position, new DbCallBack() {
                            @Override
                            public void onResult(boolean isSuccess, HomeInfo homeInfo) {
                                // A null info means the save failed.
                                if (homeInfo == null) {
                                    return;
                                }
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(mActivity);
                                Toast.makeText(mContext, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });

                        // The call-screen preference is set right after the save is started,
                        // without waiting for its result.
                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }


                }else {

                    judgeLockStatus(position);

                }
            }
        });

        homeRecycleAdapter.setOnItemClickListener(new LatestRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo homeInfo) {
                judgeLockStatus(homeInfo);
            }
        });

        mMainRlv.setAdapter(mLRecyclerViewAdapter);

        // Registered once, because initView runs only for the first inflation; it is unregistered
        // in onDestroy rather than in onDestroyView.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter dataUpdateFilter = new IntentFilter();
        dataUpdateFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        dataUpdateFilter.addAction(LocalBroadcastActions.CHECK_DATA_UPDATE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, dataUpdateFilter);

        loadData("time", "");


    }






    /**
     * Logs the click, then opens ResultsActivity with the item under the "homeinfo" extra when it
     * is unlocked, or shows the reward dialog when it is locked; exceptions are printed and
     * swallowed.
     */
    private void judgeLockStatus(HomeInfo homeInfo) {
        try {
            //Animation Click 事件
            FirebaseUtils.getInstance().logEvent("list_item_click");
            if(homeInfo.isUnLock()){//已解锁
                if(mActivity!=null){
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    intent.putExtra("homeinfo", homeInfo);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            }else {
                showOverlayPerDialog(homeInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks AdMobRewardTool to load the next rewarded ad; both callbacks are empty, so the outcome
     * is seen only through the tool's own state, such as isAdFailed.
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
     * Builds a new reward dialog for the given item on each call and stores it in watchAdDialog,
     * so the button handlers cancel the dialog that is currently showing.
     */
    private void showOverlayPerDialog(HomeInfo homeInfo) {
        try {




            View diaView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_rewarded_ad, null);
            ImageView ivClose = diaView.findViewById(R.id.iv_close);
            TextView tvContent = diaView.findViewById(R.id.tv_content);
            FrameLayout flWatch = diaView.findViewById(R.id.fl_watch);
            TextView tvWatch = diaView.findViewById(R.id.tv_watch);
            FrameLayout flNoThanks = diaView.findViewById(R.id.fl_no_thanks);
            TextView tvNoThanks = diaView.findViewById(R.id.tv_no_thanks);
            // Stored in a field because it is read from the dialog view each time a dialog is
            // built; here only its typeface is set.
            mTvStarting = diaView.findViewById(R.id.tv_starting);

            tvContent.setTypeface(typeface);
            tvWatch.setTypeface(typeface);
            tvNoThanks.setTypeface(typeface);
            mTvStarting.setTypeface(typeface);

            flNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(watchAdDialog!=null){
                            watchAdDialog.cancel();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(watchAdDialog!=null){
                        watchAdDialog.cancel();
                    }
                }
            });

            // The dialog is cancelled before the ad flow begins. If the reward tool reports a
            // failed ad, the item is unlocked directly; otherwise the ad is shown and the next one
            // is requested.
            flWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FirebaseUtils.getInstance().logEvent("unlock_dialog_click");
                    if(watchAdDialog!=null){
                        watchAdDialog.cancel();
                    }

                    if(AdMobRewardTool.getInstance().isAdFailed()){
                        unLockResouse(homeInfo);
                    }else {
                        AdMobRewardTool.getInstance().showRewardAd(mActivity, new AdMobRewardTool.RewardAdShowListener() {
                            @Override
                            public void onAdShowedFullScreenContent() {

                            }

                            @Override
                            public void onUserEarnedReward() {
                                mUserEarnedReward = true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent() {

                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Unlocking waits until the ad is dismissed and happens only if a
                                // reward was earned; the flag is reset so the next ad starts from
                                // false, and dismissing without a reward leaves the item locked.
                                if(mUserEarnedReward){
                                    unLockResouse(homeInfo);
                                    mUserEarnedReward = false;
                                }
                            }
                        });
                        // Starts loading a replacement ad right after the show request, so a later
                        // unlock can use it.
                        loadRewardedAd();
                    }
                }
            });


            watchAdDialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                    .setView(diaView)
                    .create();

            // Tapping outside does not close the dialog; the close icon, "no thanks" and "watch"
            // buttons cancel it.
            watchAdDialog.setCanceledOnTouchOutside(false);

            watchAdDialog.show();

            FirebaseUtils.getInstance().logEvent("unlock_dialog_show");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens ResultsActivity for the item, then records the unlock in RewardedAdDb and reports an
     * "ul" action through ActionManager; nothing runs when mActivity is null.
     */
    final void unLockResouse(HomeInfo homeInfo) {
        try {
            if (mActivity != null) {

                Intent intent = new Intent(mActivity, ResultsActivity.class);
                intent.putExtra("homeinfo", homeInfo);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                // The database write runs on the thread pool, off the main thread.
                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdInfo rewardedAdInfo = new RewardedAdInfo();
                        rewardedAdInfo.setName(homeInfo.getName());
                        rewardedAdInfo.setDataId(homeInfo.getDataId());
                        RewardedAdDb.get().addRewardedDataToDB(rewardedAdInfo);
                        // The broadcast is posted back to the UI thread only after the write, so
                        // receivers that refresh can see the new record.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));

                            }
                        });
                    }
                });
                //上传
                ActionManager.actionUpload(homeInfo.getDataId(), "ul", new ActionManager.CallBack() {
                    @Override
                    public void success() {
                        // CHECK_UNLOCKED_DATA is not in this fragment's intent filter, so only
                        // other receivers react to it.
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.CHECK_UNLOCKED_DATA));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




     /**
     * 收到广播
     *
     * @param intent
     */
    @Override
    public void OnBroadcastReceived(Intent intent) {

        // Intents without an action are ignored; both action checks below run independently.
        if (null != intent.getAction()) {
            try {
                if (LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {
                    // When the grid already holds items, the existing data is refreshed through
                    // refreshHomeData; otherwise the first page is fetched again.
                    if (homeRecycleAdapter != null && homeRecycleAdapter.getAdapterData()!= null && homeRecycleAdapter.getAdapterData().size() > 0) {
                        if(LogE.isLog){
                            LogE.e("wbb", "LatestFragment_开始刷新数据");
                        }
                        // Only a non-empty result replaces the adapter content; `page` and the
                        // footer state are left unchanged.
                        HomeManager.refreshHomeData(httpLists, false, new HomeManager.CallBack() {
                            @Override
                            public void success(ArrayList<HomeInfo> mHomeInfos, boolean hasNextPage, String refreshTime) {
                                try {
                                    if (mHomeInfos != null && mHomeInfos.size() > 0) {

                                        if(LogE.isLog){
                                            LogE.e("wbb", "LatestFragment_刷新数据完成");
                                        }
                                        homeRecycleAdapter.addDataList(mHomeInfos, true);
                                        homeRecycleAdapter.notifyDataSetChanged();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void httpListResult(ArrayList<HomeInfo> mHomeInfos) {

                            }
                        });
                    } else {
                        // The grid is empty here, so the first page is fetched as loadData would
                        // do, but without the progress bar or the scroll lock.
                        page = 1;
                        HomeManager.loadHomeData(page, false, "time", "", new HomeManager.CallBack() {

                            @Override
                            public void httpListResult(ArrayList<HomeInfo> mHomeInfos) {
                                if (mHomeInfos != null) {
                                    httpLists = mHomeInfos;
                                }
                            }

                            @Override
                            public void success(ArrayList<HomeInfo> mHomeInfos, boolean hasNextPage, String refreshTime) {
                                try {
                                    if (mHomeInfos != null && mHomeInfos.size() > 0) {

                                            homeRecycleAdapter.addDataList(mHomeInfos, true);
                                            homeRecycleAdapter.notifyDataSetChanged();
                                            // In this path `page` advances even when hasNextPage
                                            // is false; load-more is then stopped by setNoMore
                                            // instead.
                                            page = page + 1;
                                            if(hasNextPage){
                                                mMainRlv.refreshComplete(mHomeInfos.size());
                                            }else{
                                                mMainRlv.setNoMore(true);
                                            }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }

                // A full reload from page 1: load-more is re-enabled and scrolling stays locked
                // until the result arrives.
                if (LocalBroadcastActions.CHECK_DATA_UPDATE.equals(intent.getAction())) {
                    page = 1;
                    mMainRlv.setNoMore(false);
                    mMainRlv.setLoadMoreEnabled(true);
                    myGridLayoutManager.setScrollEnabled(false);
                    HomeManager.loadHomeData(page, false, "time", "", new HomeManager.CallBack() {

                        @Override
                        public void httpListResult(ArrayList<HomeInfo> mHomeInfos) {
                            if (mHomeInfos != null) {
                                httpLists = mHomeInfos;
                            }
                        }

                        @Override
                        public void success(ArrayList<HomeInfo> mHomeInfos, boolean hasNextPage, String refreshTime) {
                            try {
                                if (mHomeInfos != null && mHomeInfos.size() > 0) {


                                    homeRecycleAdapter.addDataList(mHomeInfos, true);
                                    homeRecycleAdapter.notifyDataSetChanged();
                                    page = page + 1;
                                    if(hasNextPage){
                                        mMainRlv.refreshComplete(mHomeInfos.size());
                                    }else{
                                        mMainRlv.setNoMore(true);
                                    }

                                }

                                // Scrolling is restored whether or not items came back.
                                myGridLayoutManager.setScrollEnabled(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
     /**
     加载 loadData
      */

    public void loadData(String sortTag, String category) {
        // loadData resets to page 1, shows the progress bar, fetches with the given sort tag and
        // category and puts the result into the adapter; scroll locking is left to the callers.
        try {

            // Without a network this only ends the refresh indicator and restores scrolling; the
            // no-network panel keeps its current visibility.
            if (!CheckNet.isNetworkAvailable(mContext)) {
                mMainRlv.refreshComplete(0);
                myGridLayoutManager.setScrollEnabled(true);
                return;
            }

                mLlNoNetCollect.setVisibility(View.GONE);
                page = 1;
                mMainProgress.setVisibility(View.VISIBLE);
                HomeManager.loadHomeData(page, false, sortTag, category, new HomeManager.CallBack() {

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> mHomeInfos) {
                            // Replaces httpLists with whatever was reported, including null.
                            httpLists = mHomeInfos;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> mHomeInfos, boolean hasNextPage, String refreshTime) {
                        try {
                            // The progress bar and scroll lock are released before the result is
                            // examined, so they are cleared even for an empty result.
                            mMainProgress.setVisibility(View.GONE);
                            myGridLayoutManager.setScrollEnabled(true);
                            if (mHomeInfos != null && mHomeInfos.size() > 0) {
                                homeRecycleAdapter.addDataList(mHomeInfos, true);
                                homeRecycleAdapter.notifyDataSetChanged();
                                FirebaseUtils.getInstance().logEvent("home_list_show");
                                // Example: page 1 returns 20 items with more available, so page
                                // becomes 2 and the check below immediately runs the load-more
                                // listener to fetch page 2; with no next page `page` stays 1 and
                                // no extra fetch starts.
                                if(hasNextPage){
                                    page = page + 1;
                                    mMainRlv.refreshComplete(mHomeInfos.size());
                                }else{
                                    mMainRlv.refreshComplete(mHomeInfos.size());
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);
                                }
                                if(page==2){
                                    // Calls the same listener that was set on the list in
                                    // initView.
                                    mMainRlv.mLoadMoreListener.onLoadMore();
                                }
                            }else {
                                if(hasNextPage){
                                    mMainRlv.refreshComplete(0);
                                }else {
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casting the context fails with ClassCastException if the host activity is not MainActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (MainActivity) context;
    }


    @Override
    public void onClick(View view) {
        // Retry reloads the first page; the no-network panel is hidden only if loadData finds a
        // network.
        if (view.getId() == R.id.mbt_retry) {//重试
            loadData("time", "");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflation and initView run once; later calls return the cached view.
        if (v== null) {//加上这个判断，防止切换回该Fragment反复inflate layout view
            v = inflater.inflate(R.layout.fragment_latest,container,false);
            typeface = TypeFaceUtil.getRobotoRegular();

            //初始化View
            initView(v);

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
        // The cached root must leave its old parent, because onCreateView returns the same view,
        // and adding a view that still has a parent throws IllegalStateException.
        super.onDestroyView();
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if(parent!=null){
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
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if(visible){
            try {
                if (AppPreferences.getFirstStatistics("recent_show")) {
                    FirebaseUtils.getInstance().logEvent("recent_show");
                    AppPreferences.setFirstStatistics("recent_show", false);
                }
                FirebaseUtils.getInstance().logEvent("recent_tab_show");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
