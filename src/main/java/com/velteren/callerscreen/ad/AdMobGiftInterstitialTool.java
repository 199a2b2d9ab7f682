/*
 * Preloads an interstitial for the gift placement and shows it on request, through a singleton.
 * initGiftInterstitialAd returns early while a load runs. It calls onAdLoaded at once when the
 * held ad is under 30 minutes old by the time in AppPreferences, and otherwise requests a new ad
 * if consent allows. showBackInterstitialAd in this class shows the held gift ad if the network is
 * up, then clears it and zeroes the stored time.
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

public class AdMobGiftInterstitialTool {


    /**
     * Holds the ad loaded from AdIdUtil.GIFTINTERSTITIAL; it is null before the first load and
     * after each show.
     */
    private InterstitialAd mBackInterstitialAd;

    private static AdMobGiftInterstitialTool ourInstance = new AdMobGiftInterstitialTool();
    /**
     * Guards against overlapping requests; it is reset in both load callbacks.
     */
    private boolean isloading = false;

    public static AdMobGiftInterstitialTool getInstance() {
        return ourInstance;
    }

    private AdMobGiftInterstitialTool() {
    }

    /**
     * The listener may be null. A call made while a load is in flight, or without consent, gets no
     * callback, but a cache hit calls onAdLoaded synchronously.
     */
    public void initGiftInterstitialAd(LoadedAdListener adListener) {

        if (LogE.isLog) {
            LogE.e("admob", "initGiftInterstitialAd_request");
        }

        if (isloading) {
            return;
        }

        // 1800000 ms is 30 minutes: an ad loaded 300000 ms ago is reused, while one loaded 1860000
        // ms ago triggers a reload.
        if (mBackInterstitialAd != null
                && System.currentTimeMillis() - AppPreferences.getGiftInterstitialAdCacheTime() < 1800000L) {
            if (LogE.isLog) {
                LogE.e("admob", "initGiftInterstitialAd_has_cache");
            }

            if (adListener != null) {
                adListener.onAdLoaded();
            }

        } else {
            if (UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance()).canRequestAds()) {

                isloading = true;


                InterstitialAd.load(FlashApplication.getInstance(), AdIdUtil.GIFTINTERSTITIAL, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (LogE.isLog) {
                            LogE.e("admob", "mGiftInterstitialAd_onAdFailedToLoad");
                        }
                        isloading = false;

                        if (adListener != null) {
                            adListener.onAdFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        if (LogE.isLog) {
                            LogE.e("admob", "mGiftInterstitialAd_onAdLoaded");
                        }

                        isloading = false;
                        // The timestamp is stored with the ad so that the cache check in the next
                        // init call can measure its age.
                        AppPreferences.setGiftInterstitialAdCacheTime(System.currentTimeMillis());
                        mBackInterstitialAd = interstitialAd;
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                });

            }
        }
    }

    public void showBackInterstitialAd(Activity activity) {

        if (Utils.checkNetworkConnection(FlashApplication.getInstance())) {
            if (LogE.isLog) {
                LogE.e("admob", "GiftInterstitialAd_show");
            }
            // Without a held ad, nothing is shown and no load starts.
            if (mBackInterstitialAd != null) {
                mBackInterstitialAd.show(activity);
                mBackInterstitialAd = null;
                AppPreferences.setGiftInterstitialAdCacheTime(0L);
            }

        } else {
            if (LogE.isLog) {
                LogE.e("admob", "无网");
            }
        }

    }

    /**
     * Callback for initGiftInterstitialAd.
     */
    public interface LoadedAdListener {
        void onAdLoaded();

        void onAdFailed();
    }
}
