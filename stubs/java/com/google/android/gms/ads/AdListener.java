// Stand-in for Google's AdMob SDK listener of native and legacy interstitial ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /**
     * Legacy form, used by the legacy InterstitialAd.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
