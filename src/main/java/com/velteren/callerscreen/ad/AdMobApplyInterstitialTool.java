/*
 * Loads and shows a single interstitial for the apply placement through a process-wide singleton.
 * initApplyInterstitialAd sends a request only when all of these hold: the network is up, no load
 * is in flight, consent allows ads, and there is no held ad younger than 30 minutes by the time
 * stored in AppPreferences. showApplyInterstitialAd shows and drops a held ad, or else starts a
 * load that shows the ad when it arrives. The held ad and the loading flag are shared between the
 * two methods and the load callback.
 */
package com.velteren.callerscreen.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.UserMessagingPlatform;

public class AdMobApplyInterstitialTool {


    /**
     * The ad kept between load and show; it is set back to null once shown, so it is never shown
     * twice.
     */
    private InterstitialAd applyInterstitialAd;

    private static AdMobApplyInterstitialTool ourInstance = new AdMobApplyInterstitialTool();
    /**
     * True while a request is outstanding; repeat calls return early, so only one load runs at a
     * time.
     */
    private boolean isloading = false;

    public static AdMobApplyInterstitialTool getInstance() {
        return ourInstance;
    }

    private AdMobApplyInterstitialTool() {
    }

    /**
     * When showWhenLoaded is true, the ad is shown on the given activity as soon as it loads,
     * which may be well after this call returns.
     */
    public void initApplyInterstitialAd(Activity activity,final boolean showWhenLoaded) {

        if(Utils.checkNetworkConnection(FlashApplication.getInstance())){

            if (LogE.isLog) {
                LogE.e("admob", "applyInterstitialAd_request");
            }

            if(isloading){
                return;
            }
            // 1800000 ms is 30 minutes: an ad loaded at 10 past is reused at 25 past (900000 ms
            // elapsed) but replaced at 45 past.
            if (applyInterstitialAd != null
                    && System.currentTimeMillis() - AppPreferences.getApplyInterstitialAdCacheTime() < 1800000L) {
                if (LogE.isLog) {
                    LogE.e("admob", "applyInterstitialAd_has_cache");
                }
            } else {
                if (UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance()).canRequestAds()) {

                    isloading = true;


                    InterstitialAd.load(FlashApplication.getInstance(), AdIdUtil.APPLYINTERSTITIAL, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            isloading = false;
                            if (LogE.isLog) {
                                LogE.e("admob", "applyInterstitialAd_onAdFailedToLoad");
                            }
                        }

                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            isloading = false;
                            AppPreferences.setApplyInterstitialAdCacheTime(System.currentTimeMillis());
                            if (LogE.isLog) {
                                LogE.e("admob", "applyInterstitialAd_onAdLoaded");
                            }
                            applyInterstitialAd = interstitialAd;
                            if(showWhenLoaded){
                                applyInterstitialAd.show(activity);
                                // Cleared right after showing, so the next call loads a fresh ad.
                                applyInterstitialAd=null;
                            }

                        }
                    });


                }
            }


        } else {
            if (LogE.isLog) {
                LogE.e("admob", "无网");
            }
        }

    }

    public void showApplyInterstitialAd(Activity activity){


        if (applyInterstitialAd != null) {
            applyInterstitialAd.show(activity);
            if (LogE.isLog) {
                LogE.e("admob", "applyInterstitialAd_show");
            }
            applyInterstitialAd=null;
            AppPreferences.setApplyInterstitialAdCacheTime(0L);
        } else {

            // No ad is held, so this loads one with auto-show; if a load is already running, that
            // call returns and nothing is shown.
            initApplyInterstitialAd(activity,true);
        }
    }
}
