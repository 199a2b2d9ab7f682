// Stand-in for Google's AdMob reward item.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
