/*
 * Loads and shows a rewarded interstitial through a singleton, keeping one ad and its load time in
 * memory rather than in AppPreferences. initRewardAd requests a new ad when consent allows and
 * either no ad is held or the held one is 30 minutes old or more. Both showRewardAd methods attach
 * a full-screen callback, show the ad, forward reward and screen events to a RewardAdShowListener,
 * and drop the ad at once; only the two-argument form then preloads the next one. There is no
 * in-flight flag, so overlapping init calls each send a request.
 */
package com.velteren.callerscreen.ad;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.utils.LogE;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.UserMessagingPlatform;

public class AdMobRewardInterstitialTool {
	private RewardedInterstitialAd mRewardedInterstitialAd;
	/**
	 * Load time in milliseconds, or 0 once the ad is shown; it is kept in this instance only, so
	 * it is lost when the process ends.
	 */
	private long mRewardedInterstitialAdCacheTime;

	private static AdMobRewardInterstitialTool ourInstance = new AdMobRewardInterstitialTool();

	public static AdMobRewardInterstitialTool getInstance() {
		return ourInstance;
	}

	private AdMobRewardInterstitialTool() {
	}

	/**
	 * The listener is called without a null check, so it must not be null. A cache hit or missing
	 * consent returns with no callback, so a caller waiting on this listener must handle that case
	 * too.
	 */
	public void initRewardAd(final LoadedAdListener listener) {
		if (LogE.isLog) {
			LogE.e("admob", "initRewardInterstitialAd_request");
		}

		// 1800000 ms is 30 minutes: an ad loaded 1000000 ms ago is kept, and nothing is requested.
		if (mRewardedInterstitialAd !=null&&System.currentTimeMillis()-mRewardedInterstitialAdCacheTime < 1800000L) {
			if (LogE.isLog) {
				LogE.e("admob", "initRewardInterstitialAd_has_cache");
			}
		} else {
			if (UserMessagingPlatform.getConsentInformation(FlashApplication.getInstance()).canRequestAds()) {
				RewardedInterstitialAd.load(FlashApplication.getInstance(), AdIdUtil.REWARDEDINTERSTITIALID, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						super.onAdFailedToLoad(loadAdError);
						if (LogE.isLog) {
							LogE.e("admob", "onRewardInterstitialAdFailedToLoad");
						}
						listener.onAdFailed();
					}

					@Override
					public void onAdLoaded(@NonNull RewardedInterstitialAd rewardedInterstitialAd1) {
						super.onAdLoaded(rewardedInterstitialAd1);
						if (LogE.isLog) {
							LogE.e("admob", "onRewardInterstitialAdLoaded");
						}
						// The ad and its time are stored before onAdLoaded, so the listener may
						// call showRewardAd right away.
						mRewardedInterstitialAd = rewardedInterstitialAd1;
						mRewardedInterstitialAdCacheTime = System.currentTimeMillis();
						listener.onAdLoaded();
					}
				});
			}
		}
	}


	/**
	 * Shows the held ad only when isSaveRules is true. Otherwise, or when no ad is held, only a
	 * log line is written and the listener hears nothing. This form does not preload a
	 * replacement.
	 */
	public void showRewardAd(boolean isSaveRules, Activity activity, final RewardAdShowListener listener) {

		if (LogE.isLog) {
			LogE.e("admob", "RewardInterstitialAd_show");
		}

		if(isSaveRules){
			if (mRewardedInterstitialAd != null) {
				// The callback is set before show so that the showed, failed and dismissed events
				// reach the listener; click and impression events are not forwarded.
				mRewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdClicked() {
						super.onAdClicked();
					}

					@Override
					public void onAdDismissedFullScreenContent() {
						super.onAdDismissedFullScreenContent();
						listener.onAdDismissedFullScreenContent();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
						super.onAdFailedToShowFullScreenContent(adError);
						listener.onAdFailedToShowFullScreenContent();
					}

					@Override
					public void onAdImpression() {
						super.onAdImpression();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						super.onAdShowedFullScreenContent();
						listener.onAdShowedFullScreenContent();
					}
				});
				mRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
						listener.onUserEarnedReward();
					}
				});

				// The reference is dropped right after show is called while the ad stays on
				// screen, so it cannot be shown twice; the next show needs a new load.
				mRewardedInterstitialAd = null;
				mRewardedInterstitialAdCacheTime = 0L;
			} else {
				if (LogE.isLog) {
					LogE.e("admob", "onRewardInterstitialAdLoaded_NotShow");
				}
			}
		}else{
			if (LogE.isLog) {
				LogE.e("admob", "onRewardInterstitialAdLoaded_NotShow");
			}
		}

	}




	/**
	 * Works like the other overload without the isSaveRules check, but after showing it starts
	 * loading the next ad.
	 */
	public void showRewardAd(Activity activity, final RewardAdShowListener listener) {

		if (LogE.isLog) {
			LogE.e("admob", "RewardInterstitialAd_show");
		}

		if (mRewardedInterstitialAd != null) {
			mRewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
				@Override
				public void onAdClicked() {
					super.onAdClicked();
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					super.onAdDismissedFullScreenContent();
					listener.onAdDismissedFullScreenContent();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
					super.onAdFailedToShowFullScreenContent(adError);
					listener.onAdFailedToShowFullScreenContent();
				}

				@Override
				public void onAdImpression() {
					super.onAdImpression();
				}

				@Override
				public void onAdShowedFullScreenContent() {
					super.onAdShowedFullScreenContent();
					listener.onAdShowedFullScreenContent();
				}
			});
			mRewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
					listener.onUserEarnedReward();
				}
			});

			mRewardedInterstitialAd = null;
			mRewardedInterstitialAdCacheTime = 0L;
			// preload the next rewarded interstitial
			initRewardAd(new LoadedAdListener() {
				@Override
				public void onAdLoaded() {

				}

				@Override
				public void onAdFailed() {

				}
			});
		} else {
			if (LogE.isLog) {
				LogE.e("admob", "onRewardInterstitialAdLoaded_NotShow");
			}
		}
	}





	/**
	 * Results of initRewardAd requests that were actually sent.
	 */
	public interface LoadedAdListener {
		void onAdLoaded();

		void onAdFailed();
	}


	/**
	 * Events of one showing; onUserEarnedReward comes from the reward listener passed to show, and
	 * the rest come from the full-screen callback.
	 */
	public interface RewardAdShowListener {
		void onAdShowedFullScreenContent();

		void onAdFailedToShowFullScreenContent();

		void onAdDismissedFullScreenContent();

		void onUserEarnedReward();
	}


}
