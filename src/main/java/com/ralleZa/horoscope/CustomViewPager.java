/*
 * A ViewPager whose swipes can be switched off and whose page changes must be approved by the
 * rootvc held in pvc. Touch events reach ViewPager only while paging is enabled. Both
 * setCurrentItem overloads ask pvc first, so pvc must be assigned before any page is set.
 */
package com.ralleZa.horoscope;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of rootvc: swipes can be turned off, and pvc decides whether a page may be set.
 */
public class CustomViewPager extends ViewPager {
	public rootvc pvc;
	/**
	 * Starts true, so a freshly inflated pager swipes normally until setPagingEnabled(false) is
	 * called.
	 */
	private boolean isPagingEnabled = true;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		isPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Because of the short-circuit, ViewPager never sees the event while paging is disabled,
		// and false reports it as not consumed.
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false while disabled lets child views, such as the page content, keep every
		// touch.
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public void setCurrentItem(int item) {
		if (pvc.isOKtoSetCurrentItem(item))
			super.setCurrentItem(item);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		if (pvc.isOKtoSetCurrentItem(item))
			super.setCurrentItem(item, smoothScroll);
	}
}
