/*
 * Robolectric checks of GADAdapter, with AdEvents as the listener. Each case requests ads, idles
 * the main looper so queued callbacks reach the list, then compares the recorded sequence.
 * Together they cover event order, the mapping of banner sizes, empty placement ids, replacing a
 * banner, registering a screen-off receiver on resume and pause, and releasing both ads on
 * destroy.
 */
package com.branelin.mobileads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GADAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final GADAdapter adapter = new GADAdapter();
    private final AdEvents events = new AdEvents();

    /**
     * Runs everything queued on the main looper, so that callbacks posted there are recorded
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when the shadow application holds any receiver matching ACTION_SCREEN_OFF, which is how
     * the adapter's resume and pause state is observed.
     */
    boolean screenReceiverRegistered() {
        return shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @Test
    public void bannerAndInterstitialAreReported() {
        adapter.requestBannerAd(activity, events, "banner", AdSize.LEADERBOARD, null, null);
        adapter.requestInterstitialAd(activity, events, "interstitial", null, null);
        idle();
        // Both ads share one list, so the sized banner entry comes before the interstitial's plain
        // "loaded".
        assertEquals(Arrays.asList("banner loaded 728x90", "loaded"), events);
        adapter.showInterstitial();
        idle();
        // Showing adds "opened" and then "closed", and neither clicked nor left-application
        // entries.
        assertEquals(Arrays.asList("banner loaded 728x90", "loaded", "opened", "closed"), events);
    }

    @Test
    public void bannerSizesFallBackTo320x50() {
        AdSize[] sizes = {AdSize.BANNER, AdSize.MEDIUM_RECTANGLE, new AdSize(468, 60)};
        for (AdSize size : sizes) {
            adapter.requestBannerAd(activity, events, "banner", size, null, null);
            idle();
        }
        // Only BANNER and MEDIUM_RECTANGLE keep their own size; a 468x60 request is reported as
        // 320x50, the same as BANNER.
        assertEquals(Arrays.asList("banner loaded 320x50", "banner loaded 300x250", "banner loaded 320x50"), events);
    }

    @Test
    public void missingIdFailsAndFailedOrDismissedInterstitialIsDropped() {
        adapter.requestBannerAd(activity, events, "", AdSize.BANNER, null, null);
        adapter.requestInterstitialAd(activity, events, "", null, null);
        idle();
        adapter.showInterstitial();
        idle();
        // An empty placement id fails both requests with the invalid-request code, and the later
        // show adds nothing.
        String failed = "failed " + AdRequest.ERROR_CODE_INVALID_REQUEST;
        assertEquals(Arrays.asList(failed, failed), events);
        adapter.requestInterstitialAd(activity, events, "interstitial", null, null);
        idle();
        adapter.showInterstitial();
        idle();
        // Cleared after the first show, so that the second show is judged alone: a shown and
        // dismissed interstitial must not appear again.
        events.clear();
        adapter.showInterstitial();
        idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void newBannerRequestDestroysTheOldBanner() {
        adapter.requestBannerAd(activity, events, "first", AdSize.BANNER, null, null);
        adapter.onResume();
        adapter.requestBannerAd(activity, events, "second", AdSize.LEADERBOARD, null, null);
        // The second request tears down the first banner, including the receiver that onResume
        // registered, before anything has loaded.
        assertFalse(screenReceiverRegistered());
        idle();
        // Only the replacement banner's load is reported.
        assertEquals(Arrays.asList("banner loaded 728x90"), events);
    }

    @Test
    public void resumeAndPauseRegisterTheScreenReceiver() {
        adapter.requestBannerAd(activity, events, "banner", AdSize.BANNER, null, null);
        adapter.onResume();
        // Resuming twice must still leave exactly one receiver, as the size check below confirms.
        adapter.onResume();
        assertTrue(screenReceiverRegistered());
        assertEquals(1, shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        adapter.onPause();
        assertFalse(screenReceiverRegistered());
    }

    @Test
    public void destroyReleasesBothAds() {
        adapter.requestBannerAd(activity, events, "banner", AdSize.BANNER, null, null);
        adapter.requestInterstitialAd(activity, events, "interstitial", null, null);
        adapter.onResume();
        adapter.onDestroy();
        idle();
        // Destroying before idling means that no queued load is ever reported.
        assertTrue(events.isEmpty());
        assertFalse(screenReceiverRegistered());
    }
}
