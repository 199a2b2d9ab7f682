/*
 * Screen that shows a contact's phone number and name, taken from intent extras, above a four-page
 * image guide with a dot indicator. Every action is reported to Firebase: the close button logs an
 * event and closes the screen, and the try-it button logs an event and opens MainActivity in a new
 * task before finishing. The hardware back key is consumed after logging, so it never closes the
 * screen. initView builds and wires the views, and the intent extras are only read later in
 * onViewPosted.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.ViewpagerAdapter;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.view.CirclePageIndicator;
import com.velteren.callerscreen.view.ViewPagerAllResponse;
import com.velteren.callerscreen.viewanimator.ZoomOutPageTransformer;

import java.util.ArrayList;

public class ContactsAnsweredActivity extends BaseActivity implements View.OnClickListener{
    private RelativeLayout mRoot;
    private ImageView mIvClose;
    private ImageView mIvContactsIcon;
    private TextView mTvName;
    private TextView mTvTips;
    private TextView mTvNumber;
    private ViewPagerAllResponse mViewpager;
    private CirclePageIndicator mVpIndicator;
    private FrameLayout mFlTryIt;
    private TextView mTvTryIt;
    private String name;
    private String phone;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        if(phone!=null){
            mTvNumber.setText(phone);
        }
        if(name!=null){
            mTvName.setText(name);
        }
        if(LogE.isLog) {
            LogE.e("wbb", "initData");
        }
    }
    /**
     * Filled with four drawable ids in initView; the adapter and the offscreen page limit both use
     * this list.
     */
    ArrayList guideImageIds=new ArrayList<Integer>();
    @Override
    protected void initView() {
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contacts_answered);
        Typeface typeface= TypeFaceUtil.getRobotoRegular();
        mIvContactsIcon = (ImageView) findViewById(R.id.iv_contacts_icon);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvNumber = (TextView) findViewById(R.id.tv_number);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mTvTips.setTypeface(typeface);
        mViewpager = (ViewPagerAllResponse) findViewById(R.id.viewpager);
        mFlTryIt = (FrameLayout) findViewById(R.id.fl_try_it);
        mTvTryIt = (TextView) findViewById(R.id.tv_try_it);
        mTvTryIt.setTypeface(typeface);
        mVpIndicator = (CirclePageIndicator) findViewById(R.id.vp_indicator);
        mRoot = (RelativeLayout) findViewById(R.id.root);
        // forward touches on the root to the pager so swipes outside it still page
        mRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewpager.dispatchTouchEvent(event);
            }
        });
        guideImageIds.add(R.drawable.guide_one);
        guideImageIds.add(R.drawable.guide_two);
        guideImageIds.add(R.drawable.guide_three);
        guideImageIds.add(R.drawable.guide_four);
        ViewpagerAdapter adapter =new ViewpagerAdapter(this, mViewpager, guideImageIds);
        mViewpager.setAdapter(adapter);
        // The limit equals the page count (4), so every guide page stays in memory and none is
        // rebuilt while swiping.
        mViewpager.setOffscreenPageLimit(guideImageIds.size());
        mViewpager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewpager.setPageMargin(1);
        // Index 1 opens the pager on the second guide image and not the first.
        mViewpager.setCurrentItem(1);

        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels: at density 3.0 the dot radius is 6 px and
        // the padding passed to setPaddind is 15 px.
        mVpIndicator.setRadius(2 * density);
        mVpIndicator.setPageColor(getResources().getColor(R.color.vp_unselect));
        mVpIndicator.setFillColor(getResources().getColor(R.color.vp_select));
        mVpIndicator.setStrokeColor(getResources().getColor(R.color.vp_unselect));
        mVpIndicator.setPaddind(5 * density);
        // Attached after the adapter and the current item are set, so the indicator starts in step
        // with the pager.
        mVpIndicator.setViewPager(mViewpager);

        mTvName.setTypeface(typeface);
        mTvNumber.setTypeface(typeface);
        mTvTryIt.setTypeface(typeface);

        mIvClose.setOnClickListener(this);
        mFlTryIt.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                FirebaseUtils.getInstance().logEvent("contacts_answered_close");
                finish();
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                break;

            case R.id.fl_try_it:
                FirebaseUtils.getInstance().logEvent("contacts_answered_click");
                // FLAG_ACTIVITY_NEW_TASK starts MainActivity in its own task, and finish then
                // removes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(LogE.isLog) {
            LogE.e("wbb", "onDestroy");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes back after it is logged, so the only ways to leave are the close
        // and try-it buttons.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FirebaseUtils.getInstance().logEvent("contacts_answered_back");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(LogE.isLog) {
            LogE.e("wbb", "onResume");
        }
    }
}
