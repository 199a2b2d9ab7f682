/*
 * Lists the device's audio files and lets the user either play one or pick one. onViewPosted
 * starts initAudioData, which reads MediaStore on a pool thread into the list field, newest first.
 * It keeps only rows whose file exists and has a positive size, then switches to the UI thread to
 * fill the adapter or show the empty text. Tapping a row opens the file in an external player
 * through playAudio. The row's add action returns its path and title with result code 899 and
 * closes the screen. The path passed in as "selectedaudioPath" is given to the adapter.
 */
package com.velteren.callerscreen.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.SelectAudioAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择音频页面
 */
public class SelectAudioActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecycleview;
    private TextView mTvEmpty;
    private SelectAudioAdapter mSelectAudioAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    private Typeface regular;
    private String selectedaudioPath;
    private ArrayList<DiyInfo> list = new ArrayList<>();

    /**
     * 1.获取所有媒体库列表
     * 2.点击列表项播放对应音乐
     * 3.当返回到编辑DIY页面的时候，对应的列表项应处于选中状态
     * 4.返回选择媒体时刷新编辑DIY的《Audio Path》
     */

    private void playAudio(String audioPath) {
        try {
            if (LogE.isLog) {
                LogE.e("tony", "audioPath:" + audioPath);
            }
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri;
            // From Android N, a plain file Uri cannot be handed to another app, so a FileProvider
            // content Uri is used and read permission is granted. Its authority is the value
            // returned by Utils.getPackageNameString. Older versions use the file Uri directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces any existing flags rather than adding to them, so each branch
                // leaves exactly one flag set.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(getApplicationContext(), Utils.getPackageNameString(getApplicationContext()), new File(audioPath));
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(new File(audioPath));
            }
            intent.setDataAndType(uri, "audio/*");
            if (intent.resolveActivity(getPackageManager()) != null)
                startActivity(intent);

        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("tony", "Exception:" + e.getMessage());
            }
            e.printStackTrace();
        }
    }

    @Override
    protected void onViewPosted() {
        super.onViewPosted();

        initAudioData();

    }

    private void initAudioData() {
        //获取所有音频信息类(DiyInfo)的列表
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver contentResolver = getContentResolver();
                    Cursor mCursor;
                    // A null projection returns every column. Sorting by DATE_ADDED in descending
                    // order puts the most recently added audio first.
                    mCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
                    if (mCursor != null) {
                        try {
                        while (mCursor.moveToNext()) {
                            // getColumnIndexOrThrow throws if a column is absent. The outer catch
                            // then ends the scan, but the UI step below still runs with whatever
                            // rows were already collected.
                            int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                            String title = mCursor.getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                            String display_name = mCursor.getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                            String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                            long size = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                            long duration = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                            // Rows without a file path are skipped, since the File check below
                            // needs a path.
                            if (path == null) {
                                continue;
                            }

                            File file = new File(path);
                            // Entries whose file is gone or is zero bytes are dropped; for
                            // example, a row with size 0 never appears even though MediaStore
                            // still lists it. The duration passed on is in milliseconds, as
                            // MediaStore reports it.
                            if (file.exists() && size > 0L) {
                                DiyInfo diyInfo = new DiyInfo();
                                diyInfo.setPath(path);
                                diyInfo.setName(title);
                                diyInfo.setSize(FilePathUtils.FormetFileSize(size));
                                diyInfo.setCreateTime(file.lastModified());
                                diyInfo.setDuration(FilePathUtils.getDurationString(duration));
                                list.add(diyInfo);
                            }
                        }
                        } finally {
                            // Closing the cursor in finally releases it even when reading a row
                            // throws.
                            mCursor.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Kept in its own try block so that a failed query still posts the UI update and
                // the empty state can be shown.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list shows tv_empty and logs the local_video_empty event
                            // instead of updating the adapter.
                            if (list != null && list.size() > 0) {
                                mSelectAudioAdapter.addDataList(list, true);
                                mSelectAudioAdapter.notifyDataSetChanged();
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                mTvEmpty.setVisibility(View.VISIBLE);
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


    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_audio);
        // For Arabic, the whole window is laid out right to left and the back arrow is rotated 180
        // degrees to match.
        if (Utils.isArabic(getApplicationContext())){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        TextView mTvTitle = findViewById(R.id.tv_title_about);
        ImageView mIvBlack = findViewById(R.id.iv_black);
        if (Utils.isArabic(getApplicationContext())) {
            mIvBlack.setRotation(180);
        }
        mIvBlack.setOnClickListener(this);

        regular = TypeFaceUtil.getRobotoRegular();

        mTvTitle.setTypeface(regular);

        selectedaudioPath = getIntent().getStringExtra("selectedaudioPath");

        mTvEmpty = findViewById(R.id.tv_empty);
        mRecycleview = findViewById(R.id.recycleview);

        mTvEmpty.setTypeface(regular);

        //1.展示媒体列表不包括播放
        mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mRecycleview.setLayoutManager(mLinearLayoutManager);
        // The adapter receives the previously chosen path, which is null when the extra is absent.
        mSelectAudioAdapter = new SelectAudioAdapter(SelectAudioActivity.this,selectedaudioPath);
        mRecycleview.setAdapter(mSelectAudioAdapter);

        //2.点击列表播放详细的音频
        mSelectAudioAdapter.setOnItemClickListener(new SelectAudioAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DiyInfo diyInfo) {
                playAudio(diyInfo.getPath());
            }
        });

        //3.返回到编辑DIY页面，对应音频处于选中状态
        //4.回传选中条目的Path
        mSelectAudioAdapter.setOnItemAddClickListener(new SelectAudioAdapter.ItemAddClickListener() {
            @Override
            public void onItemClick(DiyInfo diyInfo) {
                if (LogE.isLog) {LogE.e("tony", "onItemClick");}
                // The picked file's path and title go back to the caller under audio_path and
                // audio_name, with result code 899.
                Intent intent = new Intent();
                intent.putExtra("audio_path",diyInfo.getPath());
                intent.putExtra("audio_name", diyInfo.getName());
                setResult(899,intent);
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_black) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is the platform's back key code. Consuming it closes the screen with the same fade as
        // the back arrow.
        if (keyCode == 4) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
