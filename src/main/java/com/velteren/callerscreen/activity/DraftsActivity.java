/*
 * Lists saved draft videos and lets the user open one for further editing, rename or delete it, or
 * enter a select mode that deletes several at once. initView wires the adapter callbacks, the
 * header buttons and a local broadcast receiver, then calls loadData, which reads the drafts on a
 * pool thread and passes them to the adapter on the UI thread. File work (delete, rename) also
 * runs on pool threads. Rename reloads the list when it finishes, and a single delete sends the
 * draft-saved broadcast, which comes back to OnBroadcastReceived and reloads. isSelectModel,
 * isSelectAll and mSelectList hold the select-mode state that the click handler and the select
 * helpers share.
 */
package com.velteren.callerscreen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.DiyAdapter;
import com.velteren.callerscreen.bean.DiyInfo;
import com.velteren.callerscreen.receiver.LocalBroadcastReceiver;
import com.velteren.callerscreen.utils.FilePathUtils;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.DeletableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftsActivity extends BaseActivity implements View.OnClickListener,LocalBroadcastReceiver.onCallListener{


    private RecyclerView mMainRlv;
    private ProgressBar mMainProgress;
    private ViewStub vs_no_data;
    /**
     * The list handed to DiyAdapter at construction; rename, delete and select code index and
     * change it by row position.
     */
    private List<DiyInfo> mList = new ArrayList<DiyInfo>();
    /**
     * Items picked in select mode; the shared delete button is shown only while this is non-empty.
     */
    private List<DiyInfo> mSelectList = new ArrayList<>();
    /**
     * True while rows show selection boxes; it decides whether a row tap selects or opens the
     * draft.
     */
    private boolean isSelectModel;
    private DiyAdapter mAdapter;
    private PopupWindow mWindow;
    private Typeface typeface;
    private LinearLayoutManager mManage;
    private ImageView mIvEdit;
    private ImageView mIvClose;
    private ImageView mIvSelectAll;
    private FrameLayout mFlDelete;
    /**
     * Tracks the select-all toggle so the same button alternates between selecting and clearing
     * every row.
     */
    private boolean isSelectAll;
    private LocalBroadcastReceiver localBroadcastReceiver;
    /**
     * Reassigned on a pool thread in loadData and read in the UI callback posted right after it.
     */
    List draftList = new ArrayList();
    @Override
    protected void initView() {
        setContentView(R.layout.activity_drafts);
        // Arabic locales get a right-to-left layout, and the back arrow is turned 180 degrees
        // below to match.
        if (Utils.isArabic(getApplicationContext())) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_about);
        ImageView ivBlack = (ImageView) findViewById(R.id.iv_black);
        if (Utils.isArabic(getApplicationContext())){
            ivBlack.setRotation(180);
        }
        ivBlack.setOnClickListener(this);

        typeface = TypeFaceUtil.getRobotoRegular();
        tvTitle.setTypeface(typeface);

        mMainRlv = (RecyclerView) findViewById(R.id.recycleView);
        mMainProgress = (ProgressBar) findViewById(R.id.progress);
        vs_no_data = (ViewStub) findViewById(R.id.vs_no_data);
        mAdapter = new DiyAdapter(DraftsActivity.this,mList);
        mManage = new LinearLayoutManager(DraftsActivity.this,LinearLayoutManager.VERTICAL,false);
        mMainRlv.setLayoutManager(mManage);
        mMainRlv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DiyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, List<DiyInfo> mList) {
                try {
                    // In select mode the adapter's current selection is copied whole into
                    // mSelectList, and the delete button follows whether anything is left
                    // selected.
                    if (isSelectModel){
                        mSelectList.clear();
                        mSelectList.addAll(mList);
                        if (mSelectList.size()>0){
                            mFlDelete.setVisibility(View.VISIBLE);
                        }else {
                            mFlDelete.setVisibility(View.GONE);
                        }
                    }else{
                        // Outside select mode the tap opens the draft in ProcessActivity, passing
                        // its path and is_drafts=true.
                        DiyInfo diyInfo = DraftsActivity.this.mList.get(postion);
                        Intent intent = new Intent(DraftsActivity.this,ProcessActivity.class);
                        intent.putExtra("video_path",diyInfo.getPath());
                        intent.putExtra("is_drafts",true);
                        DraftsActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        mAdapter.setOnItemMoreClickListener(new DiyAdapter.OnItemMoreClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                View v = LayoutInflater.from(DraftsActivity.this).inflate(R.layout.pop_diy_more, null);
                FrameLayout flRename = (FrameLayout) v.findViewById(R.id.fl_rename);
                TextView tvRename = (TextView) v.findViewById(R.id.tv_rename);
                FrameLayout flDelete = (FrameLayout) v.findViewById(R.id.fl_delete);
                TextView tvDelete = (TextView) v.findViewById(R.id.tv_delete);
                tvRename.setTypeface(typeface);
                tvDelete.setTypeface(typeface);

                flRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the rename dialog for the row first, then closes the popup.
                        renameDialog(mList.get(position));
                        if (mWindow != null) {
                            mWindow.dismiss();
                        }
                    }
                });
                flDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(DraftsActivity.this, R.style.NormalDialog)
                                .setTitle(getResources().getString(R.string.are_you_sure_delete))
                                .setPositiveButton(DraftsActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // Runs only on "yes"; the row is read by the captured
                                        // position at that moment.
                                        DraftsActivity.this.deleteDiy(DraftsActivity.this.mList.get(position));

                                    }
                                })
                                .setNegativeButton(DraftsActivity.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create().show();
                        if (mWindow != null) {
                            mWindow.dismiss();
                        }
                    }
                });

                mWindow = new PopupWindow(v);
                mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // A focusable popup takes key and touch focus, so back or an outside tap closes
                // it.
                mWindow.setFocusable(true);
                if (Utils.isArabic(DraftsActivity.this)){
                    mWindow.setAnimationStyle(R.style.pop_style_rtl);
                }else {
                    mWindow.setAnimationStyle(R.style.pop_style);
                }

                // A fully transparent background keeps the popup's own layout visible while still
                // giving PopupWindow a background drawable.
                ColorDrawable dw = new ColorDrawable(0x00000000);
                mWindow.setBackgroundDrawable(dw);
                // The popup is placed at the tapped view's screen position; getHeight returns the
                // WRAP_CONTENT value set above (-2), so a view at y 600 gives y 602.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                mWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],location[1]-mWindow.getHeight());
            }
        });

        // loadData runs before initSelectView, but mIvEdit is only touched in the UI runnable it
        // posts from the pool thread, which runs after initView returns.
        loadData();
        initSelectView();

        localBroadcastReceiver = new LocalBroadcastReceiver(this);
        // Registered here and unregistered in onDestroy; every DRAFT_VIDEO_SAVED broadcast
        // triggers a reload through OnBroadcastReceived.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(localBroadcastReceiver, new IntentFilter(LocalBroadcastActions.DRAFT_VIDEO_SAVED));

    }

    /**
     * Reads the draft list off the UI thread and then, on the UI thread, either fills the adapter
     * and shows the edit button or shows the empty view. It is called at start, after a rename and
     * on each draft-saved broadcast.
     */
    public void loadData() {
        try {
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    draftList = FilePathUtils.getDraftList();

                    DraftsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (draftList != null && draftList.size() > 0) {
                                vs_no_data.setVisibility(View.GONE);
                                // The edit button stays hidden if a reload arrives while select
                                // mode is on, since the select buttons are showing instead.
                                if (!isSelectModel) {
                                    mIvEdit.setVisibility(View.VISIBLE);
                                }
                                // The true flag is passed with every reload.
                                mAdapter.addDataList(draftList, true);
                                mAdapter.notifyDataSetChanged();

                            } else {
                                // A null or empty result also hides the edit button, since there
                                // is nothing to select.
                                showNoData();
                                mIvEdit.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog whose text field starts with the draft's current name; "yes" renames only
     * when the field is not empty, and "no" does nothing.
     */
    private void renameDialog(final DiyInfo diyInfo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.view_rename, null);
        final DeletableEditText  editName = (DeletableEditText) view.findViewById(R.id.edit_name);
        editName.setText(diyInfo.getName());
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(editName.getText().toString())){
                }else {
                }
            }
        });

        editName.setTypeface(typeface);
        // The field becomes focusable in touch mode only 1000 ms after the dialog is built.
        editName.postDelayed(new Runnable() {
            @Override
            public void run() {
                editName.setFocusableInTouchMode(true);
            }
        },1000);

        new AlertDialog.Builder(DraftsActivity.this, R.style.NormalDialog)
                .setTitle(getResources().getString(R.string.rename))
                .setView(view)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // An empty name is ignored silently and the dialog just closes.
                        if (!"".equals(editName.getText().toString())) {
                            rename(diyInfo,editName.getText().toString());
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    /**
     * Asks for confirmation, then removes every selected item from the list, leaves select mode
     * and resets every row. The files are deleted afterwards on a pool thread, which reads paths
     * from a copy of the selection, so mSelectList is cleared at once.
     */
    private void deleteSelect(){
        new AlertDialog.Builder(DraftsActivity.this, R.style.NormalDialog)
                .setTitle(getResources().getString(R.string.are_you_sure_delete))
                .setPositiveButton(DraftsActivity.this.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mSelectList!=null && mSelectList.size()>0){
                            for (int i = 0; i < mSelectList.size(); i++) {
                                DiyInfo diyInfo = mSelectList.get(i);
                                // Removal uses DiyInfo.equals, so only matching items leave mList;
                                // duplicates in the selection are removed once each.
                                mList.remove(diyInfo);
                            }
                            isSelectModel=false;
                            mIvEdit.setVisibility(View.VISIBLE);
                            mIvSelectAll.setVisibility(View.GONE);
                            mIvClose.setVisibility(View.GONE);
                            mFlDelete.setVisibility(View.GONE);
                            // Every remaining row is reset to normal mode and unselected before
                            // the adapter refreshes.
                            if (mList != null && mList.size() > 0) {
                                for (int i = 0; i < mList.size(); i++) {
                                    DiyInfo diy = mList.get(i);
                                    diy.setEditModel(isSelectModel);
                                    diy.setIsselect(false);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Clearing isSelectAll means the next select-all press selects rather
                            // than clears.
                            isSelectAll=false;
                            // The edit button is hidden again when nothing is left, overriding the
                            // VISIBLE set a few lines earlier.
                            if (mList.size()==0){
                                mIvEdit.setVisibility(View.GONE);
                                showNoData();
                            }

                            final List<DiyInfo> deleteList = new ArrayList<>(mSelectList);
                            mSelectList.clear();
                            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i <deleteList.size() ; i++) {
                                        DiyInfo diyInfo = deleteList.get(i);
                                        File file = new File(diyInfo.getPath());
                                        if (file.exists()){
                                            file.delete();
                                        }
                                    }
                                }
                            });

                        }
                    }
                })
                .setNegativeButton(DraftsActivity.this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create().show();
    }

    /**
     * Removes the draft from the list at once so the row disappears, then deletes its file on a
     * pool thread. Afterwards it sends DRAFT_VIDEO_SAVED on the UI thread, which this activity
     * itself receives, so the list is reloaded from disk. Exceptions are printed, not rethrown.
     */
    private void deleteDiy(final DiyInfo diyInfo){
        try {
            mList.remove(diyInfo);
            mAdapter.notifyDataSetChanged();
            if (mList.size()==0){
                mIvEdit.setVisibility(View.GONE);
                showNoData();
            }
            MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(diyInfo.getPath());
                    if (file.exists()){
                        file.delete();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.DRAFT_VIDEO_SAVED));
                        }
                    });
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Enters select mode on every row: it empties the selection and copies isSelectModel into each
     * item. onClick sets isSelectModel to true before calling this, so that order decides which
     * mode the rows get.
     */
    private void editModel(){
        try {
            mSelectList.clear();
            if (mList!=null && mList.size()>0){
                for (int i = 0; i <mList.size() ; i++) {
                    DiyInfo diyInfo = mList.get(i);
                    diyInfo.setEditModel(isSelectModel);
                }
            }
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Selects every row: mSelectList becomes a full copy of mList and the delete button is shown,
     * even when the list is empty.
     */
    private void selectAll(){
        try {
            mSelectList.clear();
            mSelectList.addAll(mList);
            mFlDelete.setVisibility(View.VISIBLE);
            if (mList!=null && mList.size()>0){
                for (int i = 0; i <mList.size() ; i++) {
                    DiyInfo diyInfo = mList.get(i);
                    // The edit flag is set again from isSelectModel so every row shows its
                    // selection box.
                    diyInfo.setEditModel(isSelectModel);
                    diyInfo.setIsselect(true);
                }
            }
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Clears the selection and hides the delete button. Each row's edit flag is copied from
     * isSelectModel, so when called after isSelectModel is set false (the close button) it also
     * leaves select mode on every row.
     */
    private void unSelectAll(){
        try {
            mSelectList.clear();
            mFlDelete.setVisibility(View.GONE);
            if (mList!=null && mList.size()>0){
                for (int i = 0; i <mList.size() ; i++) {
                    DiyInfo diyInfo = mList.get(i);
                    diyInfo.setEditModel(isSelectModel);
                    diyInfo.setIsselect(false);
                }
            }
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Looks up the header buttons and routes all four to onClick.
     */
    private void initSelectView(){
        mIvEdit = (ImageView) findViewById(R.id.iv_edit_draft);
        mIvClose = (ImageView) findViewById(R.id.iv_close_draft);
        mIvSelectAll = (ImageView) findViewById(R.id.iv_select_all_draft);
        mFlDelete = (FrameLayout) findViewById(R.id.fl_delete_draft);
        mIvEdit.setOnClickListener(this);
        mIvSelectAll.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mFlDelete.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The delete button asks for confirmation inside deleteSelect; nothing is removed
            // until "yes".
            case R.id.fl_delete_draft:
                deleteSelect();
                break;
            case R.id.iv_black:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            // Entering select mode swaps the edit button for close and select-all, and resets
            // isSelectAll so the first select-all press selects.
            case R.id.iv_edit_draft:
                isSelectModel=true;
                isSelectAll=false;
                mIvEdit.setVisibility(View.GONE);
                mIvSelectAll.setVisibility(View.VISIBLE);
                mIvClose.setVisibility(View.VISIBLE);
                editModel();
                break;
            case R.id.iv_close_draft:
                // isSelectModel must be false before unSelectAll runs, since that method copies it
                // into every row.
                isSelectModel=false;
                mIvEdit.setVisibility(View.VISIBLE);
                mIvSelectAll.setVisibility(View.GONE);
                mIvClose.setVisibility(View.GONE);
                unSelectAll();
                isSelectAll=false;
                break;
            case R.id.iv_select_all_draft:
                // The select-all button toggles; its icon is swapped to show what the next press
                // will do.
                if (isSelectAll){
                    isSelectAll=false;
                    unSelectAll();
                    mIvSelectAll.setImageResource(R.drawable.select_all_24dp);
                }else {
                    isSelectAll=true;
                    selectAll();
                    mIvSelectAll.setImageResource(R.drawable.unselect_all_24dp);
                }
                break;
        }
    }

    /**
     * Renames the draft file to DRAFTVIDEOFILEPAHT + name + ".mp4" on a pool thread; for example
     * the name "clip" gives the target "clip.mp4" in that folder. Nothing is moved if the source
     * is gone or the target exists, but the list is reloaded on the UI thread in every case.
     */
    private void rename(final DiyInfo diyInfo, final String reName){
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(diyInfo.getPath());
                File target = new File(FilePathUtils.DRAFTVIDEOFILEPAHT+reName+".mp4");
                if (file.exists() && !target.exists()){
                    file.renameTo(target);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                });

            }
        });
    }


    /**
     * The first call inflates the stub and sets the font on its text; later calls reach the catch,
     * because a ViewStub can be inflated only once.
     */
    private void showNoData() {
        try {
            FrameLayout fl = (FrameLayout) vs_no_data.inflate();
            TextView tvNoData = (TextView) fl.findViewById(R.id.tv_no_data);
            tvNoData.setTypeface(typeface);
        } catch (Exception e) {
            // The stub was already inflated; just show it again
            vs_no_data.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void OnBroadcastReceived(Intent intent) {
        // Each DRAFT_VIDEO_SAVED broadcast, including the one sent by deleteDiy, reloads the list.
        loadData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with a fade animation instead of the default transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in initView, so broadcasts stop reaching this activity
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(localBroadcastReceiver);
        super.onDestroy();
    }

}
