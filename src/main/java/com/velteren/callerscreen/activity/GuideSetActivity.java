package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.Event;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.TypeFaceUtil;

/**
 * Shown after a missed call while no call screen is set (PhoneSceneService): invites the user to
 * pick a theme. "Set now" opens MainActivity; the close button just closes.
 */
public class GuideSetActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide_set);
        TextView text = findViewById(R.id.tv_guide_text);
        text.setTypeface(TypeFaceUtil.getRobotoRegular());
        text.setText(getGuideText());
        FirebaseUtils.getInstance().logEvent(getEvent(false));
        findViewById(R.id.fl_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.getInstance().logEvent(getEvent(true));
                startActivity(new Intent(GuideSetActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected String getGuideText() {
        return getString(R.string.guide_set_text);
    }

    protected String getEvent(boolean click) {
        return click ? Event.GUIDE_SET_CLICK : Event.GUIDE_SET_SHOW;
    }
}
