/*
 * Hosts the main paged screen, which has a tab strip over a ViewPager, a shared banner slot, a
 * launch overlay tied to a timed interstitial ad, and a label showing the nearest station's PM2.5
 * index from a local database. onCreate finds the views, may start an interstitial request, sets
 * up location once per process, and either fetches a push token or re-uploads a stored one.
 * onResume reattaches the banner, refreshes the PM2.5 label, starts a zip download of the station
 * database and may start a plist update. The download comes back through the mizurlconnection
 * delegate callbacks, which extract the zip beside itself and refresh the label again. Static
 * flags set in onStop, onWindowFocusChanged and onStart track going to the background, while the
 * last interstitial time and the push token live in the application's preferences.
 */
package com.ralleZa.horoscope;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class rootvc extends FragmentActivity implements Imizurlconnection,RewardedVideoAdListener {

    /**
     * Banner container, looked up lazily in onResume; the application's shared adView is moved
     * into it on resume and removed on pause.
     */
    LinearLayout layout;
    /**
     * Set when the settings screen is opened or an interstitial event fires; onResume hides the
     * launch overlay while it is set and then clears it.
     */
    public Boolean isLeftForGADI =false;
    /**
     * Set in onRewarded once a reward is granted.
     */
    public Boolean isLeftForGADR =false;

    uploadToken taskuploadtoken;
    /**
     * Both fields hold the same Application object, cast in onCreate.
     */
    ApplicationBanner app,appState;
    Context context;
    /**
     * Static, so one value is shared by every instance of this class; onWindowFocusChanged reads
     * and clears it.
     */
    public static boolean isBackPressed = false;

    static final String ISTOKENUPLOAD = "istokenupload";

    SharedPreferences settings;

    private RelativeLayout splash;
    private MyAdapter mAdapter;
    public CustomViewPager mPager;
    private FragmentManager fm;
    public InterstitialAd gadi;
    /**
     * Holds the wall-clock start of the interstitial request, then is overwritten with the elapsed
     * milliseconds when the ad loads.
     */
    long gadiloadtime;
    /**
     * Launch overlay, shown in onCreate only when an interstitial is due and hidden again when
     * loading or showing the ad is skipped, fails or ends.
     */
    LinearLayout llls;

    mizurlconnection pm25dbtask;
    private TextView lblpm25;

    //for push
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_REG_ID = "gcmtoken";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleCloudMessaging gcm;
    /**
     * Read only by registerInBackground, as the sender passed to InstanceID.getToken.
     */
    String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Push token, taken from stored preferences or filled in by the Firebase or InstanceID
     * callbacks.
     */
    String regid;
    /**
     * ANDROID_ID read in onCreate; loadGADI and isShowGADI compare it against fixed ids.
     */
    String deviceid;



    static final String TAG = "GCM";

    static public boolean isMenuOpened =false;
    static public boolean isWindowFocused = false;
    /**
     * Set by onStop when the window had no focus; onStart consumes it to refresh location and
     * reload the banner.
     */
    static public boolean isAppWentToBg = false;
    static final int NUM_ITEMS = 10;


    /**
     * Starts a file download of the station database; cancelling the previous task first keeps one
     * download running, and its result arrives in mizUrlConnectionDidFinishLoadingFile or
     * mizUrlConnectionDidFailWithError through the delegate.
     */
    void getpm25db()
    {
        if (pm25dbtask!=null) pm25dbtask.cancel(true);
        pm25dbtask = new mizurlconnection(this,"http://pm25data.example/pm25/pm25db.zip");
        pm25dbtask.delegate = this;
        pm25dbtask.tag =5;
        pm25dbtask.conntype = mizurlconnection.connectiontype.FILE;
        pm25dbtask.execute();
    }


    @Override
    protected void onStart()
    {
        // Runs before super.onStart, so the location and banner refresh happen before the rest of
        // the start sequence.
        applicationWillEnterForeground();
        super.onStart();
    }

    private void applicationWillEnterForeground()
    {
        if (isAppWentToBg)
        {
            app.updateLocation();

            isAppWentToBg =false;

            appState.adView.loadAd(appState.getadreq());
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        applicationdidenterbackground();
    }
    public void applicationdidenterbackground()
    {
        // Only a stop while the window had no focus counts as leaving the app, so a focus loss
        // caused by back is excluded through onWindowFocusChanged.
        if (!isWindowFocused) isAppWentToBg =true;
    }

    @Override
    public void onBackPressed()
    {
        if (!(this instanceof rootvc))
            isBackPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        isWindowFocused = hasFocus;
        // losing focus through the back button does not count as going to the background
        if (isBackPressed && !hasFocus)
        {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Opens settingvc with request code 1, which onActivityResult checks; setting isLeftForGADI
     * makes the next onResume hide the launch overlay.
     */
    public void btnfav_click(View v)
    {
        isLeftForGADI =true;
        Intent intent = new Intent(getApplicationContext(),
                settingvc.class);
        intent.putExtra("isbtnother", false);
        startActivityForResult(intent, 1);
    }

    public void btnother_click(View v)
    {
        isLeftForGADI =true;
        Intent intent = new Intent(getApplicationContext(),
            settingvc.class);
        intent.putExtra("isbtnother", true);
        startActivityForResult(intent, 1);
    }
    /**
     * Detaches the shared banner view so that the next onResume can add it to a container again.
     */
    public void cleanLayout()
    {
        if (layout!=null)
            layout.removeAllViews();
    }

    @Override
    public void onPause()
    {
        cleanLayout();
        super.onPause();
    }
    /**
     * Creates and requests the interstitial when isShowGADI allows it; on every early return the
     * launch overlay is hidden, because no ad will cover it.
     */
    void loadGADI()
    {
        // Returns early only when the application reports it is not ready and the device id
        // matches neither listed id; otherwise the time check below decides.
        if ((!app.isReadyToAD()) && (!deviceid.equals("7da053ddf9608093")) && (!deviceid.equals("5576c4e390b2c3a0")))
        {llls.setVisibility(View.GONE);return;}
        if (!isShowGADI())
        {
            llls.setVisibility(View.GONE);
            return;
        }
        // Create the interstitial.
        gadi = new InterstitialAd(this);
        gadi.setAdUnitId("YOUR_AD_UNIT_ID");
        // Begin loading your interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        gadi.loadAd(adRequest);
        // Start time for measuring load latency; onAdLoaded subtracts it from the current time.
        gadiloadtime =new Date().getTime();
        gadi.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                gadiloadtime =new Date().getTime()-gadiloadtime;
                Log.wtf("gadiloadtime",String.format("%d ms", gadiloadtime));
                // displayInterstitial checks isShowGADI again before showing, so the ad is shown
                // only if it is still due when it finishes loading.
                displayInterstitial();
                isLeftForGADI =true;
            }

            @Override
            public void onAdClosed()
            {
                isLeftForGADI =true;
                llls.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                isLeftForGADI =true;
                llls.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication()
            {
                isLeftForGADI =true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isLeftForGADI) {
            // Coming back from settings or an ad: the launch overlay must not stay visible.
            llls.setVisibility(View.GONE);
        }

        refreshpm25();
        isLeftForGADI =false;
        if (layout==null)
        {
             // The banner container is looked up only once; if the layout lacks it, the banner
             // step is skipped.
             layout = (LinearLayout) findViewById(R.id.banner);
        }
        if (layout!=null)
        {
             // A view can have only one parent, so the container is emptied before the shared
             // adView is added; onPause has already detached it.
             layout.removeAllViews();
             layout.addView(appState.adView);
             layout.invalidate();
        }

        // Each resume downloads the database again; until the download finishes, refreshpm25 above
        // shows the data already on disk.
        getpm25db();
        app.loadKeyPlist();
        SharedPreferences appnd = getSharedPreferences("mdkey",
            MODE_PRIVATE);
        long lastUpdate =appnd.getLong("lastupdate", 0);
        // The absolute difference means a clock set backwards also triggers the plist update once
        // the gap exceeds one minute.
        if (Math.abs(new Date().getTime() - lastUpdate) > 60 * 1000) // one minute
        {
            app.plisttask = new plistupdatetask(this);
            app.plisttask.execute();
            Log.i("Update Plist", "Update Plist");
        }

        getTomorrowTS();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.rootvc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Push settings and the registration token are read from the MyC2dmReceiver preferences,
        // not from app.appnd.
        SharedPreferences settings = getSharedPreferences(MyC2dmReceiver.KEY,MODE_PRIVATE);
        String deviceID =settings.getString(MyC2dmReceiver.REGISTRATION_KEY, "");
        // With no stored token the menu event is consumed and nothing is sent.
        if (deviceID.length()==0) return true;
        String horoid = settings.getString("horoid", "0");
        String utcpushtime = settings.getString("utcpushtime", "1990/01/01 01:00");
        uploadToken taskuploadtoken = new uploadToken();
        taskuploadtoken.context=this;
        SharedPreferences.Editor e =settings.edit();


        if (item.getItemId() ==R.id.addpush){
            // The stored flag matches the second upload argument: "1" to add push, "0" to cancel
            // it.
            e.putString(MyC2dmReceiver.SENDC2DM_KEY,"1");
            e.commit();
              taskuploadtoken.execute(deviceID, "1", horoid, utcpushtime, "1");
            return true;
        }

        if (item.getItemId() ==R.id.cancelpush) {
            e.putString(MyC2dmReceiver.SENDC2DM_KEY,"0");
            e.commit();
            taskuploadtoken.execute(deviceID, "0", horoid, utcpushtime, "1");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // the interstitial is shown at most every ten minutes, every twenty seconds on the test devices
    public Boolean isShowGADI()
    {
        // MIN20s is 20000 ms and MIN10 is 600000 ms; if the last interstitial was 300000 ms ago,
        // the result is false unless the device id is listed, in which case it is true.
        long MIN20s =1000*20;
        long MIN10 =MIN20s*30; // ten minutes
        long lastgadi =app.appnd.getLong("lastgadi", 0);
        long plustime = new Date().getTime() - lastgadi;
        // lastgadi defaults to 0 when never set, so the gap is the whole epoch time and the first
        // check passes.
        if (plustime > MIN10 ||
            ((deviceid.equals("7da053ddf9608093") || deviceid.equals("b204f7a598b74c9e") ) && (plustime>MIN20s)))
        return true; else return false;
    }

    public void displayInterstitial()
    {
        // No interstitial was created, because loadGADI returned early, so only the overlay is
        // hidden.
        if (gadi==null)
        {
            llls.setVisibility(View.GONE);
            return;
        }

        if (isShowGADI())
        {
            if (gadi.isLoaded() )
            {
                // The show time is stored before show() so that later isShowGADI calls count from
                // this display.
                app.appndeditor.putLong("lastgadi",new Date().getTime());
                app.appndeditor.apply();
                gadi.show();
                isLeftForGADI=true;
            }
            else
            {
                llls.setVisibility(View.GONE);
            }
        }
        else llls.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both fields point to the same ApplicationBanner; the banner view, location and
        // preferences used below live there and survive this activity.
        appState = ((ApplicationBanner) getApplication());

        app= ((ApplicationBanner) getApplication());
        deviceid= Settings.Secure.getString(getContentResolver(),
            Settings.Secure.ANDROID_ID);
        setContentView(R.layout.rootvc);
        context = getApplicationContext();
        settings = getSharedPreferences(MyC2dmReceiver.KEY,MODE_PRIVATE);

        splash =(RelativeLayout) findViewById(R.id.splash);
        lblpm25 =(TextView) findViewById(R.id.lblpm25);
        llls =(LinearLayout) findViewById(R.id.llLaunchScreen);
        // The overlay is only shown when an interstitial is due, so a screen that gets no ad never
        // shows it.
        if (isShowGADI())
        llls.setVisibility(View.VISIBLE);
        else llls.setVisibility(View.GONE);

        if (gadi==null)
        loadGADI();
        else
        {
            if ((!gadi.isLoaded()) && (!gadi.isLoading()))
            {
                loadGADI();
            }
        }


        // The banner view is created once on the application and reused by later instances of this
        // activity.
        if (appState.adView==null)
            appState.initAD(this);

        try
        {
            // Location setup runs only while the application has no LocationManager, so it happens
            // once per process once it succeeds.
            if (app.locationManager==null)
            {
                // Below API 23 the manifest permission is enough, and the last passive fix is read
                // directly.
                if (android.os.Build.VERSION.SDK_INT < 23)
                {
                    app.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    app.currentLocation = app.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    app.updateLocation();
                }
                else
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        // Asks for fine location with request code 123; in this branch
                        // locationManager stays null, so the next onCreate checks again.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
                    } catch (Exception ex)
                    {
                        Log.wtf("", ex.getLocalizedMessage());
                    }
                }
                else
                {
                    app.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    app.currentLocation = app.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    app.updateLocation();
                }
            }
        }
        catch (Exception ex) {}

        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(Color.parseColor("#91A438"));

        fm = getSupportFragmentManager();
        mAdapter = new MyAdapter(fm,this);
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.pvc = this;
        mPager.setAdapter(mAdapter);

        // Starts on the second page (index 1) rather than the first.
        mPager.setCurrentItem(1);
        mPager.setPagingEnabled(true);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state) { }
            public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            }
        });

        // Gives the application a reference to this activity.
        appState.rvc = this;


            // Check device for Play Services APK.
            if (checkPlayServices())
            {
                // Empty when no token is stored or when it was stored by another app version, and
                // either case fetches a new one.
                regid = getRegistrationId(context);
                if (regid.isEmpty())
                {
                    // The callback runs asynchronously; a failed task is only logged, and regid
                    // stays empty.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    if (!task.isSuccessful()) {
                                        Log.w(TAG, "getInstanceId failed", task.getException());
                                        return;
                                    }
                                    regid = task.getResult().getToken();
                                    storeRegistrationId(context, regid);
                                    // The flag is cleared before sending, so a token that the
                                    // conditions in sendRegistrationIdToBackend reject is retried
                                    // by the else branch on a later launch.
                                    app.appndeditor.putBoolean(ISTOKENUPLOAD, false);
                                    app.appndeditor.apply();
                                    sendRegistrationIdToBackend();
                                }
                            });
                }
                else // a token is already stored
                {
                    Boolean istokenupload = app.appnd.getBoolean(ISTOKENUPLOAD, false);
                    if (!istokenupload) {

                        String regid = app.appnd.getString(PROPERTY_REG_ID, "");
                        String horoid = settings.getString("horoid", "-1");
                        String utcpushtime = settings.getString("utcpushtime", "");
                        // The upload needs a token, a push time longer than five characters and a
                        // chosen horoid; if any is missing, nothing is sent.
                        if (regid.length() > 0 && utcpushtime.length() > 5 && !horoid.equals("-1")) {

                            DateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy/MM/dd", Locale.getDefault());
                            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                            Date date = new Date();
                            // Keeps the last five characters: a stored value ending in "08:30"
                            // becomes "08:30" and is appended to today's GMT date in yyyy/MM/dd
                            // form.
                            utcpushtime = utcpushtime.substring(Math.max(utcpushtime.length() - 5, 0));
                            String gmt_today_date = dateFormat.format(date) + " " + utcpushtime;
                            uploadToken taskuploadtoken = new uploadToken();
                            taskuploadtoken.context = this;
                            taskuploadtoken.execute(regid, "1", horoid, gmt_today_date, "2");
                        }
                    }
                }
            } else {
                Log.i(TAG, "No valid Google Play Services APK found.");
            }

            SharedPreferences.Editor e =settings.edit();
            // Copies the saved horoid to "selectedhoroid", which falls back to "0" when none is
            // saved.
            e.putString("selectedhoroid",settings.getString("horoid","0"));
            e.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used by both settings buttons.
        if (requestCode == 1 && resultCode == RESULT_OK) {
        showresult();
        }
    }



    public void showresult()
    {
        if (m_ProgressDialog != null) m_ProgressDialog
            .dismiss();


    }

    private ProgressDialog m_ProgressDialog;

    /**
     * Returns midnight, in the default time zone, of the day after now: now plus 24 hours is cut
     * to its date and parsed back, so at 15:30 the result is 00:00 of the following day in
     * milliseconds.
     */
    long getTomorrowTS()
    {
        try
        {
            Date dt = new Date();
            Date tomorrow = new Date(dt.getTime() + (1000 * 60 * 60 * 24)); // +24 hours
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = sdf.format(tomorrow);
            tomorrow = sdf.parse(dateString);
            return tomorrow.getTime();
        }
        catch (Exception ex)
        {
            // A parse failure yields 0.
            return 0;
        }
    }
    public Boolean isOKtoSetCurrentItem(int nextpos)
    {
        try
        {
            if (nextpos == 2)
                return true;
            return true;
        } catch (Exception ex)
        {
            return true;
        }
    }


    /**
     * Builds a query for the single station with the smallest sum of latitude and longitude
     * differences from the current position, using the absolute values of the first two elements
     * from getGPS.
     */
    String pm25sql()
    {
        final double[] gpsValue = app.getGPS();
        double lat =Math.abs(gpsValue[0]);
        double lng =Math.abs(gpsValue[1]);
        // Locale.US forces a dot as the decimal separator, so the SQL stays valid in locales that
        // write commas; position (10.5, 20.25) gives "order by
        // abs(lat-10.500000)+abs(lng-20.250000) limit 1".
        return String.format(Locale.US, "select * from aqx where fpmi>'' order by abs(lat-%f)+abs(lng-%f) limit 1", lat,lng);
    }

    void refreshpm25()
    {
        // Reads the nearest station from the local database and fills the label text and
        // background; any failure blanks the label.
        DataBaseHelper myDbHelper = new DataBaseHelper(this );
        myDbHelper.openDataBase();
        try
        {
            String sql = pm25sql();
            final List queryList =myDbHelper.querybundle(sql);
            // An empty result makes get(0) throw, and a non-numeric fpmi makes parseInt throw; the
            // catch below clears the label in both cases.
            Bundle b1 =(Bundle) queryList.get(0);
            String fpmiString =b1.getString("fpmi");
            String level = "";
            if (fpmiString.equals("")) {
                level = "設備維護";
                lblpm25.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            if (Integer.parseInt(fpmiString) <= 3) {
                level = "低";
                if (Integer.parseInt(fpmiString) == 3)
                    lblpm25.setBackgroundColor(0xff31cf00);
                else
                    lblpm25.setBackgroundColor(Color.TRANSPARENT);
            } else if (Integer.parseInt(fpmiString) <= 6) {
                level = "中";
                lblpm25.setBackgroundColor(0xffff9a00);
            } else if (Integer.parseInt(fpmiString) <= 9) {
                level = "高";
                lblpm25.setBackgroundColor(0xff990000);
            }
            else
                if (Integer.parseInt(fpmiString) >= 10)
                {
                level = "非常高";
                lblpm25.setBackgroundColor(0xffce30ff);
            }

            // The label shows county, site name, the level word and the raw index.
            final String pm25 = String.format(Locale.getDefault()," %s %s PM2.5濃度%s(等級%s) ",b1.getString("county"),b1.getString("sitename"),level,fpmiString);
            lblpm25.setText(pm25);
        }catch (Exception ex)
        {
            ex.printStackTrace();
            lblpm25.setText("");
            lblpm25.setBackgroundColor(Color.TRANSPARENT);
        }
        // Runs after both the successful path and the caught exception.
        myDbHelper.close();
    }
    @Override
    public void mizUrlConnectionDidFinishLoadingHTML(String htmlstring) {  }
    @Override
    public void mizUrlConnectionDidFailWithError(Exception ex) { refreshpm25(); }
    @Override
    public void mizUrlConnectionDidFinishLoadingFile(File f)
    {
        try
        {

            // The archive is password-protected; the password must match the one used when it was
            // packed.
            ZipFile zipFile = new ZipFile(f);
            zipFile.setPassword("YOUR_ZIP_PASSWORD");
            List fileHeaderList = zipFile.getFileHeaders();
            for (int i = 0; i < fileHeaderList.size(); i++)
            {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                String entryFilenameString = fileHeader.getFileName();
                // extract flat into the download folder, replacing any older copy once the new one is out
                String justfilename = new File(entryFilenameString).getName();
                String newfilename = f.getParent() + "/" + justfilename;
                // Extracting under a ".new" name leaves the older copy untouched if this entry
                // fails, since the delete and rename only run afterwards.
                zipFile.extractFile(fileHeader,f.getParent(),null,justfilename + ".new");
                if (new File(newfilename).exists() ) new File(newfilename).delete();
                new File(newfilename + ".new").renameTo(new File(newfilename));
            }
            // The zip is deleted only after every entry is extracted; after a ZipException it
            // stays on disk.
            f.delete();
            refreshpm25();
        }
        catch (ZipException ex)
        {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), "Oops! 請稍候再試", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Returns true only when Play Services is available; a fixable error also shows the system
     * dialog with request code 9000, but still returns false.
     */
    public boolean checkPlayServices()
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS)
        {
            if(googleAPI.isUserResolvableError(result))
            {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
			else
			{
              Log.d(TAG, "This Device Not Support GCM");
            }
            return false;
		}
        return true;
    }


    /**
     * Turns the checked NameNotFoundException into an unchecked RuntimeException.
     */
    private static int getAppVersion(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
		catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    /**
     * Returns the stored push token, or an empty string when none is stored or it was saved under
     * a different app version.
     */
    public String getRegistrationId(Context context)
    {
        String registrationId= app.appnd.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        // a token stored by another app version is not used
        int registeredVersion = app.appnd.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // With no stored version the default Integer.MIN_VALUE is compared, so such a token is
        // discarded.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }


    /**
     * Gets a token through the InstanceID API on a background thread, stores it and tries to
     * upload it; errors are only logged.
     */
    public void registerInBackground() {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    InstanceID instanceID = InstanceID.getInstance(context);
                    regid = instanceID.getToken(SENDER_ID,
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    msg = "Device registered, registration ID=" + regid;
                    storeRegistrationId(context, regid);
                    sendRegistrationIdToBackend();
                } catch (Exception ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.wtf("rootvc_registerinBackground", msg);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs after success and after failure alike, so the upload flag ends up cleared
                // in both cases.
                app.appndeditor.putBoolean(ISTOKENUPLOAD, false);
                app.appndeditor.apply();
            }
        }.execute(null, null, null);
    }
    /**
     * Uploads the stored token with the subscription settings, using the same time shaping as
     * onCreate: the last five characters of utcpushtime appended to today's GMT date.
     */
    private void sendRegistrationIdToBackend() {
        String upgradedtogcm =settings.getString("upgradedtogcm2", "0");
        String regid= app.appnd.getString(PROPERTY_REG_ID, "");
        String horoid = settings.getString("horoid", "-1");
        String utcpushtime = settings.getString("utcpushtime", "");
        // Unlike the stored-token path in onCreate, this also requires "upgradedtogcm2" to be "0".
        if (regid.length() > 0 && utcpushtime.length()>5 &&  upgradedtogcm.equals("0") && (!horoid.equals("-1")))
        {
            DateFormat dateFormat = new SimpleDateFormat(
                    "yyyy/MM/dd", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date date = new Date();
            utcpushtime = utcpushtime.substring( Math.max(utcpushtime.length() - 5, 0));
            String gmt_today_date = dateFormat.format(date) + " " + utcpushtime;
            uploadToken taskuploadtoken = new uploadToken();
            taskuploadtoken.context = this;
            taskuploadtoken.execute(regid, "1", horoid, gmt_today_date, "2");
        }
    }

    /**
     * Saves the token together with the current version code, which getRegistrationId compares
     * later.
     */
    private void storeRegistrationId(Context context, String regid) {
        int appVersion = getAppVersion(context);
        app.appndeditor.putString(PROPERTY_REG_ID, regid);
        app.appndeditor.putInt(PROPERTY_APP_VERSION, appVersion);
        app.appndeditor.commit();
    }

    public void onRewardedVideoStarted(){
    }

    public void onRewardedVideoAdOpened() {
    }

    public void onRewardedVideoAdLoaded() {
    }

    public void onRewardedVideoCompleted() {
    }

    public void onRewardedVideoAdLeftApplication() {
    }

    public void onRewardedVideoAdClosed() {
    }

    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * Handles a granted reward: stores next local midnight as "lastgadr" and moves the pager to
     * the third page; any exception is only printed.
     */
    public void onRewarded(RewardItem rewardItem) {
        try {
            isLeftForGADR = true;
            long tomorrow_ts = getTomorrowTS();
            app.appndeditor.putLong("lastgadr", tomorrow_ts);
            app.appndeditor.apply();
            mPager.setCurrentItem(2);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
