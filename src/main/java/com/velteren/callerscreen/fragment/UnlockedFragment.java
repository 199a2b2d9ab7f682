/*
 * Shows a three-column, paged grid of items fetched through UserActionManager with type "ul" for
 * the current user, and opens ResultsActivity for a tapped item. Two paths reset to page 1 and
 * replace the adapter's contents: loadData, used for the first load and for pull-to-refresh, and
 * OnBroadcastReceived, run on a local CHECK_UNLOCKED_DATA broadcast. The load-more listener
 * instead appends the page held in page. All three share page, httpLists and the grid's scroll
 * flag; load-more and refresh switch scrolling off while their request runs and their success
 * callback turns it back on. The root view is inflated once and reused, so initView and initData
 * run only on the first onCreateView.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.UnlockedAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.module.user.UserActionManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CheckNet;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnlockedFragment extends Fragment implements LocalBroadcastReceiver.onCallListener {

    /**
     * Host activity, cast in onAttach, used for the adapter, the receiver registration and screen
     * transitions.
     */
    private MainActivity mActivity;
    private UnlockedAdapter homeRecycleAdapter;
    private LRecyclerView mMainRlv;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private Context mContext;
    /**
     * Raw results from the httpListResult callbacks: loadData replaces it (possibly with null),
     * the broadcast path replaces it only with non-null data, and load-more appends to it.
     */
    private ArrayList<HomeInfo> httpLists;
    /**
     * Cached root view, kept across onDestroyView and onCreateView so one inflated layout and its
     * adapter are reused.
     */
    private View v;
    private Typeface typeface;
    private TextView mTvEmpty;
    private MyGridLayoutManager myGridLayoutManager;
    private List<DiyInfo> mList = new ArrayList<>();
    /**
     * Next page number for load-more to request. A non-empty first page leaves it at 2, and each
     * non-empty appended page adds one, e.g. 20 items on page 1 give 2, then a non-empty page 2
     * gives 3.
     */
    private int page = 1;
    private LocalBroadcastReceiver localBroadcastReceiver;

    /**
     * Runs once from onCreateView, after initView has created the adapter and layout manager that
     * loadData's callbacks touch.
     */
    private void initData() {
        loadData("ul");
    }

    private void initView(View view) {
        mMainRlv = view.findViewById(R.id.recycleview);
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mTvEmpty.setTypeface(typeface);
        // Three columns; the SpanSizeLookup set below gives every position a single column.
        myGridLayoutManager = new MyGridLayoutManager(mContext, 3);
        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);//去掉item预加载

        mMainRlv.setLayoutManager(myGridLayoutManager);
        mMainRlv.setHasFixedSize(true);
        mMainRlv.setRefreshProgressStyle(22);
        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        mMainRlv.setLoadingMoreProgressStyle(22);
        mMainRlv.setItemAnimator(new DefaultItemAnimator());
        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scrolling stays frozen from here until the success callback re-enables it at its
                // end.
                myGridLayoutManager.setScrollEnabled(false);
                UserActionManager.userActionData(page, "ul", AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {

                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {
                        // Created lazily because loadData can leave this field null when its
                        // callback gets null data.
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(data);
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean isCanDownPage) {
                        // A non-empty page is appended and page advances; an empty page leaves
                        // page unchanged. When isCanDownPage is false the footer shows no-more and
                        // load-more is switched off, so only a refresh or a broadcast with more
                        // pages turns it back on.
                        if (data != null && data.size() > 0) {
                            homeRecycleAdapter.addDataList(data);
                            homeRecycleAdapter.notifyDataSetChanged();
                            if (isCanDownPage) {
                                mMainRlv.refreshComplete(data.size());
                            } else {
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                            page++;
                        } else {
                            if (isCanDownPage)
                                mMainRlv.refreshComplete(0);
                            else {
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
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
                // Any earlier "no more" state is cleared before reloading page 1. Scrolling is
                // turned back on in loadData.
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);
                myGridLayoutManager.setScrollEnabled(false);
                loadData("ul");
            }
        });
        mMainRlv.setPullRefreshEnabled(true);
        // The item adapter is wrapped in LRecyclerViewAdapter, and that wrapper is what the
        // LRecyclerView receives.
        homeRecycleAdapter = new UnlockedAdapter(mActivity);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        // Every position, whatever its kind, takes exactly one of the three columns.
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager manager, int position) {
                return 1;
            }
        });
        homeRecycleAdapter.setOnItemClickListener(new UnlockedAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HomeInfo homeInfo) {
                Intent intent = new Intent(mActivity, ResultsActivity.class);
                // The item travels as an extra under "homeinfo", so HomeInfo must be Serializable
                // or Parcelable for putExtra to accept it.
                intent.putExtra("homeinfo", homeInfo);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
        mMainRlv.setAdapter(mLRecyclerViewAdapter);
        // Registered when the view is built and unregistered in onDestroy, not onDestroyView,
        // because the cached view and this receiver live as long as the fragment instance.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        LocalBroadcastManager
                .getInstance(mActivity)
                .registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.CHECK_UNLOCKED_DATA));
    }

    @Override
    public void OnBroadcastReceived(Intent intent) {
        // This always asks for page 1. A null or empty result clears the items, turns off
        // load-more and shows the empty text.
        page = 1;
        // Unlike loadData, this path only overwrites httpLists when the data is non-null, and it
        // does not change the scroll flag.
        UserActionManager.userActionData(1, "ul", AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {

            @Override
            public void httpListResult(ArrayList<HomeInfo> data) {
                if (data != null) {
                    httpLists = data;
                }
            }

            @Override
            public void success(ArrayList<HomeInfo> data, boolean isCanDownPage) {
                try {
                    if (data != null && data.size() > 0) {
                        // Replaces the whole list; page then becomes 2, so the next load-more asks
                        // for page 2.
                        homeRecycleAdapter.clearAll();
                        homeRecycleAdapter.notifyDataSetChanged();
                        homeRecycleAdapter.addDataList(data);
                        homeRecycleAdapter.notifyDataSetChanged();
                        page++;
                        if (isCanDownPage) {
                            mMainRlv.setNoMore(false);
                            mMainRlv.setLoadMoreEnabled(true);
                            mMainRlv.refreshComplete(data.size());
                        } else {
                            mMainRlv.setNoMore(true);
                        }
                        mTvEmpty.setVisibility(View.GONE);
                    } else {
                        homeRecycleAdapter.clearAll();
                        homeRecycleAdapter.notifyDataSetChanged();
                        mMainRlv.setNoMore(true);
                        mMainRlv.setLoadMoreEnabled(false);
                        mTvEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reloads page 1 of the given type and replaces the list. With no network, the current items
     * stay, scrolling is re-enabled and the refresh indicator is ended with a count of zero.
     */
    public void loadData(String type) {
        try {
            if (CheckNet.isNetworkAvailable(mContext)) {
                page = 1;
                UserActionManager.userActionData(page, type, AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> data) {
                        httpLists = data;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> data, boolean isCanDownPage) {
                        try {
                            // Re-enabled before any list work so an exception later in this block
                            // does not leave the grid locked.
                            myGridLayoutManager.setScrollEnabled(true);
                            if (data != null && data.size() > 0) {
                                homeRecycleAdapter.clearAll();
                                homeRecycleAdapter.notifyDataSetChanged();
                                homeRecycleAdapter.addDataList(data);
                                homeRecycleAdapter.notifyDataSetChanged();
                                // Both branches end the refresh with the item count; when no
                                // further page exists, e.g. a single short page, the footer also
                                // shows no-more and load-more is disabled.
                                if (isCanDownPage) {
                                    mMainRlv.refreshComplete(data.size());
                                } else {
                                    mMainRlv.refreshComplete(data.size());
                                    mMainRlv.setNoMore(true);
                                    mMainRlv.setLoadMoreEnabled(false);
                                }
                                // advance the page after a non-empty first page
                                page++;
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                // An empty first page ends the refresh, blocks load-more and shows
                                // the empty text.
                                mMainRlv.refreshComplete(0);
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                                mTvEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                myGridLayoutManager.setScrollEnabled(true);
                mMainRlv.refreshComplete(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view, which onDestroyView
        // has detached from its old parent.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_unlocked, container, false);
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
        try {
            // Pairs with the registration in initView.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v != null) {
                // Detaches the cached root so the next onCreateView can hand it to a new container
                // without Android rejecting a child that already has a parent.
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(v);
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
        super.setUserVisibleHint(isVisibleToUser);
    }
}
