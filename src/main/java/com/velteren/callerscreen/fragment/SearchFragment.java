/*
 * Shows a one-column list of hot search tags, a search icon and a default-tag area that open
 * SearchActivity, and a no-network panel with a retry button. The root view is inflated once in
 * onCreateView and kept in a field, and only that first time do initView (widgets and list setup)
 * and initData (the first tag load) run. loadDefaultHotTagData shows the progress bar. Its
 * DefaultHotTagManager callback hides the bar and the no-network panel, re-enables scrolling, and
 * adds the tags to the adapter and to the shared list in SingletonHelper. onAttach must run before
 * onCreateView, because initView relies on the context and activity it stores.
 */
package com.velteren.callerscreen.fragment;

import android.content.Context;
import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.SearchActivity;
import com.velteren.callerscreen.adapter.HotTagsAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.module.search.DefaultHotTagManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.SingletonHelper;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

/**
 * Clicks on the search icon, the default-tag area and the retry button all come to this class's
 * onClick. The broadcast callback it implements has an empty body.
 */
public class SearchFragment extends Fragment implements View.OnClickListener,
        LocalBroadcastReceiver.onCallListener {

    /**
     * Set by a cast in onAttach, so a host other than MainActivity throws a ClassCastException
     * there.
     */
    private MainActivity mActivity;
    /**
     * Set in onAttach and used in initView for the network check and the layout manager.
     */
    private Context mContext;
    /**
     * Inflated only while null, so later onCreateView calls return this same view and setup runs
     * once per fragment instance.
     */
    private View v;

    /**
     * Loaded in onCreateView before initView applies it to the label, the no-network texts and the
     * retry button.
     */
    private Typeface typeface;

    private FrameLayout mFlDefaultTag;      //    默认标签
    private TextView mTvDefaultTag;         //    默认标签文本
    private ImageView mIvSearch;            //    搜索图标
    private LRecyclerView mRvHotTags;       //    热门标签列表
    private ProgressBar mProgress;          //    等待加载的状态

    /**
     * Made visible when no network is found at view creation, and hidden again by a successful
     * load.
     */
    private LinearLayout mLlNoNetCollect;

    /**
     * Kept as a field so that both the refresh listener and the load callback can toggle
     * scrolling.
     */
    private MyGridLayoutManager myGridLayoutManager;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Holds the tag items. The list itself is given the wrapping mLRecyclerViewAdapter, not this
     * adapter.
     */
    private HotTagsAdapter homeRecycleAdapter;

    /**
     * initView must already have run, because the load uses the progress bar, panel, layout
     * manager and adapter it creates.
     */
    private void initData() {

        loadDefaultHotTagData();

    }

    private void initView(View v) {

        mFlDefaultTag = (FrameLayout) v.findViewById(R.id.fl_default_tag);
        mTvDefaultTag = (TextView) v.findViewById(R.id.tv_default_tag);
        mIvSearch = (ImageView) v.findViewById(R.id.iv_search);
        mRvHotTags = (LRecyclerView) v.findViewById(R.id.rv_hot_tags);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        mTvDefaultTag.setTypeface(typeface);

        mLlNoNetCollect = (LinearLayout) v.findViewById(R.id.ll_no_net_collect);
        TextView tvNoNet = (TextView) v.findViewById(R.id.tv_no_net);
        TextView tvNoNetDec = (TextView) v.findViewById(R.id.tv_no_net_dec);
        MaterialButton mbtRetry = (MaterialButton) v.findViewById(R.id.mbt_retry);
        mbtRetry.setOnClickListener(this);
        mFlDefaultTag.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);

        tvNoNet.setTypeface(typeface);
        tvNoNetDec.setTypeface(typeface);
        mbtRetry.setTypeface(typeface);

        // This is checked only once, here. Afterwards the panel is hidden by a successful load,
        // not by this check.
        if (!CheckNet.isNetworkAvailable(mContext)) {

            mLlNoNetCollect.setVisibility(View.VISIBLE);

        } else {

            mLlNoNetCollect.setVisibility(View.GONE);

        }

        // A span count of 1 turns the grid into a single vertical column with one tag per row.
        myGridLayoutManager = new MyGridLayoutManager(mContext, 1);
        myGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        mRvHotTags.setLayoutManager(myGridLayoutManager);
        mRvHotTags.setHasFixedSize(true);
        mRvHotTags.setRefreshProgressStyle(22);
        mRvHotTags.setArrowImageView(R.drawable.ic_refresh);
        mRvHotTags.setLoadingMoreProgressStyle(22);
        mRvHotTags.setItemAnimator(new DefaultItemAnimator());
        // The load-more handler is empty, so reaching the end of the list requests nothing.
        mRvHotTags.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

            }
        });
        // Clears the no-more state, re-enables load-more and locks scrolling. The success callback
        // of loadDefaultHotTagData unlocks scrolling again.
        mRvHotTags.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                mRvHotTags.setNoMore(false);
                mRvHotTags.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);

                loadDefaultHotTagData();

            }
        });

        // 不支持“下拉刷新”
        mRvHotTags.setPullRefreshEnabled(false);

        homeRecycleAdapter = new HotTagsAdapter(mActivity);
        homeRecycleAdapter.setHasStableIds(true);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);

        // Every position spans one column, which with a span count of 1 is the whole row.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {

                return 1;

            }
        });
        // 热门标签列表，点击item
        homeRecycleAdapter.setOnItemClickListener(new HotTagsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String tag) {

                if (LogE.isLog) {
                    LogE.e("search", "tag:" + tag);
                }

                // The tapped tag goes in the "hot_tag" extra. The icon and default-tag clicks in
                // onClick open SearchActivity with no extra.
                Intent intent = new Intent(mActivity, SearchActivity.class);
                intent.putExtra("hot_tag", tag);
                startActivity(intent);

            }
        });
        mRvHotTags.setAdapter(mLRecyclerViewAdapter);

    }

    /**
     * Shows the progress bar, then requests the tags. All view updates happen later, in the
     * success callback.
     */
    private void loadDefaultHotTagData() {

        try {

            mProgress.setVisibility(View.VISIBLE);

            // 获取热门标签数据
            DefaultHotTagManager.loadTagData(new DefaultHotTagManager.CallBack() {
                        @Override
                        public void success(ArrayList<String> hotTags, String defaultTag) {

                            // An exception from these updates is printed and swallowed, so the
                            // progress bar or panel can be left in whatever state was reached.
                            try {

                                // 隐藏进度
                                mProgress.setVisibility(View.GONE);

                                // 隐藏无网络提示
                                mLlNoNetCollect.setVisibility(View.GONE);

                                // 恢复滚动
                                myGridLayoutManager.setScrollEnabled(true);

                                // 添加标签数据
                                homeRecycleAdapter.addDataList(hotTags);
                                homeRecycleAdapter.notifyDataSetChanged();

                                // 将标签添加到全局列表中
                                SingletonHelper.getInstance()
                                        .mHotTagsList
                                        .addAll(hotTags);

                            } catch (Exception e) {

                                e.printStackTrace();

                            }

                        }
            });

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Stored here before onCreateView, which needs it for the network check and the layout
        // manager.
        this.mContext = context;

        this.mActivity = (MainActivity) context;

    }

    @Override
    public void onClick(View v) {

        // The search icon and the default-tag area share a case and open SearchActivity without
        // extras. Retry repeats the tag load.
        switch (v.getId()){

            case R.id.iv_search:
            case R.id.fl_default_tag:

                startActivity( new Intent(mActivity, SearchActivity.class) );

                break;

            case R.id.mbt_retry:
                loadDefaultHotTagData();
                break;

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // When the view is recreated, the cached root is returned as is, and inflation and setup
        // are skipped.
        if (v == null){

            try {

                v = inflater.inflate(R.layout.fragment_search, container, false);

                // Must be set before initView so the text views receive this typeface rather than
                // null.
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
    public void OnBroadcastReceived(Intent intent) {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {

            // Detaching the cached root from its old parent lets onCreateView return it into a new
            // container. Adding a view that still has a parent throws IllegalStateException.
            if (v != null) {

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

    /**
     * Only forwards to the superclass, so visibility changes start no loading here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);



    }


}
