package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.module.user.DeleteAccountManager;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LocalBroadcastActions;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Account screen opened from settings with request code 980. Deleting the account posts the
 * request through DeleteAccountManager; only a confirmed deletion signs the user out and
 * returns 981, which makes SettingActivity hide its account rows.
 */
public class ManageAccountActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlDelete;
    private ProgressBar mPbLoading;
    private Typeface typeface;
    private AlertDialog deleteDialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_manage_account);
        ImageView ivBlack = findViewById(R.id.iv_black);
        TextView tvTitle = findViewById(R.id.tv_title_manage);
        TextView tvDelete = findViewById(R.id.tv_delete_account);
        TextView tvDeleteTip = findViewById(R.id.tv_delete_tip);
        mFlDelete = findViewById(R.id.fl_delete_account);
        mPbLoading = findViewById(R.id.pb_loading);

        typeface = TypeFaceUtil.getRobotoRegular();
        tvTitle.setTypeface(TypeFaceUtil.getMedium());
        tvDelete.setTypeface(typeface);
        tvDeleteTip.setTypeface(typeface);

        ivBlack.setOnClickListener(this);
        mFlDelete.setOnClickListener(this);
    }

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        if (arabicLayout) {
            findViewById(R.id.iv_black).setRotation(180f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_black:
                close();
                break;
            case R.id.fl_delete_account:
                showDeleteDialog();
                break;
        }
    }

    /**
     * Same button roles as the other delete dialogs on this layout: fl_continue cancels,
     * fl_no deletes.
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_manage_account, null);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvContent = view.findViewById(R.id.tv_content);
        FrameLayout flContinue = view.findViewById(R.id.fl_continue);
        TextView tvContinue = view.findViewById(R.id.tv_continue);
        FrameLayout flNo = view.findViewById(R.id.fl_no);
        TextView tvNo = view.findViewById(R.id.tv_no);

        tvTitle.setTypeface(typeface);
        tvContent.setTypeface(typeface);
        tvContinue.setTypeface(typeface);
        tvNo.setTypeface(typeface);

        tvTitle.setText(getResources().getString(R.string.delete_account));
        tvContent.setText(getResources().getString(R.string.delete_account_content));
        tvContinue.setText(getResources().getString(R.string.update_dialog_cancel));
        tvNo.setText(getResources().getString(R.string.delete));

        flContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        flNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteAccount();
            }
        });

        deleteDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialogBackground)
                .setView(view)
                .create();
        deleteDialog.show();
    }

    /**
     * The row stays disabled while the request runs, so only one request is sent at a time.
     */
    private void deleteAccount() {
        mFlDelete.setEnabled(false);
        mPbLoading.setVisibility(View.VISIBLE);
        DeleteAccountManager.deleteAccount(AppPreferences.getCurrentUserId(), new DeleteAccountManager.CallBack() {
            @Override
            public void onSuccess(Boolean result) {
                if (isDestroyed()) {
                    return;
                }
                mPbLoading.setVisibility(View.GONE);
                mFlDelete.setEnabled(true);
                if (result != null && result) {
                    signOut();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_account_ok), Toast.LENGTH_LONG).show();
                    setResult(981);
                    close();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_account_failed), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clears the login the same way SettingActivity's logout does: login flag, Firebase,
     * then a live Facebook session, then tells listeners through LOGOUT.
     */
    private void signOut() {
        try {
            AppPreferences.setLoginStatus(false);
            FirebaseAuth.getInstance().signOut();
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                LoginManager.getInstance().logOut();
            }
            if (LogE.isLog) {
                LogE.e("tony", "account deleted, signed out");
            }
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(LocalBroadcastActions.LOGOUT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void close() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
