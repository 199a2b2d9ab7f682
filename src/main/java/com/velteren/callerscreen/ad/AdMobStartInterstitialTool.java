/*
 * Keeps one eagerly created singleton that loads and shows an AdMob interstitial through the
 * application context. initStartInterstitialAd builds a new InterstitialAd, starts loading it and
 * passes load success or failure to the caller's LoadedAdListener. showStartInterstitialAd later
 * shows that ad only when a network connection is detected and loading has finished. Calls must
 * come in that order: showing before init does nothing because the ad field is still null, and
 * each init replaces the previous ad object.
 */
package com.velteren.callerscreen.ad;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * admob 开屏广告工具
 */

public class AdMobStartInterstitialTool {

    private static AdMobStartInterstitialTool ourInstance = new AdMobStartInterstitialTool();
    /**
     * Null until initStartInterstitialAd first runs; each later init overwrites it.
     */
    private InterstitialAd satrtInterstitialAd;


    public static AdMobStartInterstitialTool getInstance() {
        return ourInstance;
    }

    private AdMobStartInterstitialTool() {
    }

    /**
     * A null listener is allowed; the load result is then only logged.
     */
    public void initStartInterstitialAd(final LoadedAdListener listener) {
        if (LogE.isLog) {
            LogE.e("wbb", "有网");
        }
        satrtInterstitialAd = new InterstitialAd(FlashApplication.getInstance());
        satrtInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        satrtInterstitialAd.loadAd(new AdRequest.Builder().build());
        satrtInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                if (LogE.isLog) {
                    LogE.e("wbb", "initStartInterstitialAd_onAdFailedToLoad: " + i);
                }
                // The failure code from the SDK is forwarded unchanged to onAdFailed.
                if (listener != null) {
                    listener.onAdFailed(i);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (LogE.isLog) {
                    LogE.e("wbb", "initStartInterstitialAd_onAdLoaded");
                }
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void showStartInterstitialAd() {
        if (Utils.checkNetworkConnection(FlashApplication.getInstance())) {
            if (LogE.isLog) {
                LogE.e("wbb", "展示插屏广告有网");
            }
            // Both checks are needed: the ad may never have been created, or may still be loading
            // or may have failed.
            if (satrtInterstitialAd != null && satrtInterstitialAd.isLoaded()) {
                satrtInterstitialAd.show();
            }
        } else {
            if (LogE.isLog) {
                LogE.e("wbb", "无网");
            }
        }
    }

    public interface LoadedAdListener {
        void onAdFailed(int code);

        void onAdLoaded();
    }
}
