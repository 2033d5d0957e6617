/*
 * Checks the PM2.5 line that rootvc shows for the device's location. resumed sets up or resumes
 * rootvc, waits for pm25dbtask to download the station database, and returns the lblpm25 view;
 * later calls reuse the same controller. The cases vary the location, the served folder and the
 * storage state to check the text, the colours and the fallbacks, and one case drives
 * mizurlconnection directly.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.AsyncTask;
import android.widget.TextView;

import stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class Pm25Test extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Resumes rootvc and waits for its download of the station database to end. */
    static TextView resumed(ActivityController<rootvc> root) throws Exception {
        // The first call sets the activity up; later calls pause and resume it, which starts a new
        // download.
        if (root.get().pm25dbtask != null) root.pause().resume(); else root.setup();
        waitFor(() -> root.get().pm25dbtask.getStatus() == AsyncTask.Status.FINISHED);
        // Idles once more so that the line is filled in from whatever the finished task posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (TextView) root.get().findViewById(R.id.lblpm25);
    }

    static int colour(TextView v) {
        // The level's colour is read from the line's background, which must be a ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void lineShowsTheNearestStation() throws Exception {
        // The database must still load when external storage is unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN); // no external storage
        locate(25.0478, 121.5319);
        ActivityController<rootvc> root = Robolectric.buildActivity(rootvc.class, launcherIntent());
        assertEquals(" 臺北市 中山 PM2.5濃度低(等級2) ", resumed(root).getText().toString());
        // No .zip file may remain in the app's internal files.
        for (String name : context.getFilesDir().list()) assertFalse(name.endsWith(".zip"));
        locate(22.6273, 120.3014);
        // After the location moves, a new resume switches the line to the station nearest the new
        // point.
        assertEquals(" 高雄市 前金 PM2.5濃度高(等級8) ", resumed(root).getText().toString());
    }

    @Test
    public void eachLevelHasItsColour() throws Exception {
        locate(25.0478, 121.5319);
        ActivityController<rootvc> root = Robolectric.buildActivity(rootvc.class, launcherIntent());
        TextView line = resumed(root);
        Object[][] stations = {
            {25.01, 121.46, " 新北市 板橋 PM2.5濃度低(等級3) ", 0xff31cf00},
            {24.16, 120.62, " 臺中市 西屯 PM2.5濃度中(等級5) ", 0xffff9a00},
            {22.63, 120.29, " 高雄市 前金 PM2.5濃度高(等級8) ", 0xff990000},
            {23.97, 121.60, " 花蓮縣 花蓮 PM2.5濃度非常高(等級10) ", 0xffce30ff},
            // the station of Yilan has no value, so the nearest one with a value shows
            {24.75, 121.75, " 臺北市 中山 PM2.5濃度低(等級2) ", null},
        };
        for (Object[] s : stations) {
            locate((Double) s[0], (Double) s[1]);
            // refreshpm25 uses the database already downloaded, so no resume is needed for each
            // location.
            root.get().refreshpm25();
            assertEquals(s[2], line.getText().toString());
            // A null colour skips the colour check.
            if (s[3] != null) assertEquals(s[3], colour(line));
        }
    }

    @Test
    public void failedDownloadShowsWhatTheDatabaseHeld() throws Exception {
        locate(25.0478, 121.5319);
        // Deleting pm25.db makes the first resume depend on the download alone.
        new File(context.getExternalFilesDir(null), "pm25.db").delete(); // Robolectric keeps it between tests
        serve(folder.getRoot());
        ActivityController<rootvc> root = Robolectric.buildActivity(rootvc.class, launcherIntent());
        // The empty folder serves no database, so the line stays empty.
        assertEquals("", resumed(root).getText().toString());
        serve(StubServer.ROOT);
        assertEquals(" 臺北市 中山 PM2.5濃度低(等級2) ", resumed(root).getText().toString());
        serve(folder.getRoot());
        // A later failed download, or a stopped server, keeps showing the data from the last
        // database.
        assertEquals(" 臺北市 中山 PM2.5濃度低(等級2) ", resumed(root).getText().toString());
        server.stop();
        assertEquals(" 臺北市 中山 PM2.5濃度低(等級2) ", resumed(root).getText().toString());
    }

    @Test
    public void htmlModeEndsEachLineAndReportsFailures() throws Exception {
        // The file uses CRLF line endings.
        Files.write(folder.newFolder("h.example").toPath().resolve("a.txt"), "one\r\ntwo".getBytes());
        serve(folder.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        final String[] got = new String[1];
        for (String path : new String[] {"a.txt", "missing.txt", "missing.zip"}) {
            mizurlconnection task = new mizurlconnection(activity, "http://h.example/" + path);
            // Only the zip path is switched to FILE mode.
            if (path.endsWith(".zip")) task.conntype = mizurlconnection.connectiontype.FILE;
            task.delegate = new Imizurlconnection() {
                public void mizUrlConnectionDidFinishLoadingHTML(String html) { got[0] += html; }
                public void mizUrlConnectionDidFailWithError(Exception ex) { got[0] += "failed: " + ex.getMessage(); }
                public void mizUrlConnectionDidFinishLoadingFile(File file) {}
            };
            // Reset before each run, so that waitFor sees only this task's callback.
            got[0] = "";
            task.execute();
            waitFor(() -> !got[0].isEmpty());
            // HTML mode ends every line, the last one included, with a newline and drops the
            // carriage returns; a missing file fails with the message Failed in either mode.
            assertEquals(path.equals("a.txt") ? "one\ntwo\n" : "failed: Failed", got[0]);
        }
    }
}
