/*
 * Checks settingvc, opened from rootvc's buttons either for the user's own sign or for browsing
 * another, and how its results reach rootvc's pages and the server. Helpers tap a sign by its view
 * tag, set a time through the time picker, and compare view centres to find where the selection
 * box sits. Some cases change the default time zone, and it is restored after each one.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Taps one of rootvc's buttons (0: my sign, 1: another sign) and opens the screen it starts. */
    static settingvc tap(rootvc activity, int button) {
        ((ViewGroup) activity.findViewById(R.id.buttons)).getChildAt(button).performClick();
        // The activity started for a result is built by hand from its intent, because Robolectric
        // records the start but does not launch it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(settingvc.class, intent).setup().windowFocusChanged(true).get();
    }

    static void tapSign(settingvc setting, String sign) {
        setting.rootview.findViewWithTag(sign).performClick();
        // Advances the main looper by one second, so delayed work after the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the time field and sets the time in the picker that it opens. */
    static void pickTime(settingvc setting, int hour, int minute) {
        setting.txttime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the time and then presses OK, as a user picking a time and confirming it.
        picker.updateTime(hour, minute);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static List<Integer> center(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        // The centre in screen coordinates; a 100x40 view at (10, 20) gives [60, 40].
        return Arrays.asList(p[0] + v.getWidth() / 2, p[1] + v.getHeight() / 2);
    }

    static void assertPages(rootvc activity, String sign) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Each fragment's index 0, 1 or 2 shifts today by index minus 1 days.
            Date date = new Date(System.currentTimeMillis() + (((fragment1) f).index - 1) * 86400000L);
            // The page URL is the date as yyyy-MM-dd, then an underscore and the sign id.
            assertEquals("http://horoscope-app.example/horoscope/cht/" + day.format(date) + "_" + sign + ".html",
                    shadowOf((WebView) f.getView()).getLastLoadedUrl());
        }
    }

    @Test
    public void eachTabLoadsItsDaysPage() {
        prefs().edit().putString("horoid", "4").commit();
        rootvc activity = launch().get();
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertPages(activity, "4");
    }

    @Test
    public void mySignAndPushTimeAreSaved() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        prefs().edit().putString("horoid", "2").commit();
        rootvc activity = launch().get();
        activity.app.appndeditor.putString("gcmtoken", "token1").commit();
        settingvc setting = tap(activity, 0);
        // The box opens centred on the saved sign's view.
        assertEquals(center(setting.rootview.findViewWithTag("2")), center(setting.box));
        tapSign(setting, "7");
        // Forces a new layout, so the box's moved position is measured.
        setting.rootview.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(center(setting.rootview.findViewWithTag("7")), center(setting.box));

        pickTime(setting, 8, 30);
        assertEquals("08:30", setting.txttime.getText().toString());
        // 08:30 in Taipei (UTC+8) is 00:30 UTC, stored under the fixed date 1990/01/01.
        assertEquals("1990/01/01 00:30", prefs().getString("utcpushtime", ""));

        ((ViewGroup) setting.findViewById(R.id.viewSetting)).getChildAt(1).performClick();
        // The second child of viewSetting saves; the screen finishes once the upload succeeds.
        waitFor(setting::isFinishing);
        assertEquals("設定已儲存", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        // The upload goes under the GCM token, carrying the new sign.
        assertEquals("7", server.registrations.get("token1").get("horoid"));
        assertEquals("1990/01/01 00:30", server.registrations.get("token1").get("utcpushtime"));
    }

    @Test
    public void anotherSignIsBrowsed() {
        prefs().edit().putString("horoid", "2").commit();
        ActivityController<rootvc> root = launch();
        settingvc setting = tap(root.get(), 1);
        // rootvc is paused and stopped, as when the settings screen covers it.
        root.pause().stop();
        // Browse mode hides the save area.
        assertEquals(View.GONE, setting.findViewById(R.id.viewSetting).getVisibility());
        assertEquals("選擇要查看的其他星座", setting.lbltitle.getText().toString());
        tapSign(setting, "9");
        // Picking a sign in browse mode finishes the screen at once.
        assertTrue(setting.isFinishing());
        // Hands settingvc's result back to rootvc by hand before rootvc returns.
        shadowOf(root.get()).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);
        root.restart().resume();
        assertPages(root.get(), "9");
        // Browsing leaves the saved sign unchanged.
        assertEquals("2", prefs().getString("horoid", ""));
    }

    @Test
    public void pushTimeIsStoredAsUtcAndShownInLocalTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        prefs().edit().putString("utcpushtime", "1990/01/01 01:15").commit();
        settingvc setting = Robolectric.buildActivity(settingvc.class).setup().get();
        // 01:15 UTC is 20:15 in New York in January (UTC-5).
        assertEquals("20:15", setting.txttime.getText().toString());
        pickTime(setting, 21, 40);
        // 21:40 local is 02:40 UTC the next day, yet it is still stored under the fixed date.
        assertEquals("1990/01/01 02:40", prefs().getString("utcpushtime", ""));
    }

    @Test
    public void failedUploadShowsToastAndStaysOpen() throws Exception {
        server.stop();
        settingvc setting = Robolectric.buildActivity(settingvc.class).setup().get();
        ((ViewGroup) setting.findViewById(R.id.viewSetting)).getChildAt(1).performClick();
        // Waits until any toast appears.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("設定儲存失敗,請稍候再試", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the screen open.
        assertFalse(setting.isFinishing());
    }
}
