/*
 * Pager screen with one LargeImageFragment per PhotoInfo from the intent; the action bar shows the
 * current photo's title. Each page's URL depends on the photo's paths, on whether the order is
 * Install, on the app's carrier, on the line saved under LoginLine, and on whether the photo
 * predates a fixed cut-off.
 */
package com.dalvaren.as.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.controls.MyViewPager;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.LargeImageFragment;
import com.dalvaren.as.model.PhotoInfo;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

/**
 * 图库: the order's photos ("photos" extra) one page each, under the title of the shown photo.
 */
public class LargeImageActivity extends BaseActionBarActivity {

	ArrayList<PhotoInfo> photos;
	OrderTypeEnum orderType;
	MyViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_large_image);

		photos = getIntent().getParcelableArrayListExtra("photos");
		// A missing extra gives an empty pager instead of a null list in getCount.
		if (photos == null) {
			photos = new ArrayList<PhotoInfo>();
		}
		// Without an OrderType extra, the order is treated as Install.
		orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra("OrderType",
				OrderTypeEnum.Install.getValue()));

		viewPager = (MyViewPager) findViewById(R.id.imagePager);
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// onPageSelected does not fire for the first page, so its title is set here.
		showTitle(0);
	}

	private void showTitle(int position) {
		// Keeps an empty list from failing on position 0.
		if (position < photos.size()) {
			setActionBarTitle(photos.get(position).getTitle());
		}
	}

	/**
	 * Built as the photo screens build it: photos created before 2016 live on the old disk
	 * (Edisk), and the host follows the stored line.
	 */
	private String getPhotoUrl(PhotoInfo photoInfo) {
		App app = (App) getApplicationContext();
		boolean Edisk = true;
		DateTime time = new DateTime("2016-01-01 00:00:00.000");
		// A null creation time leaves Edisk true, the same as for an older photo.
		if (photoInfo.getCreatedOn() != null && photoInfo.getCreatedOn().gteq(time)) {
			Edisk = false;
		}
		SharedPreferences preferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
		// When no line is saved, the default 自动 is passed on.
		String line = preferences.getString("LineName", "自动");
		return Config.getPhotoUrl(orderType == OrderTypeEnum.Install, photoInfo.getDocPath(),
				photoInfo.getPhoto(), app.getCarrier(), line, Edisk);
	}

	private class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new LargeImageFragment(getPhotoUrl(photos.get(position)));
		}

		@Override
		public int getCount() {
			return photos.size();
		}
	}
}
