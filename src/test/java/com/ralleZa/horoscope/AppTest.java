package com.ralleZa.horoscope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Starts the stub web server as the proxy and gives the device an ANDROID_ID, as the app expects. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    StubServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws IOException {
        server = new StubServer(StubServer.ROOT).useAsProxy();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves another folder in place of the default one. */
    void serve(File root) throws IOException {
        server.stop();
        server = new StubServer(root).useAsProxy();
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences(MyC2dmReceiver.KEY, Context.MODE_PRIVATE);
    }

    /** Gives the device a last known location. */
    void locate(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Starts the app's launcher activity as Android does. */
    ActivityController<rootvc> launch() {
        return Robolectric.buildActivity(rootvc.class, launcherIntent()).setup();
    }

    Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Runs the main looper while background tasks work, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
