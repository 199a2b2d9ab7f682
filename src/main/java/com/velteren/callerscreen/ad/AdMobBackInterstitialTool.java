/*
 * Preloads an interstitial for the back placement and shows it later on demand, through a
 * singleton. initBackInterstitialAd skips the request while one is in flight, or while a held ad
 * is under 30 minutes old by the time stored in AppPreferences, and it reports load results to an
 * optional listener. showBackInterstitialAd shows the held ad only when a network connection
 * exists. It then drops the ad and zeroes the stored time, so the next init call loads again.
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

public class AdMobBackInterstitialTool {


    private InterstitialAd mBackInterstitialAd;

    private static AdMobBackInterstitialTool ourInstance = new AdMobBackInterstitialTool();
    private boolean isloading = false;

    public static AdMobBackInterstitialTool getInstance() {
        return ourInstance;
    }

    private AdMobBackInterstitialTool() {
    }

    /**
     * The listener may be null, and it hears only about requests actually sent. A call that
     * returns early because of a running load, a fresh cached ad or missing consent gets no
     * callback.
     */
    public void initBackInterstitialAd(LoadedAdListener adListener) {

        if (LogE.isLog) {
            LogE.e("admob", "initBackInterstitialAd_request");
        }

        if (isloading) {
            return;
        }

        // 1800000 ms is 30 minutes; a held ad is reused only while it is younger than that.
        if (mBackInterstitialAd != null
                && System.currentTimeMillis() - AppPreferences.getBackInterstitialAdCacheTime() < 1800000L) {
            if (LogE.isLog) {
                LogE.e("admob", "initBackInterstitialAd_has_cache");
            }

        } else {
            if (UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance()).canRequestAds()) {

                // Set before the asynchronous load and cleared in both callbacks, so a later call
                // cannot start a second request.
                isloading = true;


                InterstitialAd.load(FlashApplication.getInstance(), AdIdUtil.BACKINTERSTITIAL, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        if (LogE.isLog) {
                            LogE.e("admob", "mBackInterstitialAd_onAdFailedToLoad");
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
                            LogE.e("admob", "mBackInterstitialAd_onAdLoaded");
                        }

                        isloading = false;
                        AppPreferences.setBackInterstitialAdCacheTime(System.currentTimeMillis());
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

        try {
            if (Utils.checkNetworkConnection(FlashApplication.getInstance())) {
                if (LogE.isLog) {
                    LogE.e("admob", "mBackInterstitialAd_show");
                }
                // With no held ad this does nothing and starts no load, so callers must have
                // called initBackInterstitialAd earlier.
                if (mBackInterstitialAd != null) {
                    mBackInterstitialAd.show(activity);
                    mBackInterstitialAd = null;
                    AppPreferences.setBackInterstitialAdCacheTime(0L);
                }

            } else {
                if (LogE.isLog) {
                    LogE.e("admob", "无网");
                }
            }
        } catch (Exception e) {

            // Any exception from the network check or from showing is printed and swallowed; if
            // show threw, the held ad is left in place.
            e.printStackTrace();
        }

    }

    /**
     * Callback for initBackInterstitialAd; for each request that is sent, exactly one of these two
     * methods runs.
     */
    public interface LoadedAdListener {
        void onAdLoaded();

        void onAdFailed();
    }
}
