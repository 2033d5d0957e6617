/*
 * Serves three pager pages titled from the ndlocalize keys lbltabtitle0 to lbltabtitle2. getItem
 * creates a fragment1 with the position as its index, and fragment1 turns that index into a day
 * offset of index minus one.
 */
package com.ralleZa.horoscope;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyAdapter extends FragmentPagerAdapter {
	protected transient Activity  pvc;
	private  String[] mTitles;
    public MyAdapter(FragmentManager fm, Activity _pvc) {
        super(fm);
        pvc=_pvc;
        // Requires ApplicationBanner.onCreate to have set ndlocalize.
        Bundle sbundle=ApplicationBanner.app.ndlocalize;
        mTitles=new String[] { sbundle.getString("lbltabtitle0")
        		, sbundle.getString("lbltabtitle1")
        		, sbundle.getString("lbltabtitle2")
        	};
    }
    @Override
    public int getCount() {
        return mTitles.length;
    }
    @Override
    public Fragment getItem(int position) {
        return fragment1.newInstance(position);
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
    
}
