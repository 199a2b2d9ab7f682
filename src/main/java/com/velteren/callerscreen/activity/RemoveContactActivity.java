/*
 * Lists the stored personalised contacts in pinyin order and lets the user pick some of them for
 * deletion. initView wires up the views and an adapter over the shared mList. onViewPosted reloads
 * the contacts from ResourceDb, sorts them and hands them to the adapter, or closes the screen
 * when there are none. The edit button toggles the adapter's check boxes, and each check copies
 * the adapter's current selection into mSelectList. The bottom layout is enabled only while that
 * selection is non-empty and calls deleteData, which removes the picked contacts and reloads
 * through onViewPosted.
 */
package com.velteren.callerscreen.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.RemoveContactAdapter;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PinyinComparator;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进入删除的界面
 */

public class RemoveContactActivity extends BaseActivity {


    private List<PersonaliseContact> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mManage;
    private RemoveContactAdapter mAdapter;
    private FrameLayout mSettingLayout;
    private TextView mTitleText;
    private ImageView mBackImg;
    private TextView mEditText;
    private Typeface mTypeReg;
    private TextView mSettingText;
    private PinyinComparator pinyinComparator;
    //记录选中对象
    private List<PersonaliseContact> mSelectList = new ArrayList<>();


    /**
     * Deletes the picked contacts from ResourceDb and empties both the adapter's selection and
     * this screen's copy, so the same contacts cannot be sent for deletion twice. It then disables
     * the delete layout and reloads; when the last contact has been removed, the reload closes the
     * screen.
     */
    private void deleteData() {
        if (mSelectList != null && mSelectList.size() > 0) {
            LogE.e("deletecontact", "Activity中要删除的数据：" + mSelectList.size() + "\n==========================");
            ResourceDb.get().deleteSelectContact(mSelectList);
            mAdapter.mSelectList.clear();
            mSelectList.clear();
            mSettingLayout.setEnabled(false);
            onViewPosted();
        }
    }

    /**
     * True while the check boxes are hidden, so the next tap on the edit text shows them; false
     * while they are shown, so the next tap hides them.
     */
    private boolean isEdit = true; //是否是编辑状态

    @Override
    protected void onViewPosted() {
        // Depends on mAdapter and pinyinComparator, which initView creates. A null or empty result
        // skips the adapter update and instead finishes the screen with a fade.
        mList = ResourceDb.get().getAllContact();
        if (mList!=null&&mList.size()>0) {
            Collections.sort(mList, pinyinComparator);
            mAdapter.addDataList(mList,true);
            mAdapter.notifyDataSetChanged();
        }else {
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_contact);

         mTypeReg = TypeFaceUtil.getRobotoRegular();

        pinyinComparator = new PinyinComparator();

        mBackImg = (ImageView) findViewById(R.id.iv_back);
        mTitleText = (TextView) findViewById(R.id.tv_title);
        mEditText = (TextView) findViewById(R.id.tv_edit);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSettingLayout = (FrameLayout) findViewById(R.id.fl_setting);
        mSettingText = (TextView) findViewById(R.id.tv_setting);


        // Starts disabled because nothing is selected yet; the item listener enables it again once
        // the selection holds at least one contact.
        mSettingLayout.setEnabled(false);

        mTitleText.setTypeface(mTypeReg);
        mEditText.setTypeface(mTypeReg);
        mSettingText.setTypeface(mTypeReg);

        mManage = new LinearLayoutManager(RemoveContactActivity.this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mManage);
        mAdapter = new RemoveContactAdapter(RemoveContactActivity.this, mList);
        mRecyclerView.setAdapter(mAdapter);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回点击事件
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        });


        //编辑点击事件
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEdit) {
                    //显示全选框
                    mAdapter.showOrHideCheckBox(0);
                    mEditText.setText(R.string.cancel);

                    isEdit = false;
                } else {

                    //进来取消必然会 隐藏全选框
                    mAdapter.showOrHideCheckBox(1);
                    mEditText.setText(R.string.edit);

                    isEdit = true;
                    mAdapter.mSelectList.clear();
                    mSettingLayout.setEnabled(false);

                }
            }
        });

        //checkbox选中点击事件
        mAdapter.setOnItemClickListener(new RemoveContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, List<PersonaliseContact> selectList) {
                // Copies the adapter's list instead of keeping a reference to it, and replaces the
                // previous selection as a whole each time.
                mSelectList.clear();
                mSelectList.addAll(selectList);
                mSettingLayout.setEnabled(selectList.size() > 0);
            }
        });

        //setting 点击事件
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //setting点击事件
                deleteData();


            }
        });

    }


}
