/*
 * Exit-confirmation screen that shows a cached native ad and offers two choices: quit to the
 * launcher or cancel back into the app. The ad comes from AdMobExitTool's shared cache, and either
 * choice clears that cache and its flag and resets the stored exit-ad time to 0. The hardware back
 * key is blocked, so the buttons are the only way out.
 */
package com.velteren.callerscreen.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.ad.AdMobExitTool;
import com.velteren.callerscreen.ad.AdUtil;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class BackAdActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mDetailAdFLayout;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
        // Returns false without calling super, so back never reaches onKeyDown or the default back
        // handling and the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_back_ad);
        mDetailAdFLayout = (FrameLayout) findViewById(R.id.flayout_detail_ad);

        Typeface typeface = TypeFaceUtil.getMedium();
        TextView mainBackQuite = (TextView) findViewById(R.id.main_back_quite);
        TextView mainBackText = (TextView) findViewById(R.id.main_back_text);
        TextView mainBackCancel = (TextView) findViewById(R.id.main_back_cancle);
        mainBackQuite.setOnClickListener(this);
        mainBackCancel.setOnClickListener(this);
        mainBackQuite.setTypeface(typeface);
        mainBackText.setTypeface(typeface);
        mainBackCancel.setTypeface(typeface);

        loadAD();
    }

    /**
     * When no ad is cached, nothing is added and the ad container keeps whatever the layout
     * defines; inflation or population errors are only printed.
     */
    private void loadAD() {
        try {
            NativeAdView nativeAdLayout = (NativeAdView) View.inflate(this, R.layout.back_ad_layout, null);
            NativeAd nativeAd = AdMobExitTool.getInstance().nativeAds;
            if (nativeAd != null) {
                admobApp(nativeAd, nativeAdLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void admobApp(NativeAd nativeAd, NativeAdView adxLayout) {
        try {
            AdUtil.populateUnifiedNativeAdView(nativeAd,adxLayout);
            // Clears the container first so that repeated calls leave at most one ad view in it.
            ViewGroup mDetailAdFLayout = this.mDetailAdFLayout;
            if (mDetailAdFLayout != null) {
                mDetailAdFLayout.removeAllViews();
                this.mDetailAdFLayout.addView(adxLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_back_quite:

                // Quitting finishes this screen and then starts the home launcher in a new task,
                // which sends the whole app to the background without closing other activities.
                finish();
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                // Clearing the cached ad, its flag and the stored time means each cached ad is
                // shown at most once; the cancel branch resets the same three values.
                AdMobExitTool.getInstance().nativeAds=null;
                AdMobExitTool.getInstance().bMainBackAdCache=false ;
                AppPreferences.setMainBackAddTime(0L);

                break;
            case R.id.main_back_cancle:
                AdMobExitTool.getInstance().nativeAds=null;
                AdMobExitTool.getInstance().bMainBackAdCache=false ;
                AppPreferences.setMainBackAddTime(0L);
                finish();
                overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
                break;
        }
    }
}
