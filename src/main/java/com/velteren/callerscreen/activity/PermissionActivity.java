/*
 * Full-screen guide that asks for phone and contacts permissions, with one settings button. When
 * PermissionUtil.checkSelfPermission passes, tapping the button opens MainActivity and saves the
 * current version name; otherwise it requests the permissions. Each showing and each tap logs an
 * Umeng event split at Android 6 (API 23). onDestroy logs which of contacts, phone and, on API 21
 * and above, notification-listener access are still off, and cancels timerTask if one is set.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.TimerTask;

public class PermissionActivity extends BaseActivity {

    /**
     * Cancelled and cleared in onDestroy when set.
     */
    private TimerTask timerTask;

    @Override
    protected void initView() {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_permission);


        TextView permissionPhoneTitle = findViewById(R.id.permission_phone_title);
        TextView permissionPhoneMassage = findViewById(R.id.permission_phone_massage);
        TextView permissionContactsTitle = findViewById(R.id.permission_contacts_title);
        TextView permissionContactsMassage = findViewById(R.id.permission_contacts_massage);
        TextView permissionNaTitle = findViewById(R.id.permission_na_title);
        TextView permissionNaMassage = findViewById(R.id.permission_na_massage);
        FrameLayout permissionSetting = findViewById(R.id.permission_setting);
        TextView permissionSettingText = findViewById(R.id.permission_setting_text);

        // One Roboto Regular typeface is applied to all seven text views.
        Typeface typeFaceRegular = TypeFaceUtil.getRobotoRegular();
        permissionPhoneTitle.setTypeface(typeFaceRegular);
        permissionPhoneMassage.setTypeface(typeFaceRegular);
        permissionContactsTitle.setTypeface(typeFaceRegular);
        permissionContactsMassage.setTypeface(typeFaceRegular);
        permissionNaTitle.setTypeface(typeFaceRegular);
        permissionNaMassage.setTypeface(typeFaceRegular);
        permissionSettingText.setTypeface(typeFaceRegular);

        permissionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Once the check passes, the guide is done. MainActivity opens with "isUserFirst"
                // set to true, AppPreferences records the current version name, and this screen
                // finishes.
                if (PermissionUtil.checkSelfPermission(PermissionActivity.this)) {

                    Intent intent = new Intent(PermissionActivity.this, MainActivity.class);
                    intent.putExtra("isUserFirst", true);
                    startActivity(intent);
                    AppPreferences.setNewVersion(Utils.getVersionName(PermissionActivity.this));
                    MobclickAgent.onEvent(PermissionActivity.this, "permission_open_all");
                    finish();

                } else {

                    // Requests phone and contacts together; the grant result is not handled in
                    // this class, so the user must tap again for the check above to pass.
                    PermissionUtil.requestPhoneAndContactsPermission(PermissionActivity.this);
                    satrtTimerTask();

                }

                // The click is logged on both branches, with an event name chosen by whether the
                // API level is at least 23.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MobclickAgent.onEvent(PermissionActivity.this, "permission_guide_setting_click_6");
                } else {
                    MobclickAgent.onEvent(PermissionActivity.this, "permission_guide_setting_click_5_6");
                }

            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // Uses the same API 23 split as the click event, so show and click counts can be compared
        // per group.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MobclickAgent.onEvent(this, "permission_guide_show_above_6");
        } else {
            MobclickAgent.onEvent(this, "permission_guide_show_5_6");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Each check logs separately, so one closing can record up to three missing-permission
        // events.
        if (!PermissionUtil.checkSelfPermissionContacts(this)){
            MobclickAgent.onEvent(PermissionActivity.this, "permission_not_open_contacts");
        }
        if (!PermissionUtil.checkSelfPermissionPhone(this)){
            MobclickAgent.onEvent(PermissionActivity.this, "permission_not_open_phone");
        }
        // Notification-listener access is checked only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21){
            if (!PermissionUtil.notificationListenerEnable()){
                MobclickAgent.onEvent(PermissionActivity.this, "permission_not_open_notification_access");
            }
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void satrtTimerTask(){
    }
}
