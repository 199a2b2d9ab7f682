/*
 * Hosts the main screen: a four-page pager with a tab indicator, plus a gift button that shows an
 * interstitial ad. onCreateView inflates the layout once and runs initView, which builds the child
 * pages, binds the indicator and wires the gift click. Later calls reuse the cached view, which
 * onDestroyView detaches from its parent. The gift button becomes visible only after
 * giftInterstitial reports a loaded ad. The shake in giftAnimal runs from that callback and from
 * onResume while the button is visible, and the isStart flag shared by these paths lets only one
 * shake run at a time.
 */
package com.velteren.callerscreen.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.ad.AdMobGiftInterstitialTool;
import com.velteren.callerscreen.adapter.HomeViewPagerAdapter;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;
import com.velteren.callerscreen.view.CustomViewPager;
import com.velteren.callerscreen.view.LTabIndicator;
import com.velteren.callerscreen.viewanimator.AnimationListener;
import com.velteren.callerscreen.viewanimator.ViewAnimator;

public class MainFragment extends Fragment{
    private Context mContext;
    private MainActivity mActivity;
    private CustomViewPager vp_callscreen;
    private View v;
    private Typeface typeface;
    private View gift;
    /**
     * True while a shake animation is running; giftAnimal sets it and the animation's stop
     * callback clears it.
     */
    private boolean isStart = false;
    /**
     * Public so other code can reach the first page; it is assigned in initView and stays null
     * until the view has been created.
     */
    public TrendingFragment trendingFragment;

    /**
     * Ignores the call while isStart is set, so a load callback arriving during the onResume shake
     * does not start a second animation on the same view.
     */
    private void giftAnimal() {
        if (!isStart){
            isStart = true;
            // The offsets swing right, back, left and back three times, in dp. The animation runs
            // 800 ms with one repeat, and its stop callback reopens the guard.
            ViewAnimator.animate(gift).dp().translationX(10,0,-10,0,10,0,-10,0,10,0,-10,0)
                    .repeatCount(1)
                    .duration(800L)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            isStart = false;
                        }
                    })
                    .start();
        }
    }

    private void initView(View v) {
        vp_callscreen = (CustomViewPager) v.findViewById(R.id.vp_callscreen);
        // With a limit of 2, pages up to two positions from the current one stay alive: from page
        // 0, pages 1 and 2 are kept, and page 3 is created once page 1 is selected.
        vp_callscreen.setOffscreenPageLimit(2);
        LTabIndicator mIndicator = (LTabIndicator) v.findViewById(R.id.main_tpi);
        // The order of the addFragment calls fixes each page's position and tab title: trending 0,
        // latest 1, explore 2, gravity 3. Using the child fragment manager ties the pages to this
        // fragment's lifecycle.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getChildFragmentManager());
        trendingFragment = new TrendingFragment();
        LatestFragment latest = new LatestFragment();
        ExploreFragment explore = new ExploreFragment();
        GravityFragment gravity = new GravityFragment();
        adapter.addFragment(trendingFragment, getString(R.string.explore_page));
        adapter.addFragment(latest, getString(R.string.recent_page));
        adapter.addFragment(explore, getString(R.string.popular_page));
        adapter.addFragment(gravity, getString(R.string.gravity_page));
        vp_callscreen.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only logs; position 3 has no case, so selecting the last page logs nothing.
                switch (position){
                    case 0:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "popularFragment");
                        }
                        break;
                    case 1:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "latestFragment");
                        }
                        break;
                    case 2:
                        if (LogE.isLog) {
                            LogE.e("callscreen", "exploreFragment");
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp_callscreen.setAdapter(adapter);

        // Unselected tabs use the 99ffffff color resource at size 16, and the selected tab uses
        // white at size 20. All of these are assigned before setViewPager binds the indicator to
        // the pager.
        mIndicator.textUnselectColor = getResources().getColor(R.color.color_99ffffff);
        mIndicator.textSelectedColor = getResources().getColor(R.color.white);
        mIndicator.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        mIndicator.tabTextSize = 16;//未选中的字体大小
        mIndicator.tabSelectedTextSize = 20;//选中字体的大小
        mIndicator.mAnimColor = 0;
        mIndicator.tabPadding = DisplayUtil.dip2px(mContext, 16);//  两头左右的间隔
        mIndicator.setEnableExpand(false);
        mIndicator.setViewPager(vp_callscreen);

        gift = v.findViewById(R.id.gift);
        // A click hides the button, shows the ad already loaded, then requests the next one; the
        // button reappears only when that new load succeeds.
        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gift.setVisibility(View.GONE);
                showGiftInterstitial();
                giftInterstitial();
                FirebaseUtils.getInstance().logEvent("ad_gift_click");
            }
        });
        typeface = TypeFaceUtil.getRobotoRegular();
    }

    /**
     * Any exception from showing the ad is printed and swallowed, so the click handler still
     * requests the next ad and logs its event.
     */
    private void showGiftInterstitial() {
        try {
            AdMobGiftInterstitialTool.getInstance().showBackInterstitialAd(mActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be MainActivity; any other host makes this cast throw ClassCastException.
        mActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only on the first call; later calls return the same
        // view, so initView and its listeners are not set up again.
        if (v == null) {
            try {
                v = inflater.inflate(R.layout.fragment_main, container, false);
                typeface = TypeFaceUtil.getRobotoRegular();
                initView(v);
                initData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    private void initData() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (v!=null) {
                // Removing the cached view from its old parent lets the next onCreateView return
                // it to a new container without the already-has-a-parent error.
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the shake each time the fragment resumes while the gift button is showing.
        if (gift!=null && gift.getVisibility() == View.VISIBLE){
            giftAnimal();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //当前子Fragment是否可见的回调方法
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void giftInterstitial() {
        // Without a network connection no load is requested, and the gift button keeps its current
        // visibility.
        if (Utils.checkNetworkConnection(mContext)){
            AdMobGiftInterstitialTool.getInstance().initGiftInterstitialAd(new AdMobGiftInterstitialTool.LoadedAdListener() {
                @Override
                public void onAdLoaded() {
                    if (LogE.isLog) {
                        LogE.e("admob", "礼物盒插屏_onAdLoaded");
                    }
                    // The null check covers a call made before initView has assigned gift.
                    if (gift!=null){
                        gift.setVisibility(View.VISIBLE);
                        giftAnimal();
                    }
                }

                // A failed load changes nothing, so after a click the button stays hidden.
                @Override
                public void onAdFailed() {

                }
            });
        }
    }
}
