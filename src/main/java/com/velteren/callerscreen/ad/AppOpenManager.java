/*
 * Loads and shows an app-open ad on the start screen, using the Google Mobile Ads SDK and the UMP
 * consent state. The instance registers for activity callbacks, which keep currentActivity
 * pointing at the last started or resumed activity, and for process lifecycle events. When the app
 * comes to the foreground with StartActivity in front, onStart resets StartActivity.hasEntered and
 * calls fetchAd. fetchAd shows a held ad under four hours old, or loads a new one and shows it if
 * the main screen has not been entered yet. The show paths hide StartActivity's loading indicator
 * once the ad appears and, on dismissal or a failed show, clear appOpenAd and call enterMain.
 */
package com.velteren.callerscreen.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velteren.callerscreen.FlashApplication;
import com.velteren.callerscreen.activity.StartActivity;
import com.velteren.callerscreen.utils.LogE;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private final FlashApplication myApplication;
    /**
     * The held ad; set on each successful load and cleared when a shown ad is dismissed or fails
     * to show.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * Set true when an ad appears on screen and back to false each time StartActivity comes to the
     * foreground.
     */
    public boolean isAdDismissed = false;
    /**
     * Wall-clock milliseconds of the last successful load; the four-hour freshness check measures
     * from it.
     */
    private long loadTime = 0;
    /**
     * True from the moment an ad appears until it is dismissed or fails to show; while it is set,
     * showAdIfAvailable neither shows nor fetches.
     */
    public boolean isShowingAd = false;
    /**
     * Last started or resumed activity, used as the host for show calls and to detect
     * StartActivity.
     */
    private Activity currentActivity;
    /**
     * True only when the latest process start found StartActivity in front.
     */
    public boolean isStartActivity;

    /**
     * Registration happens here, so creating the instance with the application is all that is
     * needed to start receiving both kinds of callbacks.
     */
    public AppOpenManager(FlashApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The age limit is four hours: 3,600,000 ms times 4 = 14,400,000 ms. An ad loaded 3 hours ago
     * (10,800,000 ms) passes; one loaded 5 hours ago (18,000,000 ms) fails.
     */
    private boolean wasLoadTimeLessThanNHoursAgo() {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * 4);
    }

    /**
     * Shows the loading indicator first; it stays up until an ad appears or the main screen is
     * entered. A fresh held ad is shown immediately and the method returns without loading;
     * otherwise a new ad is requested.
     */
    public void fetchAd() {
        try {
            StartActivity.getInstance().showLoadingAd();
            Log.e(LOG_TAG, "isAdAvailable():" + isAdAvailable());
            if (isAdAvailable()) {
                // The callback must be set before show; dismissal or failure clears the ad so it
                // is not shown twice, and both continue to the main screen.
                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.e(LOG_TAG, "onAdDismissedFullScreenContent");
                        appOpenAd = null;
                        isShowingAd = false;
                        StartActivity.getInstance().enterMain();

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.e(LOG_TAG, "onAdFailedToShowFullScreenContent:" + adError.getMessage());
                        isShowingAd = false;
                        appOpenAd = null;
                        StartActivity.getInstance().enterMain();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.e(LOG_TAG, "onAdShowedFullScreenContent");
                        isShowingAd = true;
                        isAdDismissed = true;
                        StartActivity.getInstance().hideLoadingAd();
                    }
                });
                appOpenAd.show(currentActivity);
                return;
            }

            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error.
                    if (!StartActivity.hasEntered) {
                        // enterMain runs only while the main screen has not been entered, so a
                        // load that fails after the user has moved on does not navigate again.
                        StartActivity.getInstance().enterMain();
                    }
                    Log.e(LOG_TAG, "hasEntered:" + StartActivity.hasEntered);
                    Log.e(LOG_TAG, "ColdStarts--onAppOpenAdFailedToLoad:" + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    // Called when an app open ad has loaded.
                    try {
                        Log.e(LOG_TAG, "onAppOpenAdLoaded");
                        // The ad and its time are stored before the hasEntered check, so an ad
                        // that arrives too late to show is kept for a later fetchAd or
                        // showAdIfAvailable within four hours.
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        if (!StartActivity.hasEntered) {
                            if (currentActivity != null) {
                                appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdClicked() {
                                        // Called when a click is recorded for an ad.
                                        super.onAdClicked();
                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        super.onAdDismissedFullScreenContent();
                                        try {
                                            Log.e(LOG_TAG, "ColdStarts--onAdDismissedFullScreenContent");
                                            // Set the reference to null so isAdAvailable() returns false.
                                            isShowingAd = false;
                                            appOpenAd = null;
                                            StartActivity.getInstance().enterMain();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        // Called when ad fails to show.
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        isShowingAd = false;
                                        appOpenAd = null;
                                        Log.e(LOG_TAG, "ColdStarts--onAdFailedToShowFullScreenContent:" + adError.getMessage());
                                        StartActivity.getInstance().enterMain();
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        // Called when ad impression is recorded for an ad.
                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        super.onAdShowedFullScreenContent();
                                        Log.e(LOG_TAG, "ColdStarts--onAdShowedFullScreenContent");
                                        isShowingAd = true;
                                        isAdDismissed = true;
                                        StartActivity.getInstance().hideLoadingAd();
                                    }
                                });
                                appOpenAd.show(currentActivity);
                            } else {
                                // With no recorded activity there is nothing to host the ad, so
                                // the start screen goes straight to the main screen while the
                                // loaded ad stays held.
                                StartActivity.getInstance().enterMain();
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions from setting up or showing the ad are printed and swallowed
                        // here, so they do not escape the load callback.
                        e.printStackTrace();
                    }
                }
            };
            AdRequest request = getAdRequest();

            // The request uses the application context, so loading does not depend on any activity
            // being alive.
            AppOpenAd.load(myApplication, "ca-app-pub-0000000000000000/0000000000", request, loadCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both a held ad and the four-hour age check are required; a held but stale ad counts as
     * unavailable and is replaced by the next successful load.
     */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        Log.e(LOG_TAG, "onCreate");
    }


    /**
     * Runs on the process ON_START event, when the app as a whole comes to the foreground, not on
     * every activity start. If no activity has been recorded yet, nothing is fetched.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
            isStartActivity = false;
            Log.e(LOG_TAG, "onStart");
            if (currentActivity != null) {
                Log.e(LOG_TAG, "onStart_currentActivity:" + currentActivity.getClass().getSimpleName());
                if (currentActivity != null) {
                    Log.e(LOG_TAG, "onStart_currentActivity:" + currentActivity.getClass().getSimpleName());
                    // The match is on the simple class name string, so it follows a rename of
                    // StartActivity only if this literal is changed with it.
                    if ("StartActivity".equals(currentActivity.getClass().getSimpleName())) {
                        // Clearing hasEntered lets the load callback in fetchAd show an ad and
                        // route its outcome through enterMain again on this return to the
                        // foreground.
                        StartActivity.hasEntered = false;
                        isStartActivity = true;
                        isAdDismissed = false;
                        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(myApplication.getApplicationContext());
                        // Without consent to request ads, no ad is fetched and the loading
                        // indicator is not shown.
                        if (!consentInformation.canRequestAds()) {
                            return;
                        }
                        fetchAd();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.e(LOG_TAG, "onResume");

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.e(LOG_TAG, "onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        Log.e(LOG_TAG, "onStop");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.e(LOG_TAG, "onDestroy");
    }

    /**
     * Shows a held, fresh ad only if none is currently showing, the main screen has not been
     * entered, and StartActivity is in front; otherwise the held ad is not shown. If there is no
     * fresh ad and none is showing, fetchAd runs instead.
     */
    public void showAdIfAvailable() {
        try {
            if (!isShowingAd && isAdAvailable()) {
                Log.e(LOG_TAG, "Will show ad.");
                if (LogE.isLog) {
                    LogE.e(LOG_TAG, "hasEntered:" + StartActivity.hasEntered);
                    LogE.e(LOG_TAG, "currentActivity:" + currentActivity.getClass().getSimpleName());
                }
                if (!StartActivity.hasEntered) {
                    // If currentActivity is null here, the exception is caught by the outer catch
                    // and no ad is shown.
                    if ("StartActivity".equals(currentActivity.getClass().getSimpleName())) {
                        FullScreenContentCallback fullScreenContentCallback =
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        try {
                                            Log.e(LOG_TAG, "onAdDismissedFullScreenContent");
                                            appOpenAd = null;
                                            isShowingAd = false;
                                            StartActivity.getInstance().enterMain();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.e(LOG_TAG, "onAdFailedToShowFullScreenContent:" + adError.getMessage());
                                        // As with dismissal, clearing appOpenAd makes
                                        // isAdAvailable() return false afterwards.
                                        appOpenAd = null;
                                        isShowingAd = false;
                                        StartActivity.getInstance().enterMain();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.e(LOG_TAG, "onAdShowedFullScreenContent");
                                        isShowingAd = true;
                                        isAdDismissed = true;
                                        StartActivity.getInstance().hideLoadingAd();
                                    }
                                };

                        Log.e(LOG_TAG, "currentActivity:" + currentActivity);
                        // Outcomes are handled as in fetchAd: the ad is cleared on dismissal or a
                        // failed show, and the main screen is entered.
                        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                        appOpenAd.show(currentActivity);
                    }
                }

            } else if (!isShowingAd) {
                Log.e(LOG_TAG, "Can not show ad.");
                // fetchAd also shows the loading indicator and may display the new ad if the main
                // screen has not been entered by the time it loads.
                fetchAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume update currentActivity, so it follows the activity in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity clears the reference, even one no longer in front, so
        // currentActivity can be null while another activity is visible, until that one is started
        // or resumed again.
        currentActivity = null;
    }
}
