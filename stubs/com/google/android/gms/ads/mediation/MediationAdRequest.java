// Stand-in for Google Mobile Ads' mediation (an ad service, not rebuilt here): the request that AdMob
// hands to a custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
