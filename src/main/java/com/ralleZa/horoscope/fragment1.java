/*
 * Pager page that shows one day's horoscope HTML in a WebView, where index 0, 1 and 2 select
 * yesterday, today and tomorrow. onResume rebuilds the URL from the product type, that date and
 * the saved horoscope id. It loads the page only when the URL changed or nothing is shown.
 */
package com.ralleZa.horoscope;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class fragment1 extends Fragment {
 

	String lasturl="";
	public Timer timer;
	TimerTask tt;
	TextView txttitle;
	public int index;
	rootvc pvc;
	ApplicationBanner appState;
	SharedPreferences settings;
	static fragment1 newInstance(int num) {
		fragment1 f = new fragment1();

		// index is a plain field rather than a fragment argument, so onSaveInstanceState and
		// onCreateView carry it across recreation.
		f.index = num;

		return f;
	}
	
	private WebView wv;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

		reloaddata();
	}
	
	public void reloaddata() {

		Date today = new Date(); 
		// The offset is (index-1) days in milliseconds: index 0 gives -86,400,000 ms and index 2
		// gives +86,400,000 ms.
		Date ttoday = new Date(today.getTime() + (index-1) * 24 * 60 * 60 * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String url = String.format("http://horoscope-app.example/horoscope/%s/%s_%s.html", appState.ndlocalize.getString("producttype"),sdf.format(ttoday),  settings.getString("selectedhoroid", "0"));
			
		// A content height of 0 means the WebView shows nothing yet, so even an unchanged URL is
		// loaded again.
		Boolean isneedreload = (!lasturl.equals(url)) || (wv.getContentHeight() == 0);
		if (isneedreload) {
			// The WebViewClient is installed only on the page the pager currently shows, which
			// keeps that page's links inside the WebView.
			if (pvc.mPager.getCurrentItem() == index) {
				wv.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
					}

				});
			}

			wv.loadUrl(url);

		}

		lasturl = url;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appState = ((ApplicationBanner) getActivity().getApplication());
		pvc=(rootvc)getActivity();	
		// The preferences are opened here, before onResume calls reloaddata, which reads
		// selectedhoroid from them with a default of "0".
		settings = pvc.getSharedPreferences(MyC2dmReceiver.KEY, Context.MODE_PRIVATE);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Save the current page index
		outState.putInt("index", index);
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
		    // Restore the saved page index.
			if (savedInstanceState.containsKey("index")) {
		    index=savedInstanceState.getInt("index");
			}}
		View view = inflater.inflate(R.layout.fragment1, container,
				false);
		wv=(WebView)view.findViewById(R.id.wv);
		
	     
		return view;
	}
	
	


}
