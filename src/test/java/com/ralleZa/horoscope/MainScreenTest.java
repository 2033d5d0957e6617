package com.ralleZa.horoscope;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;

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
    }
}
