package com.ralleZa.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric against the stub web server and prints what its main screen
 * shows. Left out of the default test run; README names its command.
 */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        // the device's part: a location in Taipei, and the location permission that the app asks for
        locate(25.0478, 121.5319);
        final rootvc activity = launch().get();
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]))
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        waitFor(() -> activity.pm25dbtask.getStatus() == AsyncTask.Status.FINISHED
                && activity.app.plisttask.getStatus() == AsyncTask.Status.FINISHED);

        StringBuilder screen = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            screen.append(String.format("tab %d %s%s\n", i, activity.mPager.getAdapter().getPageTitle(i),
                    activity.mPager.getCurrentItem() == i ? " (selected)" : ""));
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            screen.append(String.format("page of tab %d: %s\n", ((fragment1) f).index, shadowOf((android.webkit.WebView) f.getView()).getLastLoadedUrl()));
        }
        screen.append("PM2.5 line: [" + ((TextView) activity.findViewById(R.id.lblpm25)).getText() + "]\n");
        screen.append("launch overlay: " + (activity.findViewById(R.id.llLaunchScreen).getVisibility() == View.VISIBLE ? "shown" : "hidden") + "\n");
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) screen.append("menu: " + menu.getItem(i).getTitle() + "\n");
        System.out.print(screen);
    }
}
