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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.DiyActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.ad.AdMobApplyInterstitialTool;
import com.velteren.callerscreen.ad.AdMobRewardTool;
import com.velteren.callerscreen.adapter.HomeRecycleAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.bean.ContactsVideoCallerIdInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.RewardedAdInfo;
import com.velteren.callerscreen.db.ContactsVideoCallerIdDb;
import com.velteren.callerscreen.db.RewardedAdDb;
import com.velteren.callerscreen.module.ActionManager;
import com.velteren.callerscreen.module.HomeManager;
import com.velteren.callerscreen.module.animationdb.DbCallBack;
import com.velteren.callerscreen.module.animationdb.DefalutAnimationManager;
import com.velteren.callerscreen.module.user.SyncData;
import com.velteren.callerscreen.module.videocallerid.ContactsManager;
import com.velteren.callerscreen.module.videocallerid.LoadContantCallBack;
import com.velteren.callerscreen.module.videocallerid.QueryVideoCallerIdManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TrendingFragment extends Fragment implements View.OnClickListener, LocalBroadcastReceiver.onCallListener {

    MainActivity mActivity;

    /**
     * recycleview
     */
    public HomeRecycleAdapter homeRecycleAdapter;
    private TextView mTvStarting;
    private ProgressBar mMainProgress;
    private MyGridLayoutManager myGridLayoutManager;
    private int mPage = 1;
    private ArrayList<HomeInfo> httpLists;
    private boolean isCanShowAd;
    private boolean isUnLocked;
    boolean isAdFailed;


    public boolean isCanMatch;
    private Timer timer;
    private TimerTask timerTask;
    private ArrayList<String> mContactsList;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private Context mContext;
    private Typeface typeface;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private boolean canAgainSearch;
    private int page = 1;
    private LRecyclerView mMainRlv;
    private View rootView;
    boolean mUserEarnedReward;
    AlertDialog watchAdDialog;

    private void initView(View view) {
        mMainRlv = view.findViewById(R.id.main_rlv);
        mMainProgress =  view.findViewById(R.id.main_progress);
        myGridLayoutManager = new MyGridLayoutManager(mContext, 2);
        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mMainRlv.setLayoutManager(myGridLayoutManager);
        mMainRlv.setHasFixedSize(true);
        //设置头部加载样式
        mMainRlv.setRefreshProgressStyle(22);
        //设置头部刷新箭头
        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        //设置底部加载样式
        mMainRlv.setLoadingMoreProgressStyle(22);

        mMainRlv.setItemAnimator(null);
        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The flag handed to loadHomeData is true only when this load is for page 1.
                boolean loadmore = (page == 1);
                // Scrolling stays locked while a page is being appended. success turns it back on.
                myGridLayoutManager.setScrollEnabled(false);
                HomeManager.loadHomeData(page, loadmore, "trending", "", new HomeManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> healthShortArrayList) {
                        // Load-more results are appended to httpLists, while loadData and the
                        // broadcast reloads replace it. DATA_UPDATE refreshes work from this
                        // accumulated list.
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(healthShortArrayList);
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> healthShortArrayList, boolean hasModle, String manage_category) {
                        if (healthShortArrayList != null && healthShortArrayList.size() > 0) {
                            boolean isFirstPage = (page == 1);
                            // A load-more that lands on page 1 replaces the current items instead
                            // of adding to them.
                            if (isFirstPage) {
                                homeRecycleAdapter.clearAll();
                                homeRecycleAdapter.notifyDataSetChanged();
                            }
                            homeRecycleAdapter.addDataList(healthShortArrayList);
                            homeRecycleAdapter.notifyDataSetChanged();
                            // page moves on only when the server reports more data. Otherwise the
                            // footer shows "no more" and load-more is switched off until a
                            // pull-to-refresh turns it back on.
                            if (hasModle) {
                                page++;
                                mMainRlv.refreshComplete(healthShortArrayList.size());
                            } else {
                                mMainRlv.refreshComplete(healthShortArrayList.size());
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                        } else {
                            // An empty result with more data pending leaves page unchanged, so the
                            // next load-more asks for the same page again.
                            if (hasModle) {
                                mMainRlv.refreshComplete(0);
                            } else {
                                mMainRlv.setNoMore(true);
                            }
                        }
                        myGridLayoutManager.setScrollEnabled(true);
                    }
                });
            }
        });

        mMainRlv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                // mPage is not read here. loadData sets page back to 1 itself.
                mPage = 1;
                // loadData's success turns scrolling back on.
                myGridLayoutManager.setScrollEnabled(false);
                loadData("trending", "");
            }
        });
        mMainRlv.setPullRefreshEnabled(true);
        homeRecycleAdapter = new HomeRecycleAdapter(mActivity);
        homeRecycleAdapter.setHasStableIds(true);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Types 1011 and 1022 fill both columns of the 2-column grid. Every other item,
                // and any call made while the adapter has no data, takes one column.
                if (null != homeRecycleAdapter) {
                    ArrayList<HomeInfo> homeInfos = homeRecycleAdapter.getAdapterData();
                    if (homeInfos != null && homeInfos.size() > 0) {
                        if (homeInfos.get(position).getType() == 1011) {
                            return 2;
                        } else if (homeInfos.get(position).getType() == 1022) {
                            return 2;
                        }
                    }
                }
                return 1;
            }
        });
        homeRecycleAdapter.setOnItemCheckListener(new HomeRecycleAdapter.ItemCheckListener() {
            @Override
            public void onItemCheck(HomeInfo homeInfo) {
                // A downloaded item that is not yet selected becomes the only selected item and is
                // saved as the default. Tapping the already-selected item does nothing. An item
                // that is not downloaded goes through the same lock check as a normal click.
                if (homeInfo.isDownloaded()) {
                    //已下载
                    if (!homeInfo.isIsselect()) {
                        // 未选中才去添加
                        homeRecycleAdapter.clearSelect();
                        homeInfo.setIsselect(true);
                        homeRecycleAdapter.notifyDataSetChanged();
                        //更新到数据库
                        DefalutAnimationManager.addDefalutAnimatonInfo(homeInfo, new DbCallBack() {
                            @Override
                            public void onResult(boolean isOk, HomeInfo mHomeInfo) {
                                // A null info means the save failed.
                                if (mHomeInfo == null) {
                                    return;
                                }
                                AdMobApplyInterstitialTool.getInstance().showApplyInterstitialAd(mActivity);

                                Toast.makeText(mContext, R.string.Set_successfully, Toast.LENGTH_SHORT).show();
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                        if (!AppPreferences.getSetCallScreen()) {
                            AppPreferences.setSetCallScreen(true);
                        }
                    }
                } else {
                    judgeLockStatus(homeInfo);
                }
            }
        });
        homeRecycleAdapter.setOnItemClickListener(new HomeRecycleAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo homeInfo) {
                if (homeInfo.getType() == 4) {
                    Intent intent = new Intent(mContext, DiyActivity.class);
                    mContext.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    FirebaseUtils.getInstance().logEvent("DIY_module_click");
                } else {
                    judgeLockStatus(homeInfo);
                }

            }
        });
        homeRecycleAdapter.setOnRetryClickListener(new HomeRecycleAdapter.RetryClickListener() {
            @Override
            public void onItemClick() {
                loadData("trending", "");
            }
        });
        homeRecycleAdapter.setOnPermissionClickListener(new HomeRecycleAdapter.PermissionClickListener() {
            @Override
            public void onItemClick() {
                // On special devices the call-screening role is requested first. The
                // notification-access flow starts only once the role is held.
                if (Utils.isSpecialDevices()) {
                    if (!PermissionUtil.isDefaultCallScreeningApp(mContext)) {
                        mActivity.requestRole();
                    } else {
                        PermissionUtil.gotoNotificationAccessSetting(mActivity);
                        PermissionUtil.showTips(mActivity);
                        // judgeNotifiPer is polled every 500 ms on the Timer's own thread,
                        // starting at once, until notification access is detected.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                judgeNotifiPer();
                            }
                        };
                        timer.schedule(timerTask, 0, 500);
                    }
                } else {
                    PermissionUtil.gotoNotificationAccessSetting(mActivity);
                    PermissionUtil.showTips(mActivity);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    if (timerTask != null) {
                        timerTask.cancel();
                    }
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            judgeNotifiPer();
                        }
                    };
                    timer.schedule(timerTask, 0, 500);
                }

            }
        });

        mMainRlv.setAdapter(mLRecyclerViewAdapter);

        //注册广播
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        filter.addAction(LocalBroadcastActions.CHECK_DATA_UPDATE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, filter);

        // Allows the one contact match that the first successful loadData triggers.
        isCanMatch = true;
        loadData("trending", "");
        // popular_show is logged only the first time, guarded by a stored flag. popular_tab_show
        // is logged on every initView.
        if (AppPreferences.getFirstStatistics("popular_show")) {
            FirebaseUtils.getInstance().logEvent("popular_show");
            AppPreferences.setFirstStatistics("popular_show", false);
        }
        FirebaseUtils.getInstance().logEvent("popular_tab_show");
    }

    /**
     * Unlocked items open ResultsActivity. Locked items get the rewarded-ad dialog. Nothing opens
     * when mActivity is null.
     */
    private void judgeLockStatus(HomeInfo http) {
        try {
            FirebaseUtils.getInstance().logEvent("list_item_click");
            if (http.isUnLock()) {
                if (mActivity != null) {
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    intent.putExtra("homeinfo", http);
                    // Only types 5 and 6 get the delete and upload extras.
                    if (http.getType() == 5 || http.getType() == 6) {
                        intent.putExtra("show_delete_botton", true);
                        intent.putExtra("can_upload", true);
                    }

                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                }
            } else {
                //弹框解锁
                showOverlayPerDialog(http);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void judgeNotifiPer() {
        try {
            if (PermissionUtil.notificationListenerEnable()) {
                // Stops polling once access is granted, then brings MainActivity to the front.
                timerTask.cancel();
                Intent intent = new Intent();
                intent.setClass(mActivity, MainActivity.class);
                startActivity(intent);
                if (LogE.isLog) {
                    LogE.e("jdoe", "开启了");
                }
                FirebaseUtils.getInstance().logEvent("notification_permission_open_count");
            } else {
                if (LogE.isLog) {
                    LogE.e("jdoe", "未开启");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询来电头像
    private void searchContactsVideoCallerId() {
        try {
            canAgainSearch = false;
            List<String> canSearchList;
            // Contacts are queried in batches of at most 50. With 120 numbers the first pass sends
            // 50 and leaves 70, the second sends 50 and leaves 20, and the third sends the last 20
            // with canAgainSearch false. A list of exactly 50 goes out whole in a single pass.
            if (mContactsList != null && mContactsList.size() > 50) {
                canSearchList = new ArrayList<>(mContactsList.subList(0, 50));
                // removeAll drops every entry equal to a number in the batch, so a repeated number
                // later in the list is removed as well and is never sent twice.
                mContactsList.removeAll(canSearchList);
                canAgainSearch = true;
            } else {
                // The last batch is the live mContactsList itself, not a copy.
                canSearchList = mContactsList;
            }
            if (LogE.isLog) {
                LogE.logE("searchList", "mContactsList.size:" + mContactsList.size());
                LogE.logE("searchList", "canSearchList.size:" + canSearchList.size());
            }
            QueryVideoCallerIdManager.queryVideoCallerId(canSearchList, new QueryVideoCallerIdManager.CallBack() {
                @Override
                public void success(ArrayList<ContactsVideoCallerIdInfo> contactsVideoCallerIdInfos) {
                    if (contactsVideoCallerIdInfos != null && contactsVideoCallerIdInfos.size() > 0) {
                        //创建文件夹
                        File file = new File(FilePathUtils.CONTACTSVIDEOCALLERIDPAHT);
                        if (!file.exists()) {
                            file.mkdirs();
                        }

                        for (int i = 0; i < contactsVideoCallerIdInfos.size(); i++) {
                            FirebaseUtils.getInstance().logEvent("videocallerid_contacts_has");
                            ContactsVideoCallerIdInfo contactsVideoCallerIdInfo = contactsVideoCallerIdInfos.get(i);
                            // Each video is saved under its phone number plus ".mp4", and the
                            // number is also set as the task tag so the listener can recover it.
                            FileDownloader.getImpl().create(contactsVideoCallerIdInfo.getData_url())
                                    .setPath(FilePathUtils.CONTACTSVIDEOCALLERIDPAHT + contactsVideoCallerIdInfo.getTel_number() + ".mp4")
                                    .setTag(contactsVideoCallerIdInfo.getTel_number())
                                    .setListener(new FileDownloadListener() {
                                        @Override
                                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                        }

                                        @Override
                                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                        }

                                        @Override
                                        protected void completed(BaseDownloadTask task) {
                                            // The tag is the phone number set when the task was
                                            // created. The number and the file path are written to
                                            // the database on the pool thread.
                                            String tel_number = (String) task.getTag();
                                            String path = task.getPath();
                                            if (LogE.isLog) {
                                                LogE.e("searchList", "tel_number:" + tel_number + " path:" + path);
                                            }
                                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ContactsVideoCallerIdDb.get().saveVideoCallerIdPath(tel_number, path);
                                                }
                                            });
                                        }

                                        @Override
                                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                                        }

                                        @Override
                                        protected void error(BaseDownloadTask task, Throwable e) {

                                        }

                                        @Override
                                        protected void warn(BaseDownloadTask task) {

                                        }
                                    }).setAutoRetryTimes(8).setCallbackProgressMinInterval(1000).setCallbackProgressTimes(1000).start();
                        }
                    }
                    // The next batch is queried as soon as this batch's downloads have been
                    // started, not after they finish.
                    if (canAgainSearch) {
                        searchContactsVideoCallerId();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the unlock dialog for one item. The dialog and the starting label are kept in fields,
     * so each new dialog replaces the previous references.
     */
    private void showOverlayPerDialog(HomeInfo info) {
        try {
            View dialogView = LayoutInflater.from(mContext).inflate(R.layout.view_dialog_rewarded_ad, null);
            ImageView ivClose = dialogView.findViewById(R.id.iv_close);
            TextView tvContent = dialogView.findViewById(R.id.tv_content);
            FrameLayout flWatch = dialogView.findViewById(R.id.fl_watch);
            TextView tvWatch = dialogView.findViewById(R.id.tv_watch);
            FrameLayout flNoThanks = dialogView.findViewById(R.id.fl_no_thanks);
            TextView tvNoThanks = dialogView.findViewById(R.id.tv_no_thanks);
            mTvStarting = dialogView.findViewById(R.id.tv_starting);
            tvContent.setTypeface(typeface);
            tvWatch.setTypeface(typeface);
            tvNoThanks.setTypeface(typeface);
            mTvStarting.setTypeface(typeface);


            flNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (watchAdDialog != null) {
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
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                }
            });

            flWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseUtils.getInstance().logEvent("unlock_dialog_click");
                    if (watchAdDialog != null) {
                        watchAdDialog.cancel();
                    }
                    // isAdFailed is set by the latest loadRewardedAd failure. In that case the
                    // item is unlocked without showing an ad.
                    if (isAdFailed) {
                        unLockResouse(info);
                    } else {
                        AdMobRewardTool.getInstance().showRewardAd(mActivity, new AdMobRewardTool.RewardAdShowListener() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The unlock happens only when the ad is dismissed after
                                // onUserEarnedReward has fired. Closing the ad early unlocks
                                // nothing.
                                if (mUserEarnedReward) {
                                    unLockResouse(info);
                                    // Reset so the next ad has to earn its own reward.
                                    mUserEarnedReward = false;
                                }
                            }

                            @Override
                            public void onUserEarnedReward() {
                                mUserEarnedReward = true;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent() {

                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                        // Preloads the next rewarded ad. It also clears isAdFailed, so the direct
                        // unlock applies only until this load fails.
                        loadRewardedAd();
                    }
                }
            });

            watchAdDialog = new AlertDialog.Builder(mContext, R.style.CustomAlertDialogBackground)
                    .setView(dialogView)
                    .create();
            // Touching outside does not close the dialog. Only the close icon, "no thanks" or
            // "watch" close it.
            watchAdDialog.setCanceledOnTouchOutside(false);
            watchAdDialog.show();
            FirebaseUtils.getInstance().logEvent("unlock_dialog_show");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isUnLocked is set before the result screen opens. Nothing happens when mActivity is null.
     */
    final void unLockResouse(HomeInfo info) {
        try {
            isUnLocked = true;
            if (mActivity != null) {
                Intent intent = new Intent(mActivity, ResultsActivity.class);
                intent.putExtra("homeinfo", info);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                // The database insert runs on the pool thread. The DATA_UPDATE broadcast is posted
                // back to the UI thread only after the insert, so receivers re-read state that
                // already contains the unlock.
                MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        RewardedAdInfo rewardedAdInfo = new RewardedAdInfo();
                        rewardedAdInfo.setName(info.getName());
                        rewardedAdInfo.setDataId(info.getDataId());
                        RewardedAdDb.get().addRewardedDataToDB(rewardedAdInfo);
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                            }
                        });
                    }
                });
                // CHECK_UNLOCKED_DATA is broadcast only when the "ul" upload succeeds. A failed
                // upload sends nothing.
                ActionManager.actionUpload(info.getDataId(), "ul", new ActionManager.CallBack() {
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

    @Override
    public void OnBroadcastReceived(Intent intent) {
        if (intent.getAction() != null) {
            try {
                // This fragment also receives its own DATA_UPDATE broadcasts, sent from item
                // selection and from unLockResouse.
                if (LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {
                    // With items already shown, the accumulated httpLists is re-processed and
                    // replaces the adapter data. With nothing shown, page 1 is fetched again
                    // instead.
                    if (homeRecycleAdapter != null && homeRecycleAdapter.getAdapterData() != null && homeRecycleAdapter.getAdapterData().size() > 0) {
                        if (LogE.isLog) {
                            LogE.e("jdoe", "PopularFragment_开始刷新数据");
                        }
                        HomeManager.refreshHomeData(httpLists, true, new HomeManager.CallBack() {
                            @Override
                            public void httpListResult(ArrayList<HomeInfo> healthShortArrayList) {

                            }

                            @Override
                            public void success(ArrayList<HomeInfo> healthShortArrayList, boolean hasModle, String manage_category) {
                                try {
                                    if (healthShortArrayList != null && healthShortArrayList.size() > 0) {
                                        if (LogE.isLog) {
                                            LogE.e("jdoe", "PopularFragment_刷新数据完成");
                                        }
                                        homeRecycleAdapter.addDataList(healthShortArrayList, true);
                                        homeRecycleAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // page is reset so the reload starts from the first page.
                        page = 1;
                        HomeManager.loadHomeData(page, true, "trending", "", new HomeManager.CallBack() {
                            @Override
                            public void httpListResult(ArrayList<HomeInfo> healthShortArrayList) {
                                if (healthShortArrayList != null) {
                                    httpLists = healthShortArrayList;
                                }
                            }

                            @Override
                            public void success(ArrayList<HomeInfo> healthShortArrayList, boolean hasModle, String manage_category) {
                                try {
                                    if (healthShortArrayList != null && healthShortArrayList.size() > 0) {
                                        homeRecycleAdapter.addDataList(healthShortArrayList, true);
                                        homeRecycleAdapter.notifyDataSetChanged();
                                        page++;
                                        if (hasModle) {
                                            mMainRlv.refreshComplete(healthShortArrayList.size());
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
                // This is a separate if, not an else, so an intent is matched against both
                // actions.
                if (LocalBroadcastActions.CHECK_DATA_UPDATE.equals(intent.getAction())) {
                    page = 1;
                    mMainRlv.setNoMore(false);
                    mMainRlv.setLoadMoreEnabled(true);
                    // Scrolling stays off until the page-1 reload returns. It is turned back on
                    // even when the result is empty.
                    myGridLayoutManager.setScrollEnabled(false);
                    HomeManager.loadHomeData(page, true, "trending", "", new HomeManager.CallBack() {
                        @Override
                        public void httpListResult(ArrayList<HomeInfo> healthShortArrayList) {
                            if (healthShortArrayList != null) {
                                httpLists = healthShortArrayList;
                            }
                        }

                        @Override
                        public void success(ArrayList<HomeInfo> healthShortArrayList, boolean hasModle, String manage_category) {
                            try {
                                if (healthShortArrayList != null && healthShortArrayList.size() > 0) {
                                    homeRecycleAdapter.addDataList(healthShortArrayList, true);
                                    homeRecycleAdapter.notifyDataSetChanged();
                                    // After a non-empty page 1, page becomes 2 whether or not more
                                    // pages exist.
                                    page++;
                                    if (hasModle) {
                                        mMainRlv.refreshComplete(healthShortArrayList.size());
                                    } else {
                                        mMainRlv.setNoMore(true);
                                    }
                                }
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
    }

    public void loadData(String category, String title) {
        try {
            // Every loadData starts again from page 1 and replaces the adapter contents. The
            // progress bar stays visible until success is called.
            page = 1;
            mMainProgress.setVisibility(View.VISIBLE);
            HomeManager.loadHomeData(page, true, category, title, new HomeManager.CallBack() {
                @Override
                public void httpListResult(ArrayList<HomeInfo> healthShortArrayList) {
                    // Replaces the accumulated list, so later load-more results append to this
                    // first page.
                    httpLists = healthShortArrayList;
                }

                @Override
                public void success(ArrayList<HomeInfo> healthShortArrayList, boolean hasModle, String manage_category) {
                    try {
                        myGridLayoutManager.setScrollEnabled(true);
                        mMainProgress.setVisibility(View.GONE);
                        if (healthShortArrayList != null && healthShortArrayList.size() > 0) {
                            homeRecycleAdapter.addDataList(healthShortArrayList, true);
                            homeRecycleAdapter.notifyDataSetChanged();
                            FirebaseUtils.getInstance().logEvent("home_list_show");
                            if (hasModle) {
                                page++;
                                mMainRlv.refreshComplete(healthShortArrayList.size());
                            } else {
                                mMainRlv.refreshComplete(healthShortArrayList.size());
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                            if (LogE.isLog) {
                                LogE.e("asmith", "page:" + page);
                            }
                            // page is 2 only when page 1 returned items and hasModle was true.
                            // That one state both syncs favourites and fetches page 2 straight
                            // away. If page 1 is empty or the last page, neither happens.
                            if (page == 2) {
                                SyncData.getInstance().syncUserFavData();
                            }
                            if (page == 2) {
                                mMainRlv.mLoadMoreListener.onLoadMore();
                            }
                        } else {
                            if (hasModle) {
                                mMainRlv.refreshComplete(0);
                            } else {
                                mMainRlv.refreshComplete(0);
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                        }
                        // This runs after every successful load, but isCanMatch lets the contact
                        // search start only once until something sets the flag back to true.
                        matchContactsVideoCallerId();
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
     * 加载激励视频
     */
    public void loadRewardedAd() {
        // Clears all unlock state before the request, so isAdFailed is true only after this
        // particular load fails.
        isCanShowAd = false;
        isUnLocked = false;
        isAdFailed = false;
        AdMobRewardTool.getInstance().initRewardAd(new AdMobRewardTool.LoadedAdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailed() {
                isAdFailed = true;
            }
        });
    }


    public void matchContactsVideoCallerId() {
        // The flag is cleared before the asynchronous contact load starts, so a second call made
        // while the load is running does nothing.
        if (isCanMatch) {
            isCanMatch = false;
            ContactsManager.getLoadContact(mContext, new LoadContantCallBack() {
                @Override
                public void onResult(ArrayList<String> numbers) {
                    if (numbers != null) {
                        mContactsList = numbers;
                        searchContactsVideoCallerId();
                    }

                }

                @Override
                public void onError() {

                }
            });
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
        // The host must be a MainActivity, or this cast throws.
        mActivity = (MainActivity) context;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, so initView, the
        // receiver registration and the first load run only once per instance.
        if (rootView == null) {
            try {
                rootView = inflater.inflate(R.layout.fragment_popular, container, false);
                typeface = TypeFaceUtil.getRobotoRegular();
                initView(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the receiver and cancels the most recent permission-polling timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (localBroadcastReceiver != null) {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
            }
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // A view can have only one parent, so the kept rootView is detached here and can be
            // returned again from onCreateView.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
    }

    /**
     * popular_tab_show is logged every time the tab becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                FirebaseUtils.getInstance().logEvent("popular_tab_show");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
