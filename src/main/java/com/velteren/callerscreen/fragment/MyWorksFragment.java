/*
 * Shows the user's own created videos in a three-column grid and keeps it in step with upload
 * status. initData first fills the grid from local data through readLocalData, then pages through
 * UserUploadStatusManager starting at page 1. getUserUploadStatus fetches each further page and
 * rereads local data after the last one. The page field is shared by both methods and reset by
 * each initData. A local broadcast receiver registered in initView calls initData again when a
 * video or draft is saved, and onDestroy unregisters it. Item clicks open ResultsActivity or
 * DraftsActivity, and the make button opens the recorder after a permission check.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.DraftsActivity;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.RecordVideoActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.MyWorksAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.module.user.UserUploadStatusManager;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.google.android.material.button.MaterialButton;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;

import java.util.ArrayList;
import java.util.List;

public class MyWorksFragment extends Fragment implements LocalBroadcastReceiver.onCallListener {
    private View v;
    private RecyclerView mRecycleview;
    private TextView mTvEmpty;
    private MaterialButton mMbtMake;
    private LocalBroadcastReceiver localBroadcastReceiver;
    private MainActivity mActivity;
    /**
     * The list handed to the adapter at construction; item clicks look up the tapped entry here by
     * position.
     */
    private List<DiyInfo> mList = new ArrayList<>();
    private MyWorksAdapter mAdapter;
    /**
     * Written on the pool thread by readLocalData and read by the UI runnable it posts.
     */
    private List<DiyInfo> diyList;
    private Typeface typeface;
    private Context mContext;
    private MyGridLayoutManager myGridLayoutManager;
    /**
     * Next page number for the upload status requests; initData sets it to 1 and each page that
     * reports more data increments it.
     */
    private int page;

    /**
     * Fetches the current page; while a result reports hasNext it increments page and calls
     * itself, so pages are requested one after another. Once a page reports no more, readLocalData
     * rebuilds the grid. The returned list is not used here.
     */
    private void getUserUploadStatus() {
        UserUploadStatusManager.userUploadStatus(page, new UserUploadStatusManager.CallBack() {
            @Override
            public void success(ArrayList<HomeInfo> list, boolean hasNext) {
                if (hasNext){
                    page++;
                    getUserUploadStatus();
                }else {
                    readLocalData();
                }
            }

            @Override
            public void httpListResult(ArrayList<HomeInfo> list) {

            }
        });
    }

    /**
     * 同步我的制作列表
     */
    private void initData() {
        try {
            // Reading local data first lets the grid show saved works before any network response
            // arrives.
            readLocalData();
            page = 1;
            // Example: if pages 1 and 2 report hasNext and page 3 does not, page steps to 2 and
            // then 3, and local data is read again after page 3.
            UserUploadStatusManager.userUploadStatus(page, new UserUploadStatusManager.CallBack() {
                @Override
                public void success(ArrayList<HomeInfo> list, boolean hasNext) {
                    // A null or empty first page ends the sync without a second local read. Later
                    // pages continue on hasNext regardless of their size.
                    if (list!=null && list.size() > 0) {
                        if (hasNext){
                            page++;
                            getUserUploadStatus();
                        }else {
                            readLocalData();
                        }
                    }
                }

                @Override
                public void httpListResult(ArrayList<HomeInfo> list) {

                }
            });
        }catch (Exception e){
            // Any exception thrown while starting the sync is printed and ignored; callbacks that
            // arrive later run outside this try.
            e.printStackTrace();
        }
    }

    /**
     * RecyclerView+MyWorksAdapter
     */
    private void initView(View v) {
        mRecycleview = (RecyclerView) v.findViewById(R.id.recycleview);
        mTvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        mMbtMake = (MaterialButton) v.findViewById(R.id.mbt_make);
        mTvEmpty.setTypeface(typeface);
        mMbtMake.setTypeface(typeface);


        mMbtMake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With permission already granted the recorder opens directly; otherwise it opens
                // only from onGranted, and a denial leaves the screen as it is.
                if (PermissionUtil.checkSelfPermissionRecordVideo(mContext)) {
                    Intent toRecordVideoAct = new Intent(mActivity, RecordVideoActivity.class);
                    startActivity(toRecordVideoAct);
                    mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                } else {
                    PermissionUtil.requestRecordVideoPermission(mActivity, new PermissionUtil.PermissionCallBack() {
                        @Override
                        public void onGranted() {
                            Intent toRecordVideoAct = new Intent(mActivity, RecordVideoActivity.class);
                            startActivity(toRecordVideoAct);
                            mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }

            }
        });

        mAdapter = new MyWorksAdapter(mActivity, mList);
        // Three columns, vertical, with item prefetch turned off for this grid.
        myGridLayoutManager = new MyGridLayoutManager(mContext,3);
        myGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        myGridLayoutManager.setItemPrefetchEnabled(false);
        mRecycleview.setLayoutManager(myGridLayoutManager);
        mRecycleview.setAdapter(mAdapter);
        // The tapped work becomes a HomeInfo of type 5 with audio flagged "1", carrying its name,
        // path, orientation and upload fields. It is passed to ResultsActivity with diy_video set.
        mAdapter.setOnItemClickListener(new MyWorksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    DiyInfo data = mList.get(position);
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setName(data.getName());
                    homeInfo.setPath(data.getPath());
                    homeInfo.setHas_audio("1");
                    homeInfo.setType(5);
                    homeInfo.setLandscape(data.isLandscape());
                    // can_upload is added only for a work not yet uploaded whose getVideoDuration
                    // is at least 5*1000: 4999 gets no flag, 5000 does.
                    if (!data.isIsuploaded() && data.getVideoDuration()>=5*1000) {
                        intent.putExtra("can_upload",true);
                    }
                    homeInfo.setUploadedResourseId(data.getUploadedResourseId());
                    homeInfo.setUploadStatus(data.getUploadStatus());
                    homeInfo.setIsuploaded(data.isIsuploaded());
                    intent.putExtra("homeinfo", homeInfo);
                    intent.putExtra("diy_video", true);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Draft items open DraftsActivity without passing any data.
        mAdapter.setOnDraftItemClickListener(new MyWorksAdapter.OnDraftItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent draftsIntent = new Intent(mActivity, DraftsActivity.class);
                startActivity(draftsIntent);
            }
        });

        // Registered here, inside the one-time view setup, so it happens once per inflated view;
        // onDestroy does the matching unregister. This fragment is the receiver's listener for
        // both save actions.
        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocalBroadcastActions.DIY_VIDEO_SAVED);
        filter.addAction(LocalBroadcastActions.DRAFT_VIDEO_SAVED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(localBroadcastReceiver, filter);
    }

    @Override
    public void OnBroadcastReceived(Intent intent) {
        initData();
    }

    /**
     * The file listing from FilePathUtils.getDiyList runs on the pool thread; the views and the
     * adapter are touched only inside the runnable posted to the UI thread.
     */
    private void readLocalData() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                diyList = FilePathUtils.getDiyList();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty list hides the empty text and the make button, then goes to
                        // the adapter.
                        if(diyList != null && diyList.size() > 0){
                            mTvEmpty.setVisibility(View.GONE);
                            mMbtMake.setVisibility(View.GONE);
                            mAdapter.addDataList(diyList, true);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            // A null or empty list is still handed to the adapter before the empty
                            // text is shown.
                            mAdapter.addDataList(diyList, true);
                            mAdapter.notifyDataSetChanged();
                            mTvEmpty.setVisibility(View.VISIBLE);
                            // The make button reappears only when the split module named "manage"
                            // is installed; otherwise it keeps whatever visibility it had.
                            if (SplitInstallManagerFactory.create(mContext).getInstalledModules().contains("manage")){
                                mMbtMake.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }


        });
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be MainActivity; any other host makes this cast throw.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates, initialises and starts the sync only on the first call; later calls return the
        // cached view.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_myworks, container, false);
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
            // Pairs with the registration in initView; any exception from unregistering is printed
            // and ignored.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(localBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v!=null) {
                // Detaching the cached view from its old parent lets the next onCreateView hand it
                // to a new container.
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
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
        //当前子Fragment是否可见的回调方法
        super.setUserVisibleHint(isVisibleToUser);
    }

}
