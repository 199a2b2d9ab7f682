/*
 * Ad unit identifiers for the AdMob placements the app requests; each ad tool class in this
 * package passes one of these constants to its loader, so changing a value changes where that
 * placement's requests go.
 */
package com.velteren.callerscreen.ad;

public class AdIdUtil {
    public static final String EXITINTERSTITIAL = "YOUR_EXIT_INTERSTITIAL_AD_UNIT_ID";

    public static final String APPOPENADID = "YOUR_APP_OPEN_AD_UNIT_ID";
    public static final String EXIT_NATIVE = "YOUR_EXIT_NATIVE_AD_UNIT_ID";
    public static final String BACKINTERSTITIAL="YOUR_BACK_INTERSTITIAL_AD_UNIT_ID";
    public static final String GIFTINTERSTITIAL = "YOUR_GIFT_INTERSTITIAL_AD_UNIT_ID";
    public static final String APPLYINTERSTITIAL="YOUR_APPLY_INTERSTITIAL_AD_UNIT_ID";
    public static final String UNLOCKREWARDED = "YOUR_UNLOCK_REWARDED_AD_UNIT_ID";
    public static final String REWARDEDINTERSTITIALID = "YOUR_REWARDED_INTERSTITIAL_AD_UNIT_ID";
}
