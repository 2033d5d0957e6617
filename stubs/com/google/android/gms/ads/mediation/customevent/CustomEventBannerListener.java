// Stand-in for Google Mobile Ads' mediation (an ad service, not rebuilt here): what a banner plug-in
// reports to AdMob.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onAdLoaded(View view);
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onAdClicked();
    void onAdClosed();
    void onAdLeftApplication();
}
