/*
 * Shows the About screen: app version, info text and two links that open the terms and privacy
 * pages in a browser. All text uses the Roboto regular typeface. The back arrow and the hardware
 * back key both close the screen with the same fade transition.
 */
package com.velteren.callerscreen.activity;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private TextView mSettingTermsClick;
    private TextView mSettingPrivacyClick;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about);
        // For Arabic the layout is mirrored right to left, and the back arrow is rotated 180
        // degrees so that it points the other way.
        if(Utils.isArabic(getApplicationContext())){
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        TextView tvTitle = (TextView)findViewById(R.id.tv_title_about);
        TextView tipContent = (TextView)findViewById(R.id.tip);
        TextView appVersion = (TextView)findViewById(R.id.version);
        TextView tvVersionTitle = (TextView) findViewById(R.id.tv_version_title);
        // The version label is filled from Utils.getVersionName and is not set in the layout.
        appVersion.setText(Utils.getVersionName(this));
        ImageView ivBlack = (ImageView) findViewById(R.id.iv_black);
        if(Utils.isArabic(getApplicationContext())){
            ivBlack.setRotation(180f);
        }
        ivBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the fade replaces the default exit animation.
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
            }
        });
        mSettingTermsClick = findViewById(R.id.setting_terms_click);
        mSettingPrivacyClick = findViewById(R.id.setting_privacy_click);
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        tipContent.setTypeface(typeface);
        appVersion.setTypeface(typeface);
        tvVersionTitle.setTypeface(typeface);
        tvTitle.setTypeface(typeface);
        mSettingTermsClick.setTypeface(typeface);
        mSettingPrivacyClick.setTypeface(typeface);
        mSettingTermsClick.setOnClickListener(this);
        mSettingPrivacyClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each link opens the external browser through Utils.jumpBrowser; the activity stays open
        // underneath.
        switch (v.getId()){
            case R.id.setting_privacy_click:
                String link="https://www.flashscreen.example/privacy.html";
                Utils.jumpBrowser(this,link);
                break;
            case R.id.setting_terms_click:
                String term="https://www.flashscreen.example/terms.html";
                Utils.jumpBrowser(this,term);
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and consumed by returning true, so the default back handling never
        // runs and the exit keeps the fade transition.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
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
