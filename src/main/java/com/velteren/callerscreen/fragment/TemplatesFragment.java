/*
 * Shows a two-column grid of templates loaded page by page from TemplatesManager, with
 * pull-to-refresh, load-more and a no-network panel whose retry button reloads. templatesPage
 * holds the next page to request: loadTemplatesData resets it to 1 and fetches page 1, and each
 * non-empty load-more result advances it. On a non-empty first-page load while the cache-video
 * preference is set, the first template's video plays muted through a proxy URL and the preference
 * is cleared. A local broadcast receiver, registered in initView and unregistered in onDestroy,
 * triggers refreshTemplatesData, which hands the adapter's current items to TemplatesManager.
 * Tapping a template opens TemplatesActivity with it as the "templates_info" extra.
 */
package com.velteren.callerscreen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.TemplatesActivity;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.TemplatesAdapter;
import com.velteren.callerscreen.bean.TemplatesInfo;
import com.velteren.callerscreen.module.effects.TemplatesManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.view.CustomVideoView;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Only the broadcast callback interface is implemented here. Clicks go to anonymous listeners set
 * up in initView.
 */
public class TemplatesFragment extends Fragment implements
        LocalBroadcastReceiver.onCallListener {

    /**
     * Set by a cast in onAttach, so a host other than MainActivity throws a ClassCastException
     * there.
     */
    private MainActivity mActivity;
    private Context mContext;
    /**
     * Inflated only while null, so initView, the receiver registration and the first load happen
     * once per fragment instance.
     */
    private View v;

    private Typeface typeface;

    private TextView mTvTemplates;      //    模板列表文本
    private LRecyclerView mRvTemplates; //    模板列表
    private ProgressBar mProgress;      //    等待加载的状态

    private LinearLayout mLlNoNetCollect;
    /**
     * Used only by cacheVide, to play the first template's video.
     */
    private CustomVideoView mVideoView;

    private MyGridLayoutManager myGridLayoutManager;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private TemplatesAdapter homeRecycleAdapter;
    /**
     * Registered in initView, which runs once per instance, so onDestroy has exactly one
     * registration to undo.
     */
    private LocalBroadcastReceiver localBroadcastReceiver;

    // 请求的页码
    private int templatesPage = 1;

    /**
     * Plays the video through the proxy URL from FlashApplication rather than the raw address.
     * Once prepared, setVolume(0,0) mutes both channels and looping is turned off, so the clip
     * plays once without sound.
     */
    private void cacheVide(String videoUrl) {

        String proxyUrl = FlashApplication.getProxy(mContext).getProxyUrl(videoUrl);

        mVideoView.setVideoPath(proxyUrl);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.setVolume(0,0);

                mp.setLooping(false);

                mVideoView.start();

            }
        });

    }

    /**
     * initView must already have run, because the load uses the progress bar, adapter and list it
     * creates.
     */
    private void initData() {

        loadTemplatesData();

    }

    private void initView(View v) {

        mTvTemplates = (TextView) v.findViewById(R.id.tv_templates);
        mRvTemplates = (LRecyclerView) v.findViewById(R.id.rv_templates);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mTvTemplates.setTypeface(typeface);

        mLlNoNetCollect = (LinearLayout) v.findViewById(R.id.ll_no_net_collect);
        mVideoView = (CustomVideoView) v.findViewById(R.id.video_view);
        TextView tvNoNet = (TextView) v.findViewById(R.id.tv_no_net);
        TextView tvNoNetDec = (TextView) v.findViewById(R.id.tv_no_net_dec);
        MaterialButton mbtRetry = (MaterialButton) v.findViewById(R.id.mbt_retry);
        mbtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadTemplatesData();

            }
        });

        tvNoNet.setTypeface(typeface);
        tvNoNetDec.setTypeface(typeface);
        mbtRetry.setTypeface(typeface);

        // This is checked once, at view creation. A successful first-page load hides the panel
        // again.
        if (!CheckNet.isNetworkAvailable(mContext)) {

            mLlNoNetCollect.setVisibility(View.VISIBLE);

        } else {

            mLlNoNetCollect.setVisibility(View.GONE);

        }

        // Two spans, with each item taking one span (see the lookup below), give two templates per
        // row.
        int spanCount = 2;

        myGridLayoutManager = new MyGridLayoutManager(mContext, spanCount);

        myGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        myGridLayoutManager.setScrollEnabled(true);

        // 关闭item预加载
        myGridLayoutManager.setItemPrefetchEnabled(false);

        mRvTemplates.setLayoutManager(myGridLayoutManager);
        mRvTemplates.setHasFixedSize(true);
        mRvTemplates.setRefreshProgressStyle(22);
        mRvTemplates.setArrowImageView(R.drawable.ic_refresh);
        mRvTemplates.setLoadingMoreProgressStyle(22);
        mRvTemplates.setItemAnimator(new DefaultItemAnimator());
        // Locks scrolling while the next page loads; the last line of the callback unlocks it in
        // every branch. The request uses templatesPage, which loadTemplatesData has already
        // advanced to 2 if page 1 reported hasNext.
        mRvTemplates.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                myGridLayoutManager.setScrollEnabled(false);

                TemplatesManager.loadEffectsData(
                        templatesPage,
                        new TemplatesManager.CallBack() {
                            @Override
                            public void success(
                                    ArrayList<TemplatesInfo> templatesInfos,
                                    boolean hasNext) {

                                // On a non-empty page the items are added and the counter advances
                                // even when hasNext is false. For example, after page 1 (hasNext)
                                // and page 2, templatesPage is 3. With no next page, the list is
                                // marked as having no more and load-more is switched off.
                                if (templatesInfos != null && templatesInfos.size() > 0) {

                                    homeRecycleAdapter.addDataList(templatesInfos);
                                    homeRecycleAdapter.notifyDataSetChanged();

                                    if (hasNext) {

                                        mRvTemplates.refreshComplete(templatesInfos.size());

                                    } else {

                                        mRvTemplates.setNoMore(true);
                                        mRvTemplates.setLoadMoreEnabled(false);

                                    }

                                    templatesPage++;

                                } else {

                                    // On an empty page the counter does not change, so the next
                                    // load-more asks for the same page again. With hasNext the
                                    // load ends with a count of 0; otherwise the list is only
                                    // marked as having no more.
                                    if (hasNext) {

                                        mRvTemplates.refreshComplete(0);

                                    } else {

                                        mRvTemplates.setNoMore(true);

                                    }

                                }

                                myGridLayoutManager.setScrollEnabled(true);

                            }
                        }
                );

            }
        });
        // Clears the no-more state and re-enables load-more before reloading page 1. Scrolling
        // stays locked until the first-page callback unlocks it.
        mRvTemplates.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                mRvTemplates.setNoMore(false);
                mRvTemplates.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);

                loadTemplatesData();

            }
        });

        // With pulling enabled, a pull-down runs the refresh listener above and so reloads page 1.
        mRvTemplates.setPullRefreshEnabled(true);

        homeRecycleAdapter = new TemplatesAdapter(mActivity);
        homeRecycleAdapter.setHasStableIds(true);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);

        // Each position takes one of the two spans.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {

                return 1;

            }
        });

        homeRecycleAdapter.setOnItemClickListener(new TemplatesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(TemplatesInfo templatesInfo) {

                Intent intent = new Intent(mActivity, TemplatesActivity.class);
                // Passes the template object itself as an extra. This compiles only because
                // TemplatesInfo matches one of Intent's putExtra overloads, such as Serializable
                // or Parcelable.
                intent.putExtra("templates_info", templatesInfo);
                startActivity(intent);

            }
        });

        mRvTemplates.setAdapter(mLRecyclerViewAdapter);

        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalBroadcastActions.REFRESH_TEMPLATES_DATA);
        // Because it is registered with LocalBroadcastManager, only broadcasts sent within this
        // app's process reach the receiver.
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(localBroadcastReceiver, filter);

    }

    /**
     * Used for the first load, the retry button and pull-to-refresh. It resets the counter to 1
     * before requesting page 1, so a later load-more starts paging from the beginning.
     */
    private void loadTemplatesData() {

        try {

            templatesPage = 1;

            mProgress.setVisibility(View.VISIBLE);

            TemplatesManager.loadEffectsData(
                    1,
                    new TemplatesManager.CallBack() {
                        @Override
                        public void success(
                                ArrayList<TemplatesInfo> templatesInfos,
                                boolean hasNext) {

                            mProgress.setVisibility(View.GONE);
                            mLlNoNetCollect.setVisibility(View.GONE);

                            myGridLayoutManager.setScrollEnabled(true);

                            if (templatesInfos != null && templatesInfos.size() > 0) {

                                homeRecycleAdapter.addDataList(templatesInfos, true);
                                homeRecycleAdapter.notifyDataSetChanged();

                                // With hasNext, the counter becomes 2, so the next load-more
                                // requests page 2. Without it, the counter stays at 1 and
                                // load-more is switched off, so no further page is requested. Both
                                // branches end the refresh with the item count.
                                if (hasNext) {

                                    templatesPage++;

                                    mRvTemplates.refreshComplete(templatesInfos.size());

                                } else {

                                    mRvTemplates.refreshComplete(templatesInfos.size());
                                    mRvTemplates.setNoMore(true);
                                    mRvTemplates.setLoadMoreEnabled(false);

                                }

                                // get(0) below is reached only in the non-empty branch, so at
                                // least one item exists. Clearing the preference limits the video
                                // to the first such load.
                                boolean cacheVideo = AppPreferences.getCacheVideo();

                                if (cacheVideo) {

                                    cacheVide(templatesInfos.get(0).getVideo_url());

                                    // 缓存第一个视频，修改下状态
                                    AppPreferences.setCacheVideo(false);

                                }

                            } else {

                                // On an empty first page the refresh ends with a count of 0 and
                                // the counter stays at 1. Without hasNext, the list is also marked
                                // as having no more.
                                if (hasNext) {

                                    mRvTemplates.refreshComplete(0);

                                } else {

                                    mRvTemplates.refreshComplete(0);
                                    mRvTemplates.setNoMore(true);

                                }

                            }
                        }
                    }
            );

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Sends the adapter's current items to TemplatesManager.refreshTemplateData. A non-empty
     * result goes into the adapter with the same true argument as the first load. A null or empty
     * result leaves the list unchanged, and the progress bar and page counter are not touched.
     */
    private void refreshTemplatesData() {

        try {

            TemplatesManager.refreshTemplateData(homeRecycleAdapter.getAdapterData(),
                    new TemplatesManager.CallBack() {
                        @Override
                        public void success(
                                ArrayList<TemplatesInfo> templatesInfos,
                                boolean hasNext) {

                            if (templatesInfos != null && templatesInfos.size() > 0) {

                                homeRecycleAdapter.addDataList(templatesInfos, true);
                                homeRecycleAdapter.notifyDataSetChanged();

                            }

                        }
                    }
            );

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void OnBroadcastReceived(Intent intent) {

        // Refreshes only for REFRESH_TEMPLATES_DATA, the single action in the filter, and ignores
        // a null action.
        String action = intent.getAction();
        if (action != null && LocalBroadcastActions.REFRESH_TEMPLATES_DATA.equals(action)) {

            refreshTemplatesData();

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored here before onCreateView, which needs it for the network check, the layout
        // manager, the video proxy and the receiver registration.
        this.mContext = context;

        this.mActivity = (MainActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call inflates and sets up; a recreated view gets the cached root back.
        if (v == null){

            try {

                v = inflater.inflate(R.layout.fragment_templates, container, false);

                // Must be set before initView, which applies it to the title, the no-network texts
                // and the retry button.
                typeface = TypeFaceUtil.getRobotoRegular();

                initView(v);

                initData();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undone here rather than in onDestroyView because the cached view, and the registration
        // made with it, outlives view destruction for as long as the fragment instance exists.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {

            if (v != null) {

                // Detaching the cached root from its old parent lets onCreateView return it into a
                // new container. Adding a view that still has a parent throws
                // IllegalStateException.
                ViewGroup parentViewGroup = (ViewGroup) v.getParent();

                if (parentViewGroup != null) {

                    parentViewGroup.removeView(v);

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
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
        // Only forwards to the superclass, so visibility changes trigger no loading or video
        // playback here.
        super.setUserVisibleHint(isVisibleToUser);



    }


}
