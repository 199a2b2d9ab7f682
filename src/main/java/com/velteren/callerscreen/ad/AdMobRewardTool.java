/*
 * Keeps at most one preloaded rewarded ad in a process-wide singleton, loads it through the Google
 * Mobile Ads SDK when the held ad is missing or older than 30 minutes, and shows it on request.
 * initRewardAd fills mRewardedAd and stamps the load time in AppPreferences. Each showRewardAd
 * overload consumes the held ad, dropping the reference and zeroing the stamp so the next
 * initRewardAd has to load again. Callers learn results only through the two listener interfaces,
 * which relay SDK load and full-screen events.
 */
package com.velteren.callerscreen.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.callerscreen.utils.LogE;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

public class AdMobRewardTool {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * so every caller shares the same held ad.
     */
    private static AdMobRewardTool ourInstance = new AdMobRewardTool();
    /**
     * The preloaded ad; null before the first successful load and after every show. A failed load
     * leaves any earlier ad in place.
     */
    private RewardedAd mRewardedAd;

    public static AdMobRewardTool getInstance() {
        return ourInstance;
    }

    /**
     * Receives the outcome of initRewardAd: onAdLoaded for either a reused or a newly loaded ad,
     * onAdFailed only when the SDK reports a load failure.
     */
    public interface LoadedAdListener {
        void onAdLoaded();

        void onAdFailed();
    }

    /**
     * Reuses the held ad when its stored load time is under 30 minutes old (1000 * 60 * 30 =
     * 1,800,000 ms), otherwise requests a new one. Example: an ad loaded 10 minutes ago gives
     * 600,000 ms, below the limit, so onAdLoaded fires at once with no request; at 31 minutes it
     * gives 1,860,000 ms, and a successful load replaces mRewardedAd.
     */
    public void initRewardAd(LoadedAdListener loadedAdListener) {
        if (LogE.isLog) {
            LogE.e("admob", "initRewardAd_request");
        }
        if (mRewardedAd != null &&
                (System.currentTimeMillis() - AppPreferences.getRewardedAdAdCacheTime()) < 1000 * 60 * 30) {
            if (LogE.isLog) {
                LogE.e("admob", "initRewardAd_has_cache");
            }
            loadedAdListener.onAdLoaded();
        } else {
            // Ad requests are made only when the UMP consent state allows them; otherwise the
            // method returns here before any request.
            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance());
            if (!consentInformation.canRequestAds()) {
                return;
            }
            RewardedAd.load(FlashApplication.getInstance(), "ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (LogE.isLog) {
                                LogE.e("admob", "onRewardedAdFailedToLoad");
                            }
                            loadedAdListener.onAdFailed();
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);
                            if (LogE.isLog) {
                                LogE.e("admob", "onRewardedAdLoaded");
                            }
                            // The ad is stored before the listener is called, so the listener can
                            // show it right away; the stamp is what the 30-minute check above
                            // compares against.
                            mRewardedAd = rewardedAd;
                            AppPreferences.setRewardedAdCacheTime(System.currentTimeMillis());
                            loadedAdListener.onAdLoaded();
                        }
                    });
        }
    }

    /**
     * True when no ad is held, which includes right after a show even if a load had succeeded
     * earlier.
     */
    public boolean isAdFailed() {
        return mRewardedAd == null;
    }

    /**
     * onUserEarnedReward arrives through the SDK reward listener passed to show; the other three
     * come from the FullScreenContentCallback.
     */
    public interface RewardAdShowListener {
        void onAdShowedFullScreenContent();

        void onAdDismissedFullScreenContent();

        void onAdFailedToShowFullScreenContent();

        void onUserEarnedReward();
    }

    /**
     * Same as the two-argument overload except that it shows only when isReward is true; with
     * false, or with no ad held, it only logs and keeps whatever ad is held.
     */
    public void showRewardAd(boolean isReward, Activity activity, RewardAdShowListener rewardAdShowListener) {
        if (LogE.isLog) {
            LogE.e("admob", "rewardedAd_show");
        }
        if (isReward && mRewardedAd != null) {
            // The callback is attached before show so that no event of this show is missed. Click
            // and impression events go only to the SDK base class and are not relayed.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    rewardAdShowListener.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    rewardAdShowListener.onAdFailedToShowFullScreenContent();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    rewardAdShowListener.onAdShowedFullScreenContent();
                }
            });
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewardAdShowListener.onUserEarnedReward();
                }
            });
            // The reference is dropped as soon as show is called, not on dismissal, so isAdFailed
            // turns true immediately; zeroing the stamp makes the age check fail as well, so the
            // next initRewardAd loads afresh.
            mRewardedAd = null;
            AppPreferences.setRewardedAdCacheTime(0);
        } else {
            if (LogE.isLog) {
                LogE.e("admob", "onRewardedAdLoaded_NotShow");
            }
        }

    }

    /**
     * Shows the held ad whenever one exists; with none it only logs. Each call consumes the ad, so
     * a second call without initRewardAd in between shows nothing.
     */
    public void showRewardAd(Activity activity, RewardAdShowListener rewardAdShowListener) {
        if (LogE.isLog) {
            LogE.e("admob", "rewardedAd_show");
        }
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    rewardAdShowListener.onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    rewardAdShowListener.onAdFailedToShowFullScreenContent();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    rewardAdShowListener.onAdShowedFullScreenContent();
                }
            });
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewardAdShowListener.onUserEarnedReward();
                }
            });
            mRewardedAd = null;
            AppPreferences.setRewardedAdCacheTime(0);
        } else {
            if (LogE.isLog) {
                LogE.e("admob", "onRewardedAdLoaded_NotShow");
            }
        }

    }

    private AdMobRewardTool() {
    }
}
