/*
 * Shows two onboarding pages in a swipeable pager with a dot indicator, and opens MainActivity
 * when the user taps continue or skip, logging an analytics event for whichever button was tapped.
 * Two seconds after start the pager moves to the second page on its own. Back closes the guide
 * without opening MainActivity.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.HomeViewPagerAdapter;
import com.velteren.callerscreen.fragment.GuideOneFragment;
import com.velteren.callerscreen.fragment.GuideTwoFragment;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CirclePageIndicator;
import com.velteren.callerscreen.view.GuideViewPager;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private GuideViewPager mVp;
    private CirclePageIndicator mVpIndicator;
    private FrameLayout mFlContinue;
    private TextView mTvContinue;
    private FrameLayout mGuideTipsSkip;
    private TextView mTvGuideSkip;
    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
        try {
            // Arabic locales switch the window to right-to-left layout; any failure here is only
            // printed so the guide still loads.
            if (Utils.isArabic(getApplicationContext())) {
                Window window = this.getWindow();
                if (window != null) {
                    window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        mVp = (GuideViewPager) findViewById(R.id.vp);
        // Swiping between pages is enabled.
        mVp.setIsCanScroll(true);
        mVpIndicator = (CirclePageIndicator) findViewById(R.id.vp_indicator);
        mFlContinue = (FrameLayout) findViewById(R.id.fl_continue);
        mTvContinue = (TextView) findViewById(R.id.tv_continue);
        mGuideTipsSkip = (FrameLayout) findViewById(R.id.guide_tips_skip);
        mTvGuideSkip = (TextView) findViewById(R.id.tv_guide_skip);


        HomeViewPagerAdapter adapteres = new HomeViewPagerAdapter(getSupportFragmentManager());
        adapteres.addFragment(new GuideOneFragment(), "");
        adapteres.addFragment(new GuideTwoFragment(), "");

        mVp.setAdapter(adapteres);

        // Indicator sizes are given in dp and scaled by screen density; at density 2.0 the dots
        // get an 8 px radius and 30 px padding.
        float d = getResources().getDisplayMetrics().density;
        mVpIndicator.setRadius(4 * d);
        mVpIndicator.setPageColor(getResources().getColor(R.color.color_unselect));
        mVpIndicator.setFillColor(getResources().getColor(R.color.color_select));
        mVpIndicator.setStrokeColor(getResources().getColor(R.color.color_unselect));
        mVpIndicator.setPaddind(15 * d);
        // The indicator is bound after the adapter is set on the pager.
        mVpIndicator.setViewPager(mVp);
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        mTvContinue.setTypeface(typeface);
        mTvGuideSkip.setTypeface(typeface);

        mFlContinue.setOnClickListener(this);
        mGuideTipsSkip.setOnClickListener(this);

        // Moves to the second page after 2000 ms; if the user is already there, nothing changes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mVp != null) {
                        mVp.setCurrentItem(1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, 2000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Continue and skip take the same path, opening MainActivity and closing the guide;
            // only the logged event name differs.
            case R.id.fl_continue:
                FirebaseUtils.getInstance().logEvent("guide_continue_click");
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.guide_tips_skip:
                FirebaseUtils.getInstance().logEvent("guide_skip_click");
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the guide with a fade and does not open MainActivity.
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

}
