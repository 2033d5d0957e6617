package com.branelin.mobileads.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does AdMob's part for the GADAdapter plug-in: asks it for a banner and an interstitial and prints
 * what it reports. Left out of the default test run; README names its command.
 */
@RunWith(RobolectricTestRunner.class)
public class GADAdapterExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GADAdapter adapter = new GADAdapter();
        for (String placement : new String[] {"banner-placement", ""}) {
            AdEvents banner = new AdEvents(), interstitial = new AdEvents();
            adapter.requestBannerAd(activity, banner, placement, AdSize.MEDIUM_RECTANGLE, null, null);
            adapter.requestInterstitialAd(activity, interstitial, placement, null, null);
            shadowOf(Looper.getMainLooper()).idle();
            adapter.showInterstitial();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("placement id \"" + placement + "\": banner " + banner + ", interstitial " + interstitial);
        }
        adapter.onDestroy();
    }
}
