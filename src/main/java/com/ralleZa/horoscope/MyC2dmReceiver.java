/*
 * Handles the two C2DM broadcast actions. Registration results are logged, and a successful
 * registration id is saved in the "c2dmPref" preferences together with a send flag of "1". A
 * received message is shown as a notification that opens rootvc. fragment1 reads the selected
 * horoscope id from the same preferences file.
 */
package com.ralleZa.horoscope;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyC2dmReceiver  extends BroadcastReceiver {
	   public static String KEY      = "c2dmPref";
	   public static String REGISTRATION_KEY = "c2dmkey";
	   public static String SENDC2DM_KEY = "sendc2dm";
	   
	   
	   private Context context;
	   private ApplicationBanner app;
	   @Override
	   public void onReceive(Context _context, Intent intent) { 
	      context = _context;
	      // The cast requires the application class to be ApplicationBanner; handleMessage reads
	      // its ndlocalize for the notification title.
	      app=(ApplicationBanner) context.getApplicationContext();
	      
	      // Broadcasts with any other action are ignored.
	      if ( intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
	         handleRegistration(context, intent);
	      } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
	    	  handleMessage(context, intent);
	      }
	   }

	   private void handleRegistration(Context context, Intent intent) {
	      String registration = intent.getStringExtra("registration_id"); 
	      // The error extra is checked before unregistered and registration_id, so an intent
	      // carrying an error is only logged even if it also has an id.
	      if (intent.getStringExtra("error") != null) {
	         // Registration failed, should try again later.
	    	  Log.d("c2dm", "registration failed");
	         String error = intent.getStringExtra("error");
	         if("SERVICE_NOT_AVAILABLE".equals(error)){
	            Log.d("c2dm", "SERVICE_NOT_AVAILABLE");
	         }else if("ACCOUNT_MISSING".equals(error)){
	        	 Log.d("c2dm", "ACCOUNT_MISSING");
	         }else if("AUTHENTICATION_FAILED".equals(error)){
	        	 Log.d("c2dm", "AUTHENTICATION_FAILED");
	         }else if("TOO_MANY_REGISTRATIONS".equals(error)){
	        	 Log.d("c2dm", "TOO_MANY_REGISTRATIONS");
	         }else if("INVALID_SENDER".equals(error)){
	        	 Log.d("c2dm", "INVALID_SENDER");
	         }else if("PHONE_REGISTRATION_ERROR".equals(error)){
	        	 Log.d("c2dm", "PHONE_REGISTRATION_ERROR");
	         }
	         
	      } else if (intent.getStringExtra("unregistered") != null) {
	         Log.d("c2dm", "unregistered");
	      } else if(registration != null) {
	    	  Log.d("c2dm",registration);
	         SharedPreferences prefs = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
	         SharedPreferences.Editor editor = prefs.edit();
	         editor.putString(REGISTRATION_KEY, registration);
	         editor.putString(SENDC2DM_KEY, "1");
	         // commit writes synchronously, so the id is stored before onReceive returns.
	         editor.commit();
	      }
	   }
	   @SuppressWarnings("deprecation")
	   private void handleMessage(Context context, Intent intent)
	   {
	       // The "message" extra becomes the notification body, and the app name from ndlocalize
	       // is both ticker and title.
	       String message =intent.getExtras().getString("message"); 
	       
	       NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	       
	       String app_name = this.app.ndlocalize.getString("appName");
	       Intent launchIntent = new Intent(context,rootvc.class);
	       launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	       // Request code 0 and no flags, so every message returns the same PendingIntent for this
	       // launch intent.
	       PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
	       
	       long when = System.currentTimeMillis(); 
	       
	       Bitmap icon=BitmapFactory.decodeResource(this.app.getResources(), R.drawable.ic_launcher);
	       
	       NotificationCompat.Builder mBuilder =
	    		   new NotificationCompat.Builder(this.app);
	       // The notification stays in the shade after the user taps it.
	       mBuilder.setAutoCancel(false);
	       mBuilder.setTicker(app_name);
	       mBuilder.setContentTitle(app_name); 
	       mBuilder.setContentText(message); 
	       mBuilder.setSmallIcon(R.drawable.ic_launcher);
	       mBuilder.setLargeIcon(icon); 
	       mBuilder.setContentIntent(pendingNotificationIntent);
	       mBuilder.setSubText(""); 
	       mBuilder.setWhen(when);  
	       
           // The notification is posted under the fixed tag "horoscope" and id 1, so each new
           // message replaces the previous one instead of adding another.
           Notification notification = mBuilder.build();

	       //deliver news 
	       mNotificationManager.notify("horoscope", 1, notification);

	   }
}
