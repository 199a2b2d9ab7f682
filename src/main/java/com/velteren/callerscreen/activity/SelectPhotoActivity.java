/*
 * Lets the user choose exactly maxSelectNum images from the device's media store. initView builds
 * a three-column grid of all images and a horizontal strip showing the current selection.
 * onViewPosted loads image rows on a pool thread into list and hands them to the grid on the UI
 * thread. Grid clicks replace mSelectList with the grid adapter's selection, and strip clicks
 * deselect one image in both views; both paths refresh the count text and the add button. The add
 * button returns the chosen paths under "selected_paths" with result code 888.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.MyGridLayoutManager;
import com.velteren.callerscreen.adapter.SelectTemplatePhotoAdapter;
import com.velteren.callerscreen.adapter.SelectedPhotoAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "maxSelectNum" intent extra, defaulting to 5. It limits the grid adapter and
     * is also the exact count the add button requires.
     */
    private int maxSelectNum;
    private TextView mTvDes, mTvEmpty;
    private TextView mTvSelected;
    private TextView mTvAdd;
    private FrameLayout mFlAdd;
    private SelectedPhotoAdapter mAdapter;
    private RecyclerView mSelectedRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Every image loaded from the media store. Items whose thumbnail is removed from the strip
     * have their select flag cleared here.
     */
    private ArrayList<DiyInfo> list = new ArrayList<DiyInfo>();
    /**
     * Current selection, replaced by grid clicks, shrunk by strip clicks, and read when the add
     * button returns paths.
     */
    private ArrayList<DiyInfo> mSelectList = new ArrayList<DiyInfo>();
    private SelectTemplatePhotoAdapter selectPictureAdapter;
    private RecyclerView mRecycleview;
    private FrameLayout mFlAddBg;
    private Typeface regular;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();

        // The media query runs on a pool thread. Ordering by DATE_MODIFIED descending puts the
        // most recently modified images first.
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Cursor cursor = getContentResolver().
                            query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    null,//要查询的字段,null则全部查询
                                    null,
                                    null,//与上面一个参数对应，若上面的参数为null，则这里无效
                                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");//排序方式
                    if (cursor != null) {
                        try {
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                            String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
                            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            // Rows without a path are skipped, and only files that still exist on
                            // disk with a size above zero are kept.
                            if (path == null) continue;
                            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                            File file = new File(path);
                            boolean result = file.exists();
                            if (result && size > 0) {
                                DiyInfo info = new DiyInfo();
                                info.setPath(path);
                                info.setName(title);
                                // The byte count is stored as text formatted by FilePathUtils, and
                                // the file's own last-modified time is stored alongside it.
                                info.setSize(FilePathUtils.FormetFileSize(size));
                                info.setCreateTime(file.lastModified());
                                list.add(info);
                            }
                        }
                        } finally {
                            cursor.close();
                        }
                    }
                    // The result is always posted back, so an empty store shows the empty text and
                    // logs an event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && list.size() > 0) {
                                selectPictureAdapter.addDataList(list, true);
                                selectPictureAdapter.notifyDataSetChanged();
                                mTvEmpty.setVisibility(View.GONE);
                            } else {
                                mTvEmpty.setVisibility(View.VISIBLE);
                                FirebaseUtils.getInstance().logEvent("local_video_empty");
                            }

                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Multiplies by the screen density and truncates. For example, 4 dp at density 2.75 gives
     * 11.0, which becomes 11 px.
     */
    private int convertDpToPixel(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int pixel = (int) (dp * metrics.density);
        return pixel;
    }


    @Override
    protected void initView() {
        try {
            setContentView(R.layout.activity_select_photo);

            // Right-to-left locales flip the whole window layout, and the back arrow is rotated
            // below to match.
            if (Utils.isArabic(getApplicationContext())) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }

            TextView titleAbout = (TextView) findViewById(R.id.tv_title_about);
            ImageView blackImage = (ImageView) findViewById(R.id.iv_black);
            if (Utils.isArabic(getApplicationContext())) {
                blackImage.setRotation(180);
            }
            blackImage.setOnClickListener(this);
            regular = TypeFaceUtil.getRobotoRegular();
            titleAbout.setTypeface(regular);
            Intent intent = getIntent();
            maxSelectNum = intent.getIntExtra("maxSelectNum", 5);
            mTvEmpty = findViewById(R.id.tv_empty);
            mRecycleview = findViewById(R.id.recycleview);
            mTvEmpty.setTypeface(regular);
            MyGridLayoutManager gridlayoutManager = new MyGridLayoutManager(this, 3);
            gridlayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            gridlayoutManager.setScrollEnabled(true);
            mRecycleview.setLayoutManager(gridlayoutManager);
            // Every cell gets 4 dp on top and on its left, and the third column also gets 4 dp on
            // its right, so a row has 4 dp gaps between cells and at both edges. The column is the
            // layout position modulo 3; for example, position 7 gives 1, the middle column.
            mRecycleview.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = convertDpToPixel(4);
                    outRect.bottom = 0;

                    int position = parent.getChildLayoutPosition(view) % 3;
                    switch (position) {
                        case 0:
                            outRect.left = convertDpToPixel(4);
                            outRect.right = convertDpToPixel(0);
                            break;
                        case 1:
                            outRect.left = convertDpToPixel(4);
                            outRect.right = convertDpToPixel(0);
                            break;
                        case 2:
                            outRect.left = convertDpToPixel(4);
                            outRect.right = convertDpToPixel(4);
                            break;
                        default:
                            break;
                    }
                }
            });
            selectPictureAdapter = new SelectTemplatePhotoAdapter(this, maxSelectNum);
            mRecycleview.setAdapter(selectPictureAdapter);
            // The grid adapter reports its whole selection. The strip and the count text are
            // refreshed from it, and the add button turns active only when the selection is
            // non-empty.
            selectPictureAdapter.setOnItemClickListener(new SelectTemplatePhotoAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, List<DiyInfo> datas) {
                    mSelectList.clear();
                    mSelectList.addAll(datas);
                    mAdapter.addDataList(mSelectList, true);
                    mTvSelected.setText(String.format(getResources().getString(R.string.selected_choose), mSelectList.size(), maxSelectNum));
                    if (mSelectList.size() > 0) {
                        mFlAddBg.setBackgroundResource(R.drawable.bg_dialog_circular_18dp);
                        mFlAdd.setClickable(true);
                    } else {
                        mFlAddBg.setBackgroundResource(R.drawable.bg_bg_gray_18dp);
                        mFlAdd.setClickable(false);
                    }
                }
            });
            selectPictureAdapter.setOnItemMaxClickListener(new SelectTemplatePhotoAdapter.ItemMaxListener() {
                @Override
                public void onItemMaxClick() {
                    if (LogE.isLog) LogE.e("tony", "onItemMaxClick");
                }
            });
            // These views are bound after the listeners above are registered. That order works
            // because the listeners run only on later clicks, by which time every field is set.
            mTvDes = (TextView) findViewById(R.id.tv_des);
            mTvSelected = findViewById(R.id.tv_selected);
            mFlAdd = (FrameLayout) findViewById(R.id.fl_add);
            mFlAddBg = (FrameLayout) findViewById(R.id.fl_add_bg);
            mTvAdd = (TextView) findViewById(R.id.tv_add);
            mSelectedRecyclerView = (RecyclerView) findViewById(R.id.select_recycler_view);


            mTvDes.setText(String.format(getResources().getString(R.string.please_choose), maxSelectNum));
            // Starts the counter at zero out of maxSelectNum.
            mTvSelected.setText(String.format(getResources().getString(R.string.selected_choose), 0, maxSelectNum));
            mTvDes.setTypeface(regular);
            mTvSelected.setTypeface(regular);
            mTvAdd.setTypeface(regular);

            mFlAdd.setOnClickListener(this);

            // The strip adapter starts from the same mSelectList that both click paths later
            // update.
            mAdapter = new SelectedPhotoAdapter(this);
            mAdapter.addDataList(mSelectList);
            mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
            mSelectedRecyclerView.setLayoutManager(mLinearLayoutManager);
            mSelectedRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new SelectedPhotoAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    if (mSelectList.size() > 0) {
                        DiyInfo info = mSelectList.get(pos);
                        if (list.size() > 0) {
                            for (DiyInfo diyInfo : list) {
                                if (info.getName().equals(diyInfo.getName())) {
                                    diyInfo.setIsselect(false);
                                }
                            }
                            selectPictureAdapter.notifyDataSetChanged();

                        }
                        mSelectList.remove(pos);
                        mAdapter.addDataList(mSelectList, true);
                        selectPictureAdapter.updateSelectedList(mSelectList);
                    }
                    mTvSelected.setText(String.format(getResources().getString(R.string.selected_choose), mSelectList.size(), maxSelectNum));
                    if (mSelectList.size() > 0) {
                        mFlAddBg.setBackgroundResource(R.drawable.bg_dialog_circular_18dp);
                        mFlAdd.setClickable(true);
                    } else {
                        mFlAddBg.setBackgroundResource(R.drawable.bg_bg_gray_18dp);
                        mFlAdd.setClickable(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_black:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.fl_add:
                ArrayList<String> mainImageList = new ArrayList<String>();
                // Paths are returned only when the selection size equals maxSelectNum exactly. For
                // example, with a maximum of 5 and 3 chosen, the tap does nothing even though the
                // button is clickable.
                if (mSelectList.size() > 0 && mSelectList.size() == maxSelectNum) {
                    for (DiyInfo info : mSelectList) {
                        mainImageList.add(info.getPath());
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_paths", mainImageList);
                    setResult(888, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keycolorindex, KeyEvent event) {

        // The back key closes the screen with the same fade as the back arrow and consumes the
        // event; every other key falls through to the default handling.
        switch (keycolorindex) {

            case KeyEvent.KEYCODE_BACK: {
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
            return true;

        }

        return super.onKeyDown(keycolorindex, event);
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
