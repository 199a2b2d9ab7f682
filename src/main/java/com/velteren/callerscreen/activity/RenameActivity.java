/*
 * Lets the user edit a name and send it back to the calling screen. onViewPosted fills the input
 * with the "user_name" extra; setting that text also fires the text watcher, which keeps
 * input_name and the length counter current. onResume shows the keyboard once, after a short
 * delay, on the first resume only. The finish button returns input_name under "user_name" with
 * result code 970, and only when that name is non-empty. The back arrow, the back key and the
 * clear button never set a result.
 */
package com.velteren.callerscreen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.view.SearchInputView;

public class RenameActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mIvBlack;
    private TextView mTvPersonal;
    private ImageView mFlFinish;
    private SearchInputView mEditName;
    private ImageView mIvNameCheck;
    private TextView mTvMax;
    private boolean isEnterOnCreate;
    private String input_name;
    private String user_name;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        try {
            // When arabicLayout is set, the back arrow is turned 180 degrees so that it points the
            // other way.
            if (arabicLayout) {
                mIvBlack.setRotation(180);
            }
            if (getIntent() != null) {
                user_name = getIntent().getStringExtra("user_name");
                if (LogE.isLog) {
                    LogE.e("tony", "user_name:" + user_name);
                }
                // Setting the text triggers onTextChanged, so input_name and the counter already
                // reflect the passed name before any typing; the cursor is then moved to the end
                // of the text.
                mEditName.setText(user_name);
                mEditName.setSelection(user_name.length()); //将光标移至文字末尾
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideSoftInputFromWindow() {
        try {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditName.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_rename);

        // Marks the first start, so onResume opens the keyboard only once and not on every return
        // to this screen.
        isEnterOnCreate = true;

        mIvBlack = findViewById(R.id.iv_back);

        mTvPersonal = findViewById(R.id.tv_personal);
        mFlFinish = findViewById(R.id.fl_finish);

        mEditName = findViewById(R.id.edit_name);
        mIvNameCheck = findViewById(R.id.iv_name_check);
        mTvMax = findViewById(R.id.tv_max);

        Typeface mTypeContent = TypeFaceUtil.getRobotoRegular();

        mTvPersonal.setTypeface(mTypeContent);
        mTvMax.setTypeface(mTypeContent);

        mIvBlack.setOnClickListener(this);
        mFlFinish.setOnClickListener(this);
        mIvNameCheck.setOnClickListener(this);


        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (LogE.isLog) {
                    LogE.e("tony", "CharSequence: " + s);
                }
                // Stored on every change, including when the field is cleared, so the finish
                // button always sees the latest text. For example, "Anna" shows 4/20 and an empty
                // field shows 0/20.
                input_name = s.toString();
                if (!"".equals(s.toString())) {
                    mTvMax.setText(s.length() + "/20");
                } else {
                    mTvMax.setText("0/20");
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        } else if (id == R.id.fl_finish) {
            // An empty field, or a field whose text never changed, leaves the screen open and
            // sends nothing, so the caller never receives a blank name.
            if (input_name != null && !"".equals(input_name)) {
                FirebaseUtils.getInstance().logEvent("update_user_name");
                Intent intent = new Intent();
                intent.putExtra("user_name", input_name);
                setResult(970, intent);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

            }

        } else if (id == R.id.iv_name_check) {
            // Clearing the field fires the watcher, which sets input_name to an empty string and
            // the counter to 0/20.
            mEditName.setText("");


        }
    }


    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // 4 is the platform's back key code. It is consumed here so the screen closes with the
        // same fade as the back arrow.
        if (keyCode == 4) {
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isEnterOnCreate) {
            isEnterOnCreate = false;
            // Posted on the input view to run 500 ms later, instead of showing the keyboard
            // directly inside onResume.
            mEditName.postDelayed(new Runnable() {
                public void run() {
                    showSoftInputFromWindow(mEditName);
                }
            }, 500);

        }
    }

    /**
     * 显示键盘
     * mEditText为输入框
     */
    public void showSoftInputFromWindow(SearchInputView mEditText) {
        // Focus is requested before InputMethodManager is asked to show the keyboard for this
        // view; any exception is only printed.
        try {
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
