/*
 * Lists device videos longer than five seconds in a three-column grid; a tap starts
 * ProcessActivity with that video's path and the videocallerid flag, then finishes the host
 * SelectVideoActivity. initData queries MediaStore on a thread-pool thread, newest modified first,
 * turns each usable row into a DiyInfo, and posts the list to the UI thread, where the adapter is
 * filled or the empty text is shown. As in the unlocked grid, the root view is inflated once and
 * reused when the view is recreated.
 */
package com.velteren.callerscreen.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.ProcessActivity;
import com.velteren.callerscreen.activity.SelectVideoActivity;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.SelectVideoAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.io.File;
import java.util.ArrayList;

public class VideoFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; used for the UI-thread post, the layout manager and
     * finishing after a pick.
     */
    private SelectVideoActivity mActivity;
    private Context mContext;
    private RecyclerView mRecycleview;

    private SelectVideoAdapter selectVideoAdapter;
    private Typeface typeface;
    private View v;
    private TextView mTvEmpty;
    /**
     * Not assigned in this class; its current value at tap time is forwarded as the
     * "videocallerid" extra.
     */
    public boolean videocallerid;

    /**
     * Multiplies by display density and truncates, e.g. 10 dp at density 2.75 gives 27 px.
     */
    private int convertDpToPixel(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density);
    }

    private void initData() {
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            // Held by the task, not the fragment; it stays null when the query returns no cursor,
            // which the UI-thread block treats like an empty list.
            private ArrayList<DiyInfo> mList;

            @Override
            public void run() {
                try {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    // Newest modified videos come first, and the adapter receives them in that
                    // order.
                    String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
                    // A null projection returns all columns, which the loop looks up by name;
                    // getColumnIndexOrThrow throws on a missing column, sending control to the
                    // outer catch, so no UI update is posted.
                    Cursor mCursor = contentResolver.query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);

                    if (mCursor != null) {
                        mList = new ArrayList<>();
                        try {
                        while (mCursor.moveToNext()) {
                            int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                            String title = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            String album = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                            String artist = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                            String displayName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                            String mimeType = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore
                                    .Audio.Media.MIME_TYPE));
                            String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio
                                    .Media.DATA));
                            long duration = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                            long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media
                                    .SIZE));


                            // Rows with no DATA path or whose file no longer exists on disk are
                            // skipped.
                            if (path == null) {
                                continue;
                            }
                            File file = new File(path);
                            if (file.exists()) {
                                // DURATION is in milliseconds and integer division drops the
                                // remainder, so a 5,999 ms clip gives 5 and is skipped while 6,000
                                // ms gives 6 and is kept.
                                if (duration / 1000 > 5) {
                                    DiyInfo homeInfo = new DiyInfo();
                                    homeInfo.setPath(path);
                                    homeInfo.setName(title);
                                    // Size is stored as a formatted string and duration, two lines
                                    // down, as a display string, not as raw numbers.
                                    homeInfo.setSize(FilePathUtils.FormetFileSize(size));
                                    homeInfo.setCreateTime(file.lastModified());
                                    homeInfo.setDuration(FilePathUtils.getDurationString(duration));
                                    mList.add(homeInfo);
                                }
                            }
                        }
                        } finally {
                            // Closes the cursor even when reading a row throws.
                            mCursor.close();
                        }
                    }
                    // The adapter and views are touched only on the main thread, so the result is
                    // posted there through the host activity.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mList != null && mList.size() > 0) {
                                selectVideoAdapter.addDataList(mList, true);
                                selectVideoAdapter.notifyDataSetChanged();
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                                // An empty result is also reported as an analytics event.
                                FirebaseUtils.getInstance().logEvent("local_video_empty");
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView(View view) {
        mTvEmpty = view.findViewById(R.id.tv_empty);
        mRecycleview = view.findViewById(R.id.recycleview);
        mTvEmpty.setTypeface(typeface);
        // Uses the host activity as context; three columns, with scrolling left on.
        MyGridLayoutManager myGridLayoutManager = new MyGridLayoutManager(mActivity, 3);
        myGridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        myGridLayoutManager.setScrollEnabled(true);
        mRecycleview.setLayoutManager(myGridLayoutManager);
        selectVideoAdapter = new SelectVideoAdapter(mActivity);
        mRecycleview.setAdapter(selectVideoAdapter);
        selectVideoAdapter.setOnItemClickListener(new SelectVideoAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DiyInfo homeInfo) {
                try {
                    if (LogE.isLog) {
                        LogE.e("jordan", "homeInfo:" + homeInfo.toString());
                    }
                    // The video is passed by file path, not by MediaStore id.
                    Intent intent = new Intent(mContext, ProcessActivity.class);
                    intent.putExtra("video_path", homeInfo.getPath());
                    intent.putExtra("videocallerid", videocallerid);
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // The host activity is finished after starting ProcessActivity, so going back
                    // from there does not return to this picker.
                    mActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityResult(int i, int resultCode, Intent data) {
        super.onActivityResult(i, resultCode, data);
        if (LogE.isLog) {
            LogE.e("callscreen", "onActivityResult");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Throws ClassCastException if the hosting activity is not a SelectVideoActivity.
        mActivity = (SelectVideoActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and starts the media scan only on the first call; later calls return the cached
        // view without scanning again.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_video, container, false);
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
            if (v != null) {
                // Detaches the cached root so the next onCreateView can attach it to a new
                // container.
                ViewGroup vg = (ViewGroup) v.getParent();
                if (vg != null) {
                    vg.removeView(v);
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
