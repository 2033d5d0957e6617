/*
 * Stores the current time under "lastupdate" in the private "mdkey" preferences on a background
 * thread, but only when the application's key plist contains "apphost". The progress and
 * post-execute hooks add no behaviour.
 */
package com.ralleZa.horoscope;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;

public class plistupdatetask extends AsyncTask<Object, Integer, String> {

    private rootvc pvc;
    private ApplicationBanner app;

    public plistupdatetask(rootvc pvc) {
        this.pvc = pvc;
        app = (ApplicationBanner) this.pvc.getApplicationContext();
    }

    @Override
    protected String doInBackground(Object... params) {

        // Record the update time at most once every 60 seconds
        try {
            SharedPreferences reminder = pvc.getSharedPreferences("mdkey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = reminder.edit();

            long lastupdate = reminder.getLong("lastupdate", 0);
            long currenttime = new Date().getTime();
            // lastupdate defaults to 0, so the first run always passes; Math.abs also lets a
            // stored time in the future count once it is more than 60000 ms away.
            if(Math.abs(currenttime - lastupdate) > 60 * 1000) {
                if (app.getkeyplist().containsKey("apphost")) {
                    editor.putLong("lastupdate", currenttime);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the main thread.
                    editor.commit();
                    Log.i("Update Plist", "Update Plist Complete");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
