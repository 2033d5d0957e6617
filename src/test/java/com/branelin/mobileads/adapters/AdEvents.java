/*
 * Turns each banner and interstitial listener callback into a string added to this list, so a
 * caller can compare the whole sequence with one assertEquals against a plain list. One instance
 * can serve both ad kinds at once; the banner load is told apart by its size suffix.
 */
package com.branelin.mobileads.adapters;

import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;

/** Records, in order, what a mediation adapter reports to AdMob. */
public class AdEvents extends ArrayList<String> implements CustomEventBannerListener, CustomEventInterstitialListener {
    public void onAdLoaded(View banner) {
        // Reads the size from the banner's layout params, so the view must have them; a 728x90
        // leaderboard yields "banner loaded 728x90".
        add("banner loaded " + banner.getLayoutParams().width + "x" + banner.getLayoutParams().height);
    }

    public void onAdLoaded() {
        add("loaded");
    }

    public void onAdFailedToLoad(int errorCode) {
        add("failed " + errorCode);
    }

    public void onAdOpened() {
        add("opened");
    }

    public void onAdClicked() {
        add("clicked");
    }

    public void onAdClosed() {
        add("closed");
    }

    public void onAdLeftApplication() {
        add("left application");
    }
}
