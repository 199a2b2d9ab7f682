/*
 * Caches one native ad and hands it to screens, loading a new one when none is cached or the
 * cached one is older than an hour. Both public entry points do nothing unless the country check
 * passes and the network is up. A successful load stores its time in preferences and the ad in the
 * instance, then passes it to the caller's callback if one was given. Ad-open events from every
 * load go to one shared listener slot set by setOnAdLoaded.
 */
package com.velteren.callerscreen.ad;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.CountryUtil;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdmMissTool {

    /**
     * Created eagerly, so every caller shares the same cached ad and listener.
     */
    private static AdmMissTool ourInstance = new AdmMissTool();



    /**
     * Replaced on each successful load and never cleared here.
     */
    private NativeAd unNativeAd;

    public interface ShowAdLoaded {
        void showNativeAdLoaded(NativeAd unNativeAd);
    }

    public interface OnAdLoaded {
        void onAdOpened();
    }

    /**
     * Single slot: the last caller of setOnAdLoaded receives opens from any ad this tool loaded.
     */
    private OnAdLoaded onAdLoaded;

    private AdmMissTool() {
    }

    public static AdmMissTool getInstance() {
        return ourInstance;
    }

    public void setOnAdLoaded(OnAdLoaded onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public void getAD(Context context, ShowAdLoaded loaded) {
        if (CountryUtil.isUSA()){
            if (Utils.checkNetworkConnection(context)) {
                // Loads even when loaded is null, which only fills the cache.
                if (unNativeAd == null) {
                    refreshAd(context, loaded);
                } else if (loaded != null) {
                    // Age is measured from the last successful load. For example, 1,800,000 ms
                    // elapsed is not over 3,600,000 (one hour), so the cached ad is delivered;
                    // 4,000,000 ms triggers a reload.
                    if (System.currentTimeMillis() - AppPreferences.getADTime(context) > 3600000) {
                        refreshAd(context, loaded);
                    } else {
                        loaded.showNativeAdLoaded(unNativeAd);
                    }

                }
            }
        }
    }

    public void refreshAd(final Context context, final ShowAdLoaded loaded) {
        // A null context is ignored because the loader and preferences both need one.
        if (context == null) {
            return;
        }
        if (CountryUtil.isUSA()){
            if (Utils.checkNetworkConnection(context)) {
                if (LogE.isLog) {
                    LogE.e("wbb", "refreshAd_miss广告");
                }
                // Video ads start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                AdLoader adLoader = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                                // Saving the time first keeps getAD's one-hour check in step with
                                // the ad cached on the next line.
                                AppPreferences.setADTime(context, System.currentTimeMillis());
                                unNativeAd = nativeAd;
                                if (loaded != null) {
                                    loaded.showNativeAdLoaded(nativeAd);
                                }
                            }
                        })
                        .withNativeAdOptions(adOptions)
                        .withAdListener(new AdListener() {
                            // A failed load leaves the cached ad and timestamp as they were, and
                            // the callback is not called.
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                if (LogE.isLog) {
                                    LogE.e("wbb", "展示onAdOpened");
                                }
                                // Forwarded to whichever listener is registered when the user
                                // opens the ad.
                                if (onAdLoaded != null) {
                                    onAdLoaded.onAdOpened();
                                }
                            }
                        })
                        .build();
                AdRequest adRequest = new AdRequest.Builder().build();
                adLoader.loadAd(adRequest);
            }
        }
    }
}
