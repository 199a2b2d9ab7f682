/*
 * Shows call-screen entries from ShowAnimationDb in a three-column grid and opens a detail screen
 * when one is tapped. onCreateView inflates the layout once and keeps it in v, so initView and
 * initData run only on the first call; later calls return the kept view. initData reads the
 * database on a pool thread, then replaces mList and the adapter data on the UI thread. Each
 * DATA_UPDATE_BROADCAST received through LocalBroadcastReceiver repeats that load. The receiver is
 * unregistered in onDestroy.
 */
package com.velteren.callerscreen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.GravityActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.adapter.CallScreenAdapter;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.util.ArrayList;

public class CallScreenFragment extends Fragment implements LocalBroadcastReceiver.onCallListener {
    private Context mContext;
    private MainActivity mActivity;
    private RecyclerView mRecycleview;
    private CallScreenAdapter mAdapter;
    /**
     * Replaced as a whole by each load. The click handler indexes this field, so positions match
     * the list last passed to addDataList.
     */
    private ArrayList<HomeInfo> mList = new ArrayList();
    private TextView mTvEmpty;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private Typeface typeface;

    private MyGridLayoutManager myGridLayoutManager;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The cast throws ClassCastException if the fragment is attached to any host other than
        // MainActivity.
        this.mActivity = (MainActivity)context;
    }
    /**
     * Kept across onDestroyView so the same view tree, adapter and receiver are reused when the
     * view is recreated.
     */
    private View v;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(v == null)
        {
            try {
                //Define layout for Fragment
                v = inflater.inflate(R.layout.fragment_callscreen, container, false);
                // Loaded before initView because initView applies it to mTvEmpty.
                typeface = TypeFaceUtil.getRobotoRegular();
                //Initialize compunent view
                initView(v);
                //Load data and bind it to RecyclerView
                initData();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return v;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initView(View v)
    {
        mRecycleview = (RecyclerView) v.findViewById(R.id.recycleview);
        mTvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        mTvEmpty.setTypeface(typeface);

        // Three columns per row.
        myGridLayoutManager = new MyGridLayoutManager(mContext,3);
        mAdapter = new CallScreenAdapter(mActivity,mList);

        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mRecycleview.setLayoutManager(myGridLayoutManager);
        mRecycleview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CallScreenAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try
                {
                    // ResultsActivity is the default target. Entries whose isGravity is true open
                    // GravityActivity instead.
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    HomeInfo homeInfo = mList.get(position);
                    if(homeInfo.isGravity()){
                        intent = new Intent(mActivity, GravityActivity.class);
                    }
                    intent.putExtra("homeinfo",homeInfo);
                    // Only entries of type 5 or 6 get the show_delete_botton and can_upload
                    // extras. For example, a type 3 entry opens with only homeinfo.
                    if (homeInfo.getType() == 5 || homeInfo.getType() == 6) {
                        intent.putExtra("show_delete_botton", true);
                        intent.putExtra("can_upload", true);
                    }
                    startActivity(intent); //Open screen result
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        });

        //Register Receiver listening change data
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocalBroadcastActions.DATA_UPDATE_BROADCAST);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, intentFilter);

    }

    //Load data and bind with RecyclerView
    private void initData()
    {
        // Runs the database query off the main thread. The list is only published on the UI thread
        // below, so the adapter never sees it half-updated.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The field is replaced on the UI thread. The cast requires
                    // getCallScreen to return an ArrayList.
                    final ArrayList<HomeInfo> list = (ArrayList<HomeInfo>) ShowAnimationDb.get().getCallScreen();
                    // Posts back to the Activity's main thread because views and the adapter may
                    // only be touched there.
                    mActivity.runOnUiThread(new Runnable() {
                        @SuppressLint("NotifyDataSetChanged")
                        @Override
                        public void run() {
                            // A null result becomes an empty list, so the else branch can pass it
                            // to the adapter without a null check.
                            mList = list != null ? list : new ArrayList<HomeInfo>();
                            // A null or empty result shows the empty text and clears the items
                            // from an earlier load.
                            if(mList != null && mList.size() > 0){
                                mTvEmpty.setVisibility(View.GONE);
                                mAdapter.addDataList(mList,true);
                                mAdapter.notifyDataSetChanged();
                            }else{
                                mTvEmpty.setVisibility(View.VISIBLE);
                                mAdapter.addDataList(mList,true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
    public void onDestroy() {
        super.onDestroy();
        try
        {
            // Matches the registration made in initView. Any exception is caught so destruction
            // continues.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void OnBroadcastReceived(Intent intent) {
        // Reloads only for DATA_UPDATE_BROADCAST, even though the intent filter registered above
        // already limits delivery to that action.
        if (intent.getAction() != null && LocalBroadcastActions.DATA_UPDATE_BROADCAST.equals(intent.getAction())) {
            initData();

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v != null) {
                // Detaches the kept view from its old container. The next onCreateView can then
                // return it, and adding a view that still has a parent throws
                // IllegalStateException.
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null)
                    parent.removeView(v);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
