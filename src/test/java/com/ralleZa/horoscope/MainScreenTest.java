/*
 * Checks that the launcher intent starts rootvc, whose pager has three titled tabs for yesterday,
 * today and tomorrow and opens on the middle one. It also checks that the pager has been laid out
 * with a height and that the banner is 50 density-independent pixels tall.
 */
package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.widget.LinearLayout;

import org.junit.Test;

public class MainScreenTest extends AppTest {
    @Test
    public void startShowsThreeDaysOnTodaysTab() throws Exception {
        assertEquals(rootvc.class.getName(), launcherIntent().getComponent().getClassName());
        rootvc activity = launch().get();
        PagerAdapter tabs = activity.mPager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertEquals("昨日運勢", tabs.getPageTitle(0));
        assertEquals("今日運勢", tabs.getPageTitle(1));
        assertEquals("明日運勢", tabs.getPageTitle(2));
        assertEquals(1, activity.mPager.getCurrentItem());
        assertTrue(activity.mPager.getHeight() > 0);
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounded 50 times density; at density 1.5 this is 75 pixels.
        assertEquals(Math.round(50 * density), ((LinearLayout) activity.findViewById(R.id.banner)).getChildAt(0).getHeight());
    }
}
