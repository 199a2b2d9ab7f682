package com.velteren.callerscreen.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.TypeFaceUtil;

/**
 * Small see-through hint shown over the notification access settings page (PermissionUtil.showTips):
 * it names the app and the switch to turn on. Any tap closes it.
 */
public class TipActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tip);
        TextView tvTip = findViewById(R.id.tv_tip);
        TextView tvAppName = findViewById(R.id.tv_app_name);
        tvTip.setTypeface(TypeFaceUtil.getRobotoRegular());
        tvAppName.setTypeface(TypeFaceUtil.getMedium());
        tvTip.setText(getTipText());
        tvAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        ImageView ivIcon = findViewById(R.id.iv_app_icon);
        ivIcon.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        findViewById(R.id.fl_tip_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    protected String getTipText() {
        return "Find this app in the list and turn on notification access";
    }
}
