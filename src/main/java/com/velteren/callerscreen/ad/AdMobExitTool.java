/*
 * Loads one native ad for the exit placement and keeps it in the public nativeAds field for other
 * code to render. initMainBackAd reports success at once when a loaded ad is flagged and is under
 * 30 minutes old by the time stored in AppPreferences. Otherwise, if consent allows, it builds an
 * AdLoader with muted video and requests a new ad. Success and failure reach the caller's
 * listener, and opening the ad clears the flag and the stored time so the next call loads again.
 */
package com.velteren.callerscreen.ad;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.jetbrains.annotations.NotNull;

public class AdMobExitTool {

    /**
     * Set when a native ad arrives and cleared on load failure or when the ad is opened; the
     * cached ad is reused only while this is true and the stored time is recent.
     */
    public boolean bMainBackAdCache = false;

    private static final AdMobExitTool ourInstance = new AdMobExitTool();

    public static AdMobExitTool getInstance() {
        return ourInstance;
    }

    private AdMobExitTool() {
    }

    /**
     * The listener is called without a null check, so it must not be null. On a cache hit,
     * onSuccess runs synchronously inside this call; otherwise it runs later from the loader.
     * Without consent no request is made and neither callback runs.
     */
    public void initMainBackAd(final LoadedAdListener listener) {
        try {
            // There is no in-flight flag here, so each call made before the first load finishes
            // sends another request.
            if (bMainBackAdCache && System.currentTimeMillis() - AppPreferences.getMainBackAddTime() < 1800000) {
                if (LogE.isLog) {
                    LogE.e("admob", "HasCache");
                }
                listener.onSuccess();
            } else {
                ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance());
                if (consentInformation.canRequestAds()) {

                    AdLoader.Builder builder = new AdLoader.Builder(FlashApplication.getInstance(), AdIdUtil.EXIT_NATIVE);

                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NotNull NativeAd nativead1) {
                            if (LogE.isLog) {
                                LogE.e("admob","onNativeAdLoaded");
                            }
                            // The flag, the ad and the time are all set before onSuccess, so the
                            // listener can read nativeAds directly.
                            bMainBackAdCache = true;
                            nativeAds=nativead1;
                            AppPreferences.setMainBackAddTime(System.currentTimeMillis());
                            listener.onSuccess();
                        }
                    });

                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

                    builder.withNativeAdOptions(adOptions);

                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);

                            if (LogE.isLog) {
                                LogE.e("admob", "onAdFailedToLoad:" + loadAdError.toString());
                            }

                            // A failed load discards the cache state so the next call requests
                            // again; nativeAds itself keeps its previous value.
                            bMainBackAdCache = false;
                            AppPreferences.setMainBackAddTime(0L);
                            listener.onError();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            if (LogE.isLog) {
                                LogE.e("admob", "onAdLoaded");
                            }

                        }

                        // Opening the ad counts as using it, so the next initMainBackAd call loads
                        // a replacement.
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            bMainBackAdCache = false;
                            AppPreferences.setMainBackAddTime(0L);
                        }
                    }).build();

                    adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(MediationNativeAdapter.class, new Bundle()).build());

                }
            }

        } catch (Exception e) {

            // Exceptions are printed and swallowed, so the listener may not hear about this
            // attempt.
            e.printStackTrace();
        }


    }

    /**
     * The last ad delivered by the loader; null until the first successful load.
     */
    public NativeAd nativeAds;

    public interface LoadedAdListener {
        void onSuccess();
        void onError();
    }

}
