/*
 * Application subclass holding app-wide state for the activities, fragments and receiver. onCreate
 * publishes itself in the static app field, stores the application context, picks the string
 * bundle ndlocalize and opens the "horoscopepref" preferences, and the other methods read those
 * fields. Ad helpers set up rewarded and banner ads, and location helpers return coordinates with
 * fixed fallbacks. The key plist is fetched over HTTP, cached in private storage and reloaded from
 * that cache into mdkey.
 */
package com.ralleZa.horoscope;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.FirebaseApp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApplicationBanner extends Application {
	
	public LocationManager locationManager;

	public Location currentLocation = null;
    /**
     * Set in onCreate, and other classes reach the shared state through it, so it is null until
     * the Application has been created.
     */
    public static ApplicationBanner app;
    private static Context context;
    public String deviceid;
    public AdView adView;
    public RewardedVideoAd gadr; 
    public NSDictionary mdkey;//載入設定用key
    Activity activity;
    /**
     * Preferences file "horoscopepref"; isReadyToAD writes the "installtime" key that
     * is2019_NewInstall reads.
     */
    public SharedPreferences appnd;
    public SharedPreferences.Editor appndeditor;
    /**
     * Localized strings, URLs, storage names and fallback coordinates, built once in onCreate by
     * twstring or ukstring.
     */
    public Bundle ndlocalize;
    public rootvc rvc;

    public plistupdatetask plisttask;
    

	/*** 套件名稱 */
	public static final String twpackage = "com.ralleza.horoscope";
	public static final String ukpackage = "com.ralleza.cablemovieuk";
    
    
    public static final String favPrefName = "favchannel";
    
    public static Context getAppContext() {
        return ApplicationBanner.context;
    }
    
    /**
     * The listener is replaced on every call, but loadAd runs only when no ad is loaded yet, so an
     * already loaded ad is kept and only its listener changes.
     */
    public void requestGADR(final RewardedVideoAdListener listener){
    	gadr.setRewardedVideoAdListener(listener);
    	if (!gadr.isLoaded())
    		gadr.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }  
    
    /**
     * Builds a fresh request on each call and registers two test device hashes so those devices
     * receive test ads; initAD uses it for the banner.
     */
    public AdRequest getadreq(){
    	AdRequest.Builder ab1 = new AdRequest.Builder();
    	ab1.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
    	ab1.addTestDevice("D599816C442501D3E8CE7B9A05F8A9BA");

    	return ab1.build();
    }  
    
    /**
     * Returns {latitude, longitude}. It starts from fixed default coordinates and keeps them when
     * no enabled provider has a last known fix or when any exception is thrown. Providers are
     * scanned from the end of the list, and the first non-null fix wins.
     */
    public double[] getGPS()
    {
    	double[] retd={25.037534,121.563795};

    	
    	try
    	{

	        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	        List<String> providers = lm.getProviders(true);

	        /*有順序地向 GPS 位置管理員詢問取得最佳的定位服務*/
	        Location l = null;
	        for(int i=providers.size()-1;i>=0;i--){
	            l = lm.getLastKnownLocation(providers.get(i));
	            if(l != null)break;
	        }
	        if(l != null){
	        	retd[0]=l.getLatitude();
	            retd[1]=l.getLongitude();

	        }

    	}catch(Exception ex){

        	retd[0]=25.037534;
            retd[1]=121.563795;

    	}

    	return retd;
    }

	/**
	 * Asks for one high-accuracy fix asynchronously, and currentLocation keeps its old value until
	 * the callback fires. With a null looper the callback is delivered on the calling thread's
	 * looper.
	 */
	public void updateLocation(){
		try
		{

	        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	        Criteria c=new Criteria();
	        c.setAccuracy(Criteria.ACCURACY_FINE);
	        c.setPowerRequirement(Criteria.POWER_HIGH);
	        locationManager.requestSingleUpdate(c, new LocationListener(){

	   			@Override
	   			public void onLocationChanged(Location location) {
	   		        currentLocation = location;//記錄最後一次取得的地址 
	   	            Log.i("LAT", String.format("%f",currentLocation.getLatitude()));
	   	            Log.i("LNG", String.format("%f",currentLocation.getLongitude()));
	   			}
	   			@Override
	   			public void onProviderDisabled(String provider) {
	   				
	   			}
	   			@Override
	   			public void onProviderEnabled(String provider) {
	   				
	   			}
	   			@Override
	   			public void onStatusChanged(String provider, int status, Bundle extras) {
	   				
	   			}
	   			
	        }, null);
		}catch(Exception ex)
		{
			// If the request throws, for example without location permission, currentLocation is
			// set at once from the lat and lng in ndlocalize, so onCreate must already have filled
			// it.
			Location l=new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(ndlocalize.getDouble("lat"));
			l.setLongitude(ndlocalize.getDouble("lng"));
			currentLocation = l;
			
		}
		
	}
    
    @Override
    public void onCreate() {
        super.onCreate();
		FirebaseApp.initializeApp(this); 
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
        // Must come before twstring or ukstring runs, because both call getAppContext() to build
        // DB_PATH.
        ApplicationBanner.context = getApplicationContext();
        app=this;
        
        gadr=MobileAds.getRewardedVideoAdInstance(this);
        
        // version() lowercases the package name, so this comparison ignores case; any package
        // other than the uk one gets twstring.
        if(this.version().equals(ApplicationBanner.ukpackage))
        {
        	ndlocalize=ukstring();
        }else
        {	
        	ndlocalize=twstring();
        }
        
        appnd = ApplicationBanner.this.getSharedPreferences("horoscopepref", MODE_PRIVATE);
        appndeditor = appnd.edit();

    }
    
    ////計算日期相差
    public long daydiff(long firstdate,long seconddate)
    {
    	// 86,400,000 ms per day. The division truncates toward zero, so 6.9 days gives 6 and -1.5
    	// days gives -1.
    	long oneday=24*60*60*1000;
    	return (seconddate-firstdate)/oneday;
    }
    
    /// true when the stored install time is after a fixed cutoff timestamp
	public Boolean is2019_NewInstall() {
		// Falls back to the current time when no install time is stored, so until isReadyToAD has
		// saved one the result depends only on the current time against the cutoff.
		long firstinstalltime = appnd.getLong("installtime", (new Date()).getTime());
		long condissue = firstinstalltime - 1549868052000L;
		if (condissue > 0)
			return true;
		return false;
	}
	
	///check is over 7 days---BASED init time
	public Boolean isReadyToAD() {
		// The install time is taken from the stored "installtime" first, then the package's first
		// install time, then now. The chosen value is written back, so later calls keep the first
		// value recorded. Example: 6.9 days since install gives daydiff 6 and false; 7 days or
		// more gives true.
		Date retd = new Date();
		long today = retd.getTime();
		long firstinstalltime = today;
		try {
			String packageName = getApplicationContext().getPackageName();
			PackageInfo packageInfo = ApplicationBanner.app.getPackageManager().getPackageInfo(packageName, 0);
			firstinstalltime = packageInfo.firstInstallTime;//get application first install time
		} catch (Exception e) {
		}

		firstinstalltime = appnd.getLong("installtime", firstinstalltime);
		this.appndeditor.putLong("installtime", firstinstalltime);
		this.appndeditor.apply();

		return (daydiff(firstinstalltime, today) < 7) ? false : true; 
		
	}
    
    /**
     * Creates a banner AdView with the activity as its context, starts loading it and keeps it in
     * adView. The listener only raises rootVc.isLeftForGADI when an ad click takes the user out of
     * the app.
     */
    public void initAD(final rootvc rootVc) {

				adView = new AdView(rootVc);
				adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID");
				adView.setAdSize(AdSize.BANNER);// 320*50
				adView.loadAd(getadreq());
			
			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLeftApplication() {
					rootVc.isLeftForGADI = true;
				}

			});
    }
    
    @Override
    public void onTerminate()
    {  
        super.onTerminate(); 
        android.os.Process.killProcess(android.os.Process.myPid());
        if(adView!=null)
        	adView.destroy();
    } 
    
    public String version()
    {  
    	return this.getPackageName().toLowerCase(Locale.getDefault());
    }
    
    /**
     * Fills the keys read through ndlocalize: tab titles, the product type used in page URLs, the
     * plist URL and cache file name, the database path and name, and the fallback coordinates.
     */
    private Bundle twstring(){  
    	Bundle retbundle=new Bundle();  
    	retbundle.putString("appName", "星座運勢每日送");
    	retbundle.putString("uploadtoken_ok", "設定已儲存");
    	retbundle.putString("uploadtoken_ng", "設定儲存失敗,請稍候再試");
    	retbundle.putString("producttype", "cht");
    	retbundle.putString("lbltabtitle0", "昨日運勢");
    	retbundle.putString("lbltabtitle1", "今日運勢");
    	retbundle.putString("lbltabtitle2", "明日運勢");
    	retbundle.putString("PLIST_URL", "https://horoscope-app.example/horoscope/chtkey.plist");
    	retbundle.putString("FN_PLIST", "chtkey.plist");
    	retbundle.putString("DB_PATH", getAppContext().getFilesDir().getPath());
    	retbundle.putString("DB_NAME", "pm25.db");
    	retbundle.putDouble("lat", 25.037534);
    	retbundle.putDouble("lng", 121.563795);
    	    
    	return retbundle;  
    }
    private Bundle ukstring(){  
    	Bundle retbundle=new Bundle();  	
    	retbundle.putString("appName", "星座運勢每日送");
    	retbundle.putString("uploadtoken_ok", "設定已儲存");
    	retbundle.putString("uploadtoken_ng", "設定儲存失敗,請稍候再試");
    	retbundle.putString("producttype", "cht");
    	retbundle.putString("lbltabtitle0", "昨日運勢");
    	retbundle.putString("lbltabtitle1", "今日運勢");
    	retbundle.putString("lbltabtitle2", "明日運勢");
    	retbundle.putString("PLIST_URL", "https://horoscope-app.example/horoscope/chtkey.plist");
    	retbundle.putString("FN_PLIST", "chtkey.plist");
    	retbundle.putString("DB_PATH", getAppContext().getFilesDir().getPath());
    	retbundle.putString("DB_NAME", "pm25.db");
    	retbundle.putDouble("lat", 25.037534);
    	retbundle.putDouble("lng", 121.563795);
    	return retbundle;  
    }
    

    
    /**
     * Loads mdkey from the cached file written by getkeyplist. plist2bundle returns null on
     * failure, so mdkey becomes null when no cache exists yet.
     */
    public void loadKeyPlist(){  
    	try {  
    		mdkey=plist2bundle(ndlocalize.getString("FN_PLIST"));//讀本機快取 
		} catch (Exception e) {
			e.printStackTrace();
		}
    }  
     
    /**
     * Downloads the key plist with a 3 s connect and 10 s read timeout, parses it and stores the
     * root dictionary in mdkey. Any failure, including a root that is not a dictionary, returns
     * null and leaves mdkey unchanged.
     */
    public NSDictionary getkeyplist(){
		try {

			URL url = new URL(ndlocalize.getString("PLIST_URL"));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(3000);    
			urlConnection.connect();   

			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String inputLine;

			while ((inputLine = in.readLine()) != null) {
				// Lines are rejoined with "\n" because readLine strips the line endings.
				sb.append(inputLine + "\n");
			}
			in.close();

			byte[] buffer = sb.toString().getBytes();
			
			///parse plist
			 NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(buffer);

			 System.out.println("End document of plist");
			 
			 // Only a dictionary with more than five entries overwrites the local cache, so a
			 // smaller response is still used in memory but never replaces the copy that
			 // loadKeyPlist reads.
			 if(rootDict.count()>5){
					FileOutputStream outputStream = this.openFileOutput(ndlocalize.getString("FN_PLIST"),MODE_PRIVATE);
			        outputStream.write(buffer);
			        outputStream.close();
			 }
			 mdkey=rootDict;
			 return rootDict;
		} catch (Exception e) {
			return null;
		}
	}
    
	
    
    /**
     * Parses a file from the app's private files directory; a missing file, or content that cannot
     * be parsed or is not a dictionary, returns null.
     */
    public NSDictionary plist2bundle(String fn){  
    	try {
    		FileInputStream is=this.openFileInput(fn);

			NSDictionary dict = (NSDictionary) PropertyListParser.parse(is);
			is.close();
			return dict;
		} catch (Exception e) {
			return null;
		}
    }  
    
   
    
}
