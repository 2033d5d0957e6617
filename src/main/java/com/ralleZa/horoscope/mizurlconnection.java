/*
 * Fetches one URL on an AsyncTask background thread and hands the outcome to the delegate on the
 * main thread. doInBackground picks a path by conntype: gethtml reads the body as text, while
 * downloadfile streams it through streamit into a randomly named .zip file. The result lands in
 * the shared tmphtml or tmpfile field, which onPostExecute forwards. The returned string is
 * "Succeed" or empty, and that alone decides between a success callback and the failure callback.
 */
package com.ralleZa.horoscope;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Runs one GET per instance: conntype chooses between reading the body as text or saving it to a
 * file, and results go to delegate.
 */
public class mizurlconnection extends AsyncTask<Object, Integer, String> {

    /**
     * Expected total size in bytes, used as the divisor for progress percentages; when resuming it
     * is the remaining content length plus the bytes already on disk.
     */
    int fileLength;
    File tmpfile;
    String tmphtml;
    String urlstr;
    ApplicationBanner app;
    File fpath;


    public static enum connectiontype {HTML, FILE};
    connectiontype conntype = connectiontype.HTML;

    public int tag;
    Activity pvc;
    /**
     * Must be set before execute(); onPostExecute calls it without a null check.
     */
    Imizurlconnection delegate;

    /**
     * Storage defaults to internal files dir; getExternalFilesDir returns null when external
     * storage is unavailable, so the internal dir is kept in that case.
     */
    public mizurlconnection(Activity pvc, String urlstr){
        this.pvc = pvc;
        this.urlstr = urlstr;
        this.app = (ApplicationBanner) this.pvc.getApplication();
        fpath = ApplicationBanner.getAppContext().getFilesDir();

        File root = this.pvc.getApplicationContext().getExternalFilesDir(null);
        if (root != null)
            fpath = root;

    }


    /**
     * Returns true only after the whole body is written; any exception yields false and may leave
     * a partial file behind.
     */
    private boolean streamit(File outputFile){

        try {

            URL url = new URL(this.urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);

            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            conn.setRequestProperty("Accept", "*/*");

            // Resume a partial download when the file already exists
            if (outputFile.exists()) {
                // For a 4000-byte existing file this sends "bytes=4000-", asking only for the
                // missing tail.
                conn.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
                fileLength = conn.getContentLength();
                // Example: 6000 remaining bytes plus 4000 on disk gives fileLength 10000.
                fileLength = (int) (fileLength + outputFile.length());
            } else {
                fileLength = conn.getContentLength();
            }

            conn.connect();

            // Anything but 206 Partial Content means the server sent the full body, so the old
            // partial file is deleted and fileLength reset; otherwise the full body would be
            // appended after stale bytes.
            if (conn.getResponseCode() != 206) {
                if (outputFile.exists()) {
                    outputFile.delete();
                    fileLength = conn.getContentLength();
                }
            }
            BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
            // Append mode so resumed bytes follow the ones already on disk.
            FileOutputStream outstream = new FileOutputStream(outputFile, true);

            byte data[] = new byte[128 * 1024];
            int count;
            // Starts from the on-disk length (0 after a deletion), so progress includes previously
            // downloaded bytes.
            int total = (int)outputFile.length();
            while ((count = input.read(data)) > 0) {
                total += count;
                Log.i("WriteBuffer", String.format("%d",total));
                outstream.write(data, 0, count);
                // Example: total 5000 of fileLength 10000 publishes 50.
                publishProgress(total * 100 / fileLength);
            }

            conn.disconnect();
            input.close();
            outstream.flush();
            outstream.close();

            return true;
        } catch (Exception e) {
            // onPostExecute reports the failure on the main thread.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the body line by line and rejoins with "\n", so line endings are normalized and a
     * trailing newline is always present; the text is stored in tmphtml for onPostExecute.
     */
    protected boolean gethtml() {
        try {
            URL url = new URL(this.urlstr);
            URLConnection uc = url.openConnection();
            uc.setConnectTimeout(3000);
            uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
            String inputLine;
            StringBuilder html = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                html.append(inputLine);
                html.append("\n");
            }
            in.close();
            this.tmphtml = html.toString();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    protected boolean downloadfile() {
        // The field is set before streaming so onPostExecute can pass the file to the delegate.
        this.tmpfile = new File(fpath, String.format("%s.%s", RandomStringUtils.randomAlphanumeric(8), "zip"));
        if(streamit(this.tmpfile) == true){
            return true;
        }
        return false;
    }

    @Override
    protected String doInBackground(Object... params) {

        try {
            // Any failure or unmatched type falls through to "", which onPostExecute treats as an
            // error.
            if (conntype == connectiontype.FILE){
                if(downloadfile()) {
                    return "Succeed";
                }
            }
            else if (conntype == connectiontype.HTML) {
                if (gethtml()) {
                    return "Succeed";

                }
            }
        }
        catch (Exception e)
        {}
        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(result.length()>0) {
            if (conntype == connectiontype.FILE)
                delegate.mizUrlConnectionDidFinishLoadingFile(this.tmpfile);
            else if (conntype == connectiontype.HTML)
                delegate.mizUrlConnectionDidFinishLoadingHTML(this.tmphtml);
        } else {
            // Only a generic message is passed on; the underlying stack trace was printed in the
            // background.
            Exception e = new Exception("Failed");
            delegate.mizUrlConnectionDidFailWithError(e);
        }

    }

}
