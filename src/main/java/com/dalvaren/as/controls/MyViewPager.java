/*
 * Plain ViewPager subclass with only the two-argument constructor that layout inflation uses, so
 * code cannot create it from a Context alone.
 */
package com.dalvaren.as.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager, named for use in layouts; pages change by tap and by swipe.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
