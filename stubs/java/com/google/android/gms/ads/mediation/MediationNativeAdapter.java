// Stand-in for Google's AdMob mediation native adapter type, used only as a network-extras key.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
