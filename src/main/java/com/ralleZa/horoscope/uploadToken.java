/*
 * Sends a device's push registration to a server as a GET query on a background thread, then
 * reports the result on the UI thread. The five string parameters are token, type, sign id, push
 * time and a flag where "1" turns on the success toast. The server base address depends on the app
 * version, and the response is read fully but not used. On success it marks "upgradedtogcm2" in
 * preferences and closes a settingvc caller; any exception shows the failure toast instead.
 */
package com.ralleZa.horoscope;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class uploadToken extends AsyncTask<String, String, Boolean> {
	private Boolean isShowMsg = false;
	public Context context;
	private String type;
	private String horoid;
	private String utcpushtime;
	ApplicationBanner app;
	SharedPreferences settings;
	@Override
	protected Boolean doInBackground(String... param) {
		try {
			
			// context must be assigned before execute, since it is first used here off the main
			// thread.
			app = (ApplicationBanner)context.getApplicationContext();
			settings = context.getSharedPreferences(MyC2dmReceiver.KEY, Context.MODE_PRIVATE);
			String token = param[0];
			type = param[1];
			horoid = param[2];
			utcpushtime = param[3];
			if (param[4].equals("1")){
				isShowMsg = true;
			}
			String gc2dmurl = "";
			if (app.version().equals(ApplicationBanner.ukpackage)){
			} else if (app.version().equals(ApplicationBanner.twpackage)){
				gc2dmurl = "http://push.example/horoscope/addgcmpush.php?";
			}
			 // The push time, token and previously stored registration key are URL-encoded; type
			 // and horoid are inserted as given.
			 String data=String.format("producttype=cht&send=%s&utcpushtime=%s&horoid=%s&token=%s&oldc2dmtoken=%s", type, URLEncoder.encode(utcpushtime,"utf-8"), horoid, URLEncoder.encode(token,"utf-8"), URLEncoder.encode(settings.getString(MyC2dmReceiver.REGISTRATION_KEY, ""),"utf-8"));
			URL url1=new URL(gc2dmurl+data);
			URLConnection conn1 = url1.openConnection();
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			// The whole response is drained, so the request has completed before success is
			// reported.
			while ((line = rd.readLine()) != null ) {
				sb.append(line);
			}
			rd.close();
			return true;
		} catch (Exception e) {
			// Any failure, including an unknown version leaving the base address empty, ends here
			// and returns false.
			Log.wtf("uploadToken",e.getLocalizedMessage());
			return false;
		}
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if (result==true){
			if (isShowMsg){
				Toast.makeText(context,app.ndlocalize.getString("uploadtoken_ok"),Toast.LENGTH_SHORT).show();
			}
			// Closing here lets the settings screen stay open until the upload has actually
			// succeeded.
			if (context instanceof settingvc){
				((settingvc)context).btnclose_click(null);
			} 
			SharedPreferences.Editor e;
        	e = settings.edit();
        	e.putString("upgradedtogcm2","1");
        	e.commit();
        	
		} else {
			Toast.makeText(context,app.ndlocalize.getString("uploadtoken_ng"),Toast.LENGTH_SHORT).show();
		}
	}
}
