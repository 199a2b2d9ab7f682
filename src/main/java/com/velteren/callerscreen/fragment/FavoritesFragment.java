/*
 * Shows the current user's items of kind "f" in a three-column pull-to-refresh grid, fetched page
 * by page through UserActionManager.userActionData. onCreateView inflates and caches the root view
 * once, then initView wires the grid, listeners, adapter and local broadcast receiver before
 * initData starts the first load. The page field holds the next page to request: reloads reset it
 * to 1 and move it forward after a non-empty result, and load-more asks for its current value. The
 * grid's scrolling is switched off while a pull-refresh or load-more is in flight and switched
 * back on in the success callback. A non-empty first load in loadData sends DATA_UPDATE_BROADCAST,
 * which this fragment also receives, so it triggers a second page-1 fetch.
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

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.adapter.FavoritesAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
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

public class FavoritesFragment extends Fragment implements LocalBroadcastReceiver.onCallListener {

    /**
     * Root view kept across onCreateView calls so the layout is inflated, and listeners and
     * receiver set up, only once per fragment instance.
     */
    private View v;
    private MainActivity mActivity;
    private LRecyclerView mMainRlv;
    public FavoritesAdapter homeRecycleAdapter ;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private TextView mTvEmpty;
    private MyGridLayoutManager myGridLayoutManager;
    private Typeface typeface;
    private Context mContext;
    /**
     * One-based number of the next page the load-more listener requests. After a page-1 load that
     * advances it, this is 2.
     */
    private int page = 1;
    /**
     * Filled by the httpListResult callbacks. Load-more appends to it, while reloads and broadcast
     * refreshes replace it.
     */
    private ArrayList<HomeInfo> httpLists;

    public FavoritesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls return the cached view. If inflation or setup throws, the trace is printed
        // and whatever v holds is returned, which is null if inflation itself failed.
        if (v == null){
            try{
                v= inflater.inflate(R.layout.fragment_favorites, container,false);

                typeface = TypeFaceUtil.getRobotoRegular();
                initView(v);
                initData();

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return v;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be a MainActivity or this cast throws. onAttach runs before onCreateView,
        // so mContext and mActivity are set by the time initView uses them.
        mActivity = (MainActivity)context;
    }

    private void initView(View v) {

        mMainRlv = (LRecyclerView) v.findViewById(R.id.recycleview);
        mTvEmpty = v.findViewById(R.id.tv_empty);
        mTvEmpty.setTypeface(typeface);

        // Three columns. The span lookup below gives every item one cell, so three items share
        // each row.
        myGridLayoutManager = new MyGridLayoutManager(mContext, 3);
        myGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mMainRlv.setLayoutManager(myGridLayoutManager);
        mMainRlv.setHasFixedSize(true);
        mMainRlv.setRefreshProgressStyle(22);

        mMainRlv.setArrowImageView(R.drawable.ic_refresh);
        mMainRlv.setLoadingMoreProgressStyle(22);
        mMainRlv.setItemAnimator(new DefaultItemAnimator());

        mMainRlv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Scrolling stays off until the success callback below turns it back on.
                myGridLayoutManager.setScrollEnabled(false);
                // Asks for the current page value. Right after a first load that advanced page,
                // this fetches page 2.
                UserActionManager.userActionData(page, "f", AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> lists) {
                        if (httpLists == null) {
                            httpLists = new ArrayList<>();
                        }
                        httpLists.addAll(lists);
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> list, boolean isHasNext) {
                        // A non-empty page is appended and page moves forward. An empty page
                        // leaves page unchanged, so the next load-more asks for the same page
                        // again.
                        if (list != null && list.size() > 0) {
                            homeRecycleAdapter.addDataList(list);
                            homeRecycleAdapter.notifyDataSetChanged();

                            // When the server reports no further pages, the footer is marked as
                            // done and load-more is disabled, so scrolling to the bottom stops
                            // triggering requests.
                            if (isHasNext){
                                mMainRlv.refreshComplete(list.size());
                            }else {
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }
                            page++;
                        } else {
                            if (isHasNext){
                                mMainRlv.refreshComplete(0);
                            }else {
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
                // Re-enables load-more that an earlier end-of-list result switched off, before the
                // list is fetched again.
                mMainRlv.setNoMore(false);
                mMainRlv.setLoadMoreEnabled(true);

                // When offline, refreshComplete(0) just stops the refresh spinner without a fetch,
                // and scrolling is left enabled.
                if (CheckNet.isNetworkAvailable(mContext)) {
                    myGridLayoutManager.setScrollEnabled(false);
                    loadData("f");
                } else {
                    mMainRlv.refreshComplete(0);
                }
            }
        });

        mMainRlv.setPullRefreshEnabled(true);

        // 设置适配器
        homeRecycleAdapter = new FavoritesAdapter(mActivity);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(homeRecycleAdapter);
        mLRecyclerViewAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        homeRecycleAdapter.setOnItemClickListener(new FavoritesAdapter.ItemClickListener() {

            @Override
            public void onItemClick(HomeInfo homeInfo) {

                // The clicked item is passed under the "homeinfo" key. putExtra accepts it only
                // because HomeInfo is Parcelable or Serializable.
                Intent mIntent = new Intent(mActivity, ResultsActivity.class);
                mIntent.putExtra("homeinfo", homeInfo);
                startActivity(mIntent);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }

        });

        mMainRlv.setAdapter(mLRecyclerViewAdapter);



        // The receiver forwards matching intents to OnBroadcastReceived. It is unregistered in
        // onDestroy, not onDestroyView, so it keeps receiving while the cached view is detached.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        intentFilter.addAction(LocalBroadcastActions.CHECK_FAVORITES_DATA);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, intentFilter);
    }

    private void initData() {
        loadData("f");
    }

    @Override
    public void OnBroadcastReceived(Intent intent) {
        if (intent.getAction() != null) {

            // Both actions refetch page 1 and replace the adapter contents. For a data update, an
            // empty or null result leaves the current list and empty-text state untouched; for a
            // favorites check, an empty result clears the list and shows the empty text.
            if (LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {
                page = 1;

                // Always fetches page 1, whatever page was, because the adapter contents are
                // replaced rather than appended.
                UserActionManager.userActionData(1, "f", AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> lists) {
                        // A null result keeps the previous httpLists.
                        if (lists != null)
                            httpLists = lists;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> list, boolean isHasNext) {
                        if (list != null && list.size() > 0) {
                            // Clearing before adding replaces the list instead of appending
                            // duplicates of page 1.
                            homeRecycleAdapter.clearAll();
                            homeRecycleAdapter.notifyDataSetChanged();

                            homeRecycleAdapter.addDataList(list);
                            homeRecycleAdapter.notifyDataSetChanged();
                            page++;
                            if (isHasNext){
                                mMainRlv.refreshComplete(list.size());
                            }else {
                                mMainRlv.refreshComplete(list.size());
                                mMainRlv.setNoMore(true);
                            }

                            mTvEmpty.setVisibility(View.GONE);
                        }
                    }
                });
            }

            if (LocalBroadcastActions.CHECK_FAVORITES_DATA.equals(intent.getAction())) {
                page = 1;
                UserActionManager.userActionData(1, "f", AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> lists) {
                        if (lists != null)
                            httpLists = lists;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> list, boolean isHasNext) {
                        if (list != null && list.size() > 0) {
                            homeRecycleAdapter.clearAll();
                            homeRecycleAdapter.notifyDataSetChanged();

                            homeRecycleAdapter.addDataList(list);
                            homeRecycleAdapter.notifyDataSetChanged();
                            page++;
                            // Unlike the data-update path, this path re-enables load-more when
                            // more pages exist, undoing an earlier end-of-list state.
                            if (isHasNext) {
                                mMainRlv.setNoMore(false);
                                mMainRlv.setLoadMoreEnabled(true);
                                mMainRlv.refreshComplete(list.size());
                            } else {
                                mMainRlv.setNoMore(true);
                            }
                            mTvEmpty.setVisibility(View.GONE);
                        } else if (list != null) {
                            homeRecycleAdapter.clearAll();
                            homeRecycleAdapter.notifyDataSetChanged();
                            mTvEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                });
            }
        }
    }

    public void loadData(final String category) {
        try {
            // When offline nothing happens at all: no refresh completion and no change to the
            // empty text. onRefresh checks the network itself before calling here.
            if (CheckNet.isNetworkAvailable(mContext)) {
                page = 1;
                // Resets to page 1 so a refresh or first load always starts from the top.
                UserActionManager.userActionData(1, category, AppPreferences.getCurrentUserId(), new UserActionManager.CallBack() {
                    @Override
                    public void httpListResult(ArrayList<HomeInfo> lists) {
                        httpLists = lists;
                    }

                    @Override
                    public void success(ArrayList<HomeInfo> list, boolean isHasNext) {
                        // Turns scrolling back on first, undoing the lock that onRefresh set
                        // before calling loadData.
                        myGridLayoutManager.setScrollEnabled(true);
                        if (list != null && list.size() > 0) {
                            homeRecycleAdapter.clearAll();
                            homeRecycleAdapter.notifyDataSetChanged();

                            homeRecycleAdapter.addDataList(list);
                            homeRecycleAdapter.notifyDataSetChanged();

                            if (isHasNext){
                                mMainRlv.refreshComplete(list.size());
                            }else {
                                mMainRlv.refreshComplete(list.size());
                                mMainRlv.setNoMore(true);
                                mMainRlv.setLoadMoreEnabled(false);
                            }

                            try{
                                // page moves to 2 only when the last item has a non-null data URL.
                                // Otherwise it stays 1, and any exception from the lookup is
                                // printed and page stays where it was.
                                String dataUrl = list.get(list.size()-1).getDataUrl();
                                if (dataUrl != null)
                                    page++;
                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            mTvEmpty.setVisibility(View.GONE);
                            // This fragment is registered for this action too, so it refetches
                            // page 1 once more through OnBroadcastReceived. Any other registered
                            // local receivers are also notified.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LocalBroadcastActions.DATA_UPDATE_BROADCAST));
                        } else {

                            // An empty or null result stops the spinner, marks the list as
                            // finished, disables load-more and shows the empty text.
                            mMainRlv.refreshComplete(0);
                            mMainRlv.setNoMore(true);
                            mMainRlv.setLoadMoreEnabled(false);

                            mTvEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try{
            // Uses the context saved in onAttach. Any exception here is printed rather than
            // thrown, so onDestroy always completes.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            if (v != null){
                // The cached root must be detached from its old container, because a view that
                // still has a parent cannot be added to the new one in the next onCreateView.
                ViewGroup parent = (ViewGroup)v.getParent();
                if (parent != null)
                    parent.removeView(v);
            }
        }catch (Exception e){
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
