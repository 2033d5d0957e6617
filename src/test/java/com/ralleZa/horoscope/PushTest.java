/*
 * Checks that the push token, the user's sign and the push time reach the server, whose
 * registrations map records each upload by token. Sign, time, C2DM id and send flag live in the
 * MyC2dmReceiver preferences, and the GCM token in horoscopepref. The cases cover sending at
 * launch, tying the token to an app version, the menu items that turn push on and off, and the
 * C2DM registration and message broadcasts.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PushTest extends AppTest {
    void setSignAndTime() {
        // Sign 3 and a push time of 00:30 UTC, stored under a fixed date.
        prefs().edit().putString("horoid", "3").putString("utcpushtime", "1990/01/01 00:30").commit();
    }

    Map<String, String> registered(String token) throws Exception {
        // Removes the entry, so later checks and isEmpty see only new uploads.
        waitFor(() -> server.registrations.containsKey(token));
        return server.registrations.remove(token);
    }

    /**
     * A fixed wait for background work, used where nothing should arrive and so there is no
     * condition to poll.
     */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenIsStoredAndSentAtStart() throws Exception {
        setSignAndTime();
        ActivityController<rootvc> first = launch();
        rootvc activity = first.get();
        String token = activity.app.appnd.getString("gcmtoken", "");
        // The stored token is tagged with app version 1.
        assertEquals(1, activity.app.appnd.getInt("appVersion", 0));
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        Map<String, String> sent = registered(token);
        assertEquals("3", sent.get("horoid"));
        assertEquals("1", sent.get("send"));
        // The date part of the push time is replaced by today's UTC date; only the time of day is
        // kept.
        assertEquals(day.format(new Date()) + " 00:30", sent.get("utcpushtime"));
        // a later start sends the stored token again while it is not marked uploaded
        first.pause().stop().destroy();
        launch();
        assertEquals("3", registered(token).get("horoid"));
    }

    @Test
    public void tokenOfAnotherAppVersionIsNotUsed() throws Exception {
        setSignAndTime();
        // A stored token tagged with version 0 must be discarded and a new one obtained.
        context.getSharedPreferences("horoscopepref", 0).edit().putString("gcmtoken", "old").putInt("appVersion", 0).commit();
        rootvc activity = launch().get();
        String token = activity.app.appnd.getString("gcmtoken", "");
        assertNotEquals("old", token);
        registered(token);
        // Only the new token is uploaded.
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void nothingIsSentWithoutSignOrPushTime() throws Exception {
        // Three launches in turn: with neither setting, with only the sign, then with only the
        // push time.
        launch().pause().stop().destroy();
        prefs().edit().putString("horoid", "3").commit();
        launch().pause().stop().destroy();
        prefs().edit().remove("horoid").putString("utcpushtime", "1990/01/01 00:30").commit();
        launch();
        settle();
        // None of the three launches uploads anything.
        assertTrue(server.registrations.isEmpty());
    }

    @Test
    public void menuTurnsPushOnAndOff() throws Exception {
        setSignAndTime();
        prefs().edit().putString("c2dmkey", "reg1").commit();
        rootvc activity = launch().get();
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.addpush));
        // Each row pairs the expected send flag with the name of its menu item.
        String[][] items = {{"1", "addpush"}, {"0", "cancelpush"}};
        for (String[] item : items) {
            shadowOf(activity).clickMenuItem(item[1].equals("addpush") ? R.id.addpush : R.id.cancelpush);
            // Menu uploads go under the C2DM registration id, not under the GCM token.
            Map<String, String> sent = registered("reg1");
            assertEquals(item[0], sent.get("send"));
            assertEquals("3", sent.get("horoid"));
            assertEquals("1990/01/01 00:30", sent.get("utcpushtime"));
            // The same flag is also saved as sendc2dm.
            assertEquals(item[0], prefs().getString("sendc2dm", ""));
            // The save toast appears after the upload.
            waitFor(() -> "設定已儲存".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void menuSendsNothingWithoutRegistrationId() throws Exception {
        rootvc activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.addpush);
        settle();
        assertTrue(server.registrations.isEmpty());
        // Without a c2dmkey, the menu neither uploads nor stores sendc2dm.
        assertEquals("", prefs().getString("sendc2dm", ""));
    }

    @Test
    public void c2dmRegistrationIsStoredAndMessageNotified() {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r1", prefs().getString("c2dmkey", ""));
        // A registration id is stored and push is turned on.
        assertEquals("1", prefs().getString("sendc2dm", ""));

        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "今日運勢已送達"));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The notification is posted with the tag horoscope and id 1, and it opens rootvc.
        Notification n = shadowOf(nm).getNotification("horoscope", 1);
        assertEquals("星座運勢每日送", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日運勢已送達", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(rootvc.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void failedOrUnregisteredBroadcastStoresNothing() {
        String[] extras = {"error", "unregistered"};
        // An error or unregistered extra makes the broadcast store nothing, even when an id is
        // present.
        for (String extra : extras) {
            context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                    .putExtra("registration_id", "r1").putExtra(extra, "SERVICE_NOT_AVAILABLE"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", prefs().getString("c2dmkey", ""));
    }
}
