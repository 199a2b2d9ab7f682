package com.velteren.callerscreen.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.TypeFaceUtil;

/**
 * One-page introduction to the video caller ID, opened by VideoCallerActivity with request
 * code 999. Only the continue button returns 888 and turns the introduction off for later;
 * leaving any other way returns RESULT_CANCELED, so it is shown again next time.
 */
public class IntroducingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_introducing);
        ImageView ivBlack = findViewById(R.id.iv_black);
        TextView tvTitle = findViewById(R.id.tv_introducing_title);
        TextView tvContent = findViewById(R.id.tv_introducing_content);
        TextView tvContinue = findViewById(R.id.tv_continue);

        Typeface regular = TypeFaceUtil.getRobotoRegular();
        tvTitle.setTypeface(TypeFaceUtil.getMedium());
        tvContent.setTypeface(regular);
        tvContinue.setTypeface(regular);

        ivBlack.setOnClickListener(this);
        tvContinue.setOnClickListener(this);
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
        if (v.getId() == R.id.tv_continue) {
            AppPreferences.setShowIntroducing(false);
            setResult(888);
        }
        finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
