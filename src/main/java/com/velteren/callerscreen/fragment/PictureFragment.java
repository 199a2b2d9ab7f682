/*
 * Lists images from the device media store in a three-column grid for the selection screen, and
 * hands the chosen one to the result screen. onCreateView inflates once and calls initView, which
 * sets up the grid and click handler. It then calls initData, which queries the media store on a
 * pool thread and posts the filtered list back to the UI thread. Picking an image starts
 * ResultsActivity and finishes the host SelectVideoActivity.
 */
package com.velteren.callerscreen.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SelectVideoActivity;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.SelectPictureAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.io.File;
import java.util.ArrayList;

public class PictureFragment extends Fragment {
    private View v;
    private RecyclerView mRecycleview;
    private TextView mTvEmpty;
    private SelectPictureAdapter selectPictureAdapter;
    private SelectVideoActivity mActivity;
    private Typeface typeface;
    private Context mContext;

    /**
     * 将dp转换为像素
     * @param dp dp
     * @return px
     */
    private int convertDpToPixel(int dp){
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    private void initData() {
        // The query and file checks run on the shared pool thread; only the adapter and empty-text
        // updates are posted to the UI thread.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            // Kept as a field of the runnable rather than a local, so the UI runnable posted below
            // can read the list once it is built here.
            private ArrayList<DiyInfo> list;

            @Override
            public void run() {
                try {
                    // Asks for all columns of external images, newest modified first, so the grid
                    // shows recent images at the top.
                    Cursor mCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    if (mCursor != null) {
                        list = new ArrayList<>();
                        while (mCursor.moveToNext()) {
                            int id = mCursor.getInt(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            String name = mCursor.getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                            String path = mCursor.getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            long videoSize = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            // Rows without a file path are skipped before any File is built.
                            if (path == null) {
                                continue;
                            }

                            File fPath = new File(path);
                            // Only images whose file still exists and whose stored size is
                            // positive are listed. The size is formatted by FilePathUtils, and the
                            // create time comes from the file's last-modified time.
                            if (fPath.exists() && videoSize>0){
                                DiyInfo diyInfo = new DiyInfo();
                                diyInfo.setPath(path);
                                diyInfo.setName(name);
                                diyInfo.setSize(FilePathUtils.FormetFileSize(videoSize));
                                diyInfo.setCreateTime(fPath.lastModified());
                                list.add(diyInfo);
                            }
                        }
                        mCursor.close();
                    }
                    // When the cursor is null, list stays null and the empty branch runs, showing
                    // the empty text and logging local_video_empty.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list!=null && list.size() > 0) {
                                selectPictureAdapter.addDataList(list, true);
                                selectPictureAdapter.notifyDataSetChanged();
                                mTvEmpty.setVisibility(View.GONE);
                            }else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                                FirebaseUtils.getInstance().logEvent("local_video_empty");
                            }
                        }
                    });
                }catch (IllegalArgumentException e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(View v) {
        mTvEmpty = (TextView) v.findViewById(R.id.tv_empty);
        mRecycleview = (RecyclerView) v.findViewById(R.id.recycleview);
        mTvEmpty.setTypeface(typeface);
        // Three columns, vertical, with scrolling enabled; the manager is built with the host
        // activity.
        MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(mActivity,3);
        myGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        mRecycleview.setLayoutManager(myGridLayoutManager);

        selectPictureAdapter = new SelectPictureAdapter(mActivity);
        mRecycleview.setAdapter(selectPictureAdapter);
        selectPictureAdapter.setOnItemClickListener(new SelectPictureAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DiyInfo data) {
                try {
                    if (LogE.isLog) {
                        LogE.e("dev","homeInfo:" + data.toString());
                    }
                    HomeInfo homeInfo = new HomeInfo();
                    homeInfo.setPath(data.getPath());
                    homeInfo.setName(data.getName());
                    homeInfo.setType(6);
                    homeInfo.setHas_audio("0");
                    Intent intent = new Intent(mActivity, ResultsActivity.class);
                    intent.putExtra("homeinfo", homeInfo);
                    intent.putExtra("diy_video", true);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Finishing the selection screen after starting the result screen means going
                    // back from the result does not return here. The fade transition is applied
                    // after both calls.
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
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
        // The host must be SelectVideoActivity; any other host makes this cast throw.
        mActivity = (SelectVideoActivity) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, grid setup and the media query happen only on the first call; later calls
        // return the cached view without querying again.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_picture, container, false);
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
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v!=null) {
                // Detaching the cached view from its old parent lets the next onCreateView return
                // it to a new container.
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
