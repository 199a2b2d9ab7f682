/*
 * Builds a two-page picker with a video page and a picture page, linked to a tab strip over a
 * custom pager. It passes the launching intent's "videocallerid" flag into the video page before
 * the pages are attached. Tapping the back icon, or pressing any key, leaves the same way: it
 * starts RecordVideoActivity with fade transitions and finishes this screen.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.adapter.HomeViewPagerAdapter;
import com.velteren.callerscreen.adapter.SelectVideoAdapter;
import com.velteren.callerscreen.fragment.PictureFragment;
import com.velteren.callerscreen.fragment.VideoFragment;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.view.CustomViewPager;
import com.velteren.callerscreen.view.LLTabIndicator;

public class SelectVideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvSelectBlack;
    private Typeface typeface;
    private TextView mTvSelectTitle;
    private CustomViewPager mVpCallscreen;
    private SelectVideoAdapter selectVideoAdapter;
    /**
     * Copied from the launching intent in initView and handed on to VideoFragment; it is false
     * when the extra is absent.
     */
    private boolean videocallerid;
    private LLTabIndicator mLtabindicator;

    @Override
    protected void onViewPosted() {
        super.onViewPosted();

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_video);

        typeface = TypeFaceUtil.getRobotoRegular();
        mIvSelectBlack = (ImageView) findViewById(R.id.iv_select_black);
        mTvSelectTitle = (TextView) findViewById(R.id.tv_select_title);
        mTvSelectTitle.setTypeface(typeface);
        mLtabindicator = findViewById(R.id.ltabindicator);

        mVpCallscreen = (CustomViewPager) findViewById(R.id.vp_callscreen);
        mVpCallscreen.setOffscreenPageLimit(2);


        mIvSelectBlack.setOnClickListener(this);
        // The extra is read before the fragments are built, because the value is set directly on
        // the VideoFragment field rather than passed through arguments.
        videocallerid = getIntent().getBooleanExtra("videocallerid", false);

        HomeViewPagerAdapter homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        VideoFragment videoFragment = new VideoFragment();


        // Set before the fragment is added to the adapter, so the value is in place when the pager
        // first creates the page.
        videoFragment.videocallerid = videocallerid;

        PictureFragment pictureFragment = new PictureFragment();

        // Order fixes the page indices: video is page 0 and picture is page 1, each titled from a
        // string resource.
        homeViewPagerAdapter.addFragment(videoFragment, getString(R.string.video));
        homeViewPagerAdapter.addFragment(pictureFragment, getString(R.string.picture));
        mVpCallscreen.setAdapter(homeViewPagerAdapter);
        // The indicator's colours, animation colour and padding are all set before setViewPager
        // binds it, which is the last step of initView.
        mLtabindicator.textUnselectColor = getResources().getColor(R.color.color_99ffffff);
        mLtabindicator.textSelectedColor = getResources().getColor(R.color.white);
        mLtabindicator.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mLtabindicator.mAnimColor=Color.TRANSPARENT;
        // Tab padding is 16 converted by DisplayUtil.dip2px, not a raw pixel count.
        mLtabindicator.tabPadding= DisplayUtil.dip2px(getApplicationContext(),16);

        mLtabindicator.setViewPager(mVpCallscreen);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_select_black:
                // The back icon always returns to RecordVideoActivity instead of relying on the
                // back stack, and finish removes this screen.
                startActivity(new Intent(getApplicationContext(), RecordVideoActivity.class));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
                // The fade is requested a second time after finish, so the closing of this screen
                // also gets a transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            startActivity(new Intent(getApplicationContext(), RecordVideoActivity.class));
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
