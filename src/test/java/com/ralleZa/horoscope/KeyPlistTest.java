/*
 * Checks the app's fetch of chtkey.plist. Launch starts plisttask, which downloads the plist,
 * caches it as chtkey.plist in the app's files and stores the time as lastupdate in the mdkey
 * preferences. servePlist writes a replacement plist into a temporary folder laid out as host and
 * path and serves that folder. The cases pin down which plists are cached, when the time is
 * stored, and the one-minute guard against fetching again.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;

public class KeyPlistTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    SharedPreferences updates() {
        return context.getSharedPreferences("mdkey", 0);
    }

    File cache() {
        return context.getFileStreamPath("chtkey.plist");
    }

    static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Polls through AppTest.waitFor, running the main looper between checks, until the task
        // reports FINISHED.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Serves a plist of the given keys, each with a string value. */
    void servePlist(String... keys) throws Exception {
        StringBuilder dict = new StringBuilder("<plist version=\"1.0\"><dict>");
        // Every key gets the same value v; only the key names and their count matter.
        for (String key : keys) dict.append("<key>").append(key).append("</key><string>v</string>");
        // The folder path mirrors the host and path that the app requests.
        File dir = new File(folder.getRoot(), "horoscope-app.example/horoscope");
        dir.mkdirs();
        Files.write(new File(dir, "chtkey.plist").toPath(), (dict + "</dict></plist>").getBytes());
        // Restarts the server on the temporary folder in place of the default one.
        serve(folder.getRoot());
    }

    @Test
    public void keysAreFetchedCachedAndReadBack() throws Exception {
        rootvc activity = launch().get();
        finish(activity.app.plisttask);
        assertTrue(cache().isFile());
        assertTrue(updates().getLong("lastupdate", 0) > 0);
        // Dropping mdkey makes loadKeyPlist read the cached file back.
        activity.app.mdkey = null;
        activity.app.loadKeyPlist();
        // The default plist holds six keys, apphost among them.
        assertEquals(6, activity.app.mdkey.count());
        assertTrue(activity.app.mdkey.containsKey("apphost"));
    }

    @Test
    public void ukPackageFetchesTheKeysToo() {
        // An anonymous ApplicationBanner bound to the test context that reports ukpackage as its
        // package name.
        ApplicationBanner uk = new ApplicationBanner() {
            { attachBaseContext(context); }
            @Override
            public String getPackageName() { return ukpackage; }
        };
        uk.onCreate();
        // That package gets the same six keys.
        assertEquals(6, uk.getkeyplist().count());
    }

    @Test
    public void smallPlistIsNotCachedAndOneWithoutApphostStoresNoTime() throws Exception {
        // Five keys are too few to be cached, yet the time is still stored because apphost is
        // present.
        servePlist("apphost", "a", "b", "c", "d");
        rootvc activity = launch().get();
        finish(activity.app.plisttask);
        assertFalse(cache().exists());
        assertTrue(updates().getLong("lastupdate", 0) > 0);

        updates().edit().clear().commit();
        // Six keys without apphost are cached, but lastupdate stays 0.
        servePlist("a", "b", "c", "d", "e", "f");
        finish(new plistupdatetask(activity).execute());
        assertTrue(cache().isFile());
        assertEquals(0, updates().getLong("lastupdate", 0));
    }

    @Test
    public void unreachableServerChangesNeitherCacheNorTime() throws Exception {
        rootvc activity = launch().get();
        finish(activity.app.plisttask);
        byte[] cached = Files.readAllBytes(cache().toPath());
        // Two minutes back, so the one-minute guard does not hold back the fetch below.
        long old = System.currentTimeMillis() - 120000;
        updates().edit().putLong("lastupdate", old).commit();
        // With the server down the fetch fails, and it must leave both the cache and the time as
        // they were.
        server.stop();
        finish(new plistupdatetask(activity).execute());
        assertEquals(new String(cached), new String(Files.readAllBytes(cache().toPath())));
        assertEquals(old, updates().getLong("lastupdate", 0));
    }

    @Test
    public void noSecondFetchWithinAMinute() throws Exception {
        ActivityController<rootvc> root = launch();
        plistupdatetask first = root.get().app.plisttask;
        finish(first);
        // Resuming within a minute of the fetch keeps the same task instead of starting another.
        root.pause().resume();
        assertSame(first, root.get().app.plisttask);
        servePlist("apphost", "a", "b", "c", "d", "e");
        // A fetch within the minute leaves the cache unchanged: it still has six keys and no key
        // a.
        finish(new plistupdatetask(root.get()).execute());
        assertEquals(6, root.get().app.plist2bundle("chtkey.plist").count());
        assertFalse(root.get().app.plist2bundle("chtkey.plist").containsKey("a"));
    }
}
