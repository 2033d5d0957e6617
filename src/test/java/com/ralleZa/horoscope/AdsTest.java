/*
 * Launches rootvc against the stub server and checks its ads. The cases cover the banner's removal
 * and reload around a trip to the background, the interstitial's timing rules, the rewarded
 * video's effect, and the job service. Timing is set up by writing the install and last-shown
 * times into the horoscopepref preferences before launch.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.jobdispatcher.JobParameters;
import com.google.android.gms.ads.AdListener;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTest {
    @Test
    public void bannerIsPlacedAndReloadedAfterTheBackground() {
        // Location permission is granted so that resuming also asks for location updates, which
        // are counted below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<rootvc> root = launch();
        ViewGroup banner = (ViewGroup) root.get().findViewById(R.id.banner);
        // The app-wide adView must be the first child of the banner container.
        assertSame(root.get().app.adView, banner.getChildAt(0));
        final int[] loads = {0};
        root.get().app.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loads[0]++;
            }
        });
        // Pausing detaches the adView from its container.
        root.pause();
        assertEquals(0, banner.getChildCount());
        LocationManager lm = (LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Counted before the return from the background, so that the later check sees exactly one
        // new request.
        int requests = shadowOf(lm).getRequestLocationUpdateListeners().size();
        // Runs the full return from the background; the listener set above counts the banner
        // reload.
        root.windowFocusChanged(false).stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads[0]);
        assertEquals(requests + 1, shadowOf(lm).getRequestLocationUpdateListeners().size());
        assertSame(root.get().app.adView, banner.getChildAt(0));
    }

    /** Launches with the install and the last interstitial that long ago; tells whether one showed. */
    boolean interstitialShows(String androidId, long installedDaysAgo, long lastShownSecondsAgo) {
        // ANDROID_ID is set per call because the cases below show that testDevice follows
        // different timing limits.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        long now = System.currentTimeMillis();
        // Times are in milliseconds: days are multiplied by 86400000 and seconds by 1000, so 8
        // days ago is now minus 691200000.
        context.getSharedPreferences("horoscopepref", 0).edit().putLong("installtime", now - installedDaysAgo * 86400000L)
                .putLong("lastgadi", now - lastShownSecondsAgo * 1000).commit();
        ActivityController<rootvc> root = launch();
        // The launch screen must be hidden once setup has ended.
        assertEquals(View.GONE, root.get().findViewById(R.id.llLaunchScreen).getVisibility());
        root.pause().stop().destroy();
        // An interstitial counts as shown when lastgadi was rewritten to a time at or after now.
        return context.getSharedPreferences("horoscopepref", 0).getLong("lastgadi", 0) >= now;
    }

    @Test
    public void interstitialWaitsSevenDaysAndTenMinutes() {
        String device = "0123456789abcdef", testDevice = "7da053ddf9608093";
        // For an ordinary id, the install must be over seven days old and the last show over ten
        // minutes old: 8 days and 11 minutes pass, while 6 days or 5 minutes fail.
        assertTrue(interstitialShows(device, 8, 100000));
        assertFalse(interstitialShows(device, 6, 100000));
        assertFalse(interstitialShows(device, 8, 5 * 60));
        assertTrue(interstitialShows(device, 8, 11 * 60));
        // testDevice shows after only 1 day and 30 seconds, yet not 10 seconds after the last
        // show.
        assertTrue(interstitialShows(testDevice, 1, 30));
        assertFalse(interstitialShows(testDevice, 8, 10));
    }

    @Test
    public void rewardedVideoMovesToTomorrow() {
        rootvc activity = launch().get();
        activity.app.requestGADR(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the rewarded ad load before the reward is triggered.
        assertTrue(activity.app.gadr.isLoaded());
        // A reward stores lastgadr as the next local midnight and moves the pager to page 2.
        activity.onRewarded(null);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), activity.app.appnd.getLong("lastgadr", 0));
        assertEquals(2, activity.mPager.getCurrentItem());
    }

    @Test
    public void jobServiceLogsAndReportsNoMoreWork() {
        Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").setPackage(context.getPackageName());
        // Looks up which manifest service answers the job dispatcher's execute action.
        String name = context.getPackageManager().queryIntentServices(execute, 0).get(0).serviceInfo.name;
        assertEquals(MyJobService.class.getName(), name);
        MyJobService service = Robolectric.buildService(MyJobService.class, execute).create().get();
        JobParameters job = new JobParameters() {};
        // Both return false: the job's work is done within the call, and nothing asks to be
        // rescheduled.
        assertFalse(service.onStartJob(job));
        assertFalse(service.onStopJob(job));
        assertEquals("Performing long running task in scheduled job", ShadowLog.getLogsForTag("MyJobService").get(0).msg);
    }
}
