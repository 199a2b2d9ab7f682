/*
 * Lets the user pick phone contacts and apply the theme passed in through the intent to them.
 * initView defers loadView and then an asynchronous query of phone-number rows. onQueryComplete
 * turns each row with a non-empty number into a PersonaliseContact in mList. A background thread
 * then swaps in any stored record with the same number before the adapter shows the list.
 * Selection changes from the adapter replace mSelectList and enable the set button. Tapping that
 * button runs saveData on a pool thread, which updates contacts already stored, inserts the rest
 * and returns result code 888.
 */
package com.velteren.callerscreen.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.ContactAdapter;
import com.velteren.callerscreen.bean.ContactBean;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.MyThreadPool;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends BaseActivity {

    /**
     * Intent extra key under which onCreate reads the HomeInfo theme that saveData applies to
     * every selected contact.
     */
    public static String LIST = "list";
    private RecyclerView mRecyclerView;
    private ContactAdapter mAdapter;
    /**
     * Contacts built from the query; the same list object is given to the adapter in loadView and
     * is read by the lookup thread started in onQueryComplete.
     */
    private List<PersonaliseContact> mList = new ArrayList<PersonaliseContact>();
    /**
     * Latest selection reported by the adapter, replaced as a whole on each item click and copied
     * by saveData before the pool thread uses it.
     */
    private List<PersonaliseContact> mSelectList = new ArrayList<PersonaliseContact>();
    /**
     * Contacts not yet in ResourceDb, collected by saveData so they can be inserted with a single
     * addSelectContact call.
     */
    private List<PersonaliseContact> mSaveList = new ArrayList<PersonaliseContact>();
    private HomeInfo info;
    private TextView mEditText;
    private ImageView mBackImg;
    private Typeface mTypeReg;
    private LinearLayoutManager mManage;
    private FrameLayout mSettingLayout;
    private TextView mSettingText,mTitleText;
    MyAsyncQueryHandler queryHandler;
    private FrameLayout mFlSet;
    /**
     * Keeps repeated taps from starting more than one save; it is never reset, because the
     * activity finishes once the save completes.
     */
    private boolean mSaving;

    /**
     * Starts an asynchronous query over phone-number rows, and MyAsyncQueryHandler.onQueryComplete
     * receives the cursor. A contact with several numbers yields one row per number. Sorting by
     * SORT_KEY_PRIMARY with COLLATE LOCALIZED orders the rows alphabetically for the device
     * locale.
     */
    private void getAllContact(){
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.STARRED,   //判断是不是星标联系人
                ContactsContract.CommonDataKinds.Phone.DATA2
        };
        try {
            queryHandler = new MyAsyncQueryHandler(getContentResolver());
            queryHandler.startQuery(
                    0,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,  //Which columns to return
                    null,  //WHERE clause.
                    null,  //WHERE clause value substitution
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC"); //Sort order.
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_contact);
        // Posting to the decor view defers view binding until the layout is attached. The second
        // post queues the contact query after loadView, so the adapter already exists when results
        // arrive.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                loadView();
                initHandler.post(mLoadingRunnable);
            }
        });
    }
    private Handler initHandler = new Handler();
    private Runnable mLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            getAllContact();
        }
    };
    private void loadView() {
        mTypeReg = TypeFaceUtil.getRobotoRegular();
        mBackImg = (ImageView) findViewById(R.id.iv_back);
        mTitleText = findViewById(R.id.tv_title);
        mEditText = findViewById(R.id.tv_edit);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mSettingLayout = findViewById(R.id.fl_setting);
        mSettingText = findViewById(R.id.tv_setting);
        mFlSet = findViewById(R.id.fl_set);
        mSettingLayout.setEnabled(false);
        mFlSet.setEnabled(false);
        mTitleText.setTypeface(mTypeReg);
        mEditText.setTypeface(mTypeReg);
        mSettingText.setTypeface(mTypeReg);
        mAdapter = new ContactAdapter(this,mList);
        mManage = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mManage);
        mRecyclerView.setAdapter(mAdapter);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
            }
        });
        mAdapter.setOnItemClickListener(new ContactAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int itemType, List<PersonaliseContact> lists) {
                // The adapter passes its full current selection, so the list is replaced rather
                // than appended to. The set button is enabled only while at least one contact is
                // chosen.
                mSelectList.clear();
                mSelectList.addAll(lists);
                mSettingLayout.setEnabled(lists.size()>0);
                mFlSet.setEnabled(lists.size()>0);

            }
        });
        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.getInstance().logEvent("click_contact_set");
                saveData();
            }
        });

        // Mirrors the back arrow for right-to-left layouts; arabicLayout is inherited from
        // BaseActivity.
        if (arabicLayout)
            if (mBackImg != null)
                mBackImg.setRotation(180.0f);

    }

    /**
     * Builds one new PersonaliseContact per selected contact. Each one combines the contact's id,
     * name, number and sort letter with the theme's icon id, path, name, type and gravity. If info
     * is null, no contact is built, but the batch insert still runs and the activity still
     * finishes with 888.
     */
    private void saveData() {
        if (mSaving)
            return;
        mSaving = true;
        // The copy lets the pool thread iterate safely even if a later click replaces mSelectList
        // on the UI thread.
        final List<PersonaliseContact> selectList = new ArrayList<PersonaliseContact>(mSelectList);
        MyThreadPool.getInstance().fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                for(int i = 0 ; i < selectList.size() ; i ++){
                    if(info != null) {
                        PersonaliseContact contact = selectList.get(i);
                        PersonaliseContact contact1 = new PersonaliseContact();
                        contact1.setId(contact.getId());
                        contact1.setIconid(info.getIconid());
                        contact1.setName(contact.getName());
                        contact1.setNumber(contact.getNumber());
                        contact1.setPath(info.getPath());
                        contact1.setThemtname(info.getName());
                        contact1.setType(info.getType());
                        contact1.setGravity(info.isGravity());
                        contact1.setSortLetters(contact.getSortLetters());

                        // Choosing three contacts where one is already stored updates that one in
                        // place and batches the other two into the single addSelectContact call
                        // below.
                        if (ResourceDb.get().isContactAdded(contact1))
                            ResourceDb.get().updateSelectContact(contact1);
                        else
                            mSaveList.add(contact1);
                    }
                }
                ResourceDb.get().addSelectContact(mSaveList);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Records that the call-screen feature has been set up, then returns
                        // result code 888 to the caller and closes.
                        if(!AppPreferences.getSetCallScreen())
                            AppPreferences.setSetCallScreen(true);
                        setResult(888);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is missing, info stays null, and saveData then stores nothing.
        if(getIntent() != null)
            info = (HomeInfo) getIntent().getSerializableExtra(LIST);

    }

    /**
     * Receives the contact cursor, builds mList from it, and then hands the merged list to the
     * adapter.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {
        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            super.onQueryComplete(token, cookie, c);
            // An empty cursor is only closed, so mList and the adapter stay empty.
            if (c != null && c.getCount() > 0) {
                int numberIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int sortKeyIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
                while (c.moveToNext()) {
                    //Read the phone number
                    String number = c.getString(numberIndex);
                    // Spaces are stripped from the number. A row whose number is null, or becomes
                    // empty after stripping (for example "  "), is skipped.
                    if(number!=null){
                        try{
                            number = number.replace(" ", "");
                        } catch(Exception e) {
                            e.printStackTrace();
                            number = "";
                        }
                    }
                    if(number == null || "".equals(number) || TextUtils.isEmpty(number)) {
                        continue;
                    }

                    //读取联系人id
                    int id = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    //Read the contact name.
                    String name = c.getString(nameIndex);

                    //读取联系人sort_key做排序
                    String sort_key = c.getString(sortKeyIndex);

                    //读取联系人的photo_id,通过这个id才能加载联系人头像
                    String photoId = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                    ContactBean contactBean = new ContactBean();

                    //存储联系人id
                    contactBean.setId(id);

                    contactBean.setSortKey(sort_key);

                    contactBean.setNumber(number);

                    // The section letter comes from the sort key first and falls back to the
                    // display name only when Utils returns null for the key.
                    String sortLetter = Utils.getSortLetterBySortKey(sort_key);

                    if (sortLetter == null) {
                        sortLetter = Utils.getSortLetter(name);
                    }
                    contactBean.setSortLetters(sortLetter);

                    contactBean.setSortToken(Utils.parseSortKey(sort_key));

                    // The photo id is kept only when it is present and non-empty.
                    if (photoId != null && !photoId.equals(""))
                        contactBean.setHead(photoId);

                    if(name != null)
                        contactBean.setName(name);
                    PersonaliseContact contact = new PersonaliseContact();
                    contact.setSortLetters(contactBean.getSortLetters());
                    contact.setName(contactBean.getName());
                    // trim also drops any leading or trailing control characters that remain after
                    // the space removal above.
                    contact.setNumber(contactBean.getNumber().trim());
                    contact.setId(contactBean.getId());
                    mList.add(contact);

                }
                // The cursor is closed before the lookup thread starts, because every needed value
                // has already been copied into mList.
                if(!c.isClosed())
                    c.close();
                // Database lookups run off the UI thread, one per contact and keyed by number. A
                // stored record replaces the freshly read contact so its saved theme data appears,
                // and the query order is preserved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mList != null && mList.size() > 0) {
                            final List<PersonaliseContact> contactList = new ArrayList<PersonaliseContact>();
                            for(int i = 0 ; i < mList.size() ; i ++){
                                PersonaliseContact persionContact = ResourceDb.get().getContactById(mList.get(i).getNumber());
                                if(persionContact != null) {
                                    contactList.add(persionContact);
                                }else {
                                    contactList.add(mList.get(i));
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (contactList != null && contactList.size() > 0) {
                                        // The merged list is handed to the adapter on the UI
                                        // thread and the whole list is redrawn.
                                        mAdapter.addDataList(contactList, true);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }
                }).start();

            } else if (c != null) {
                c.close();
            }

        }
    }
}
