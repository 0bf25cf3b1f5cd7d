/*
 * Geocodes the intent's city and address asynchronously. When the answer arrives, the map centres
 * on it and adds a marker; a null result or any error code shows a toast instead. The GeoCoder
 * lives as long as the screen and is destroyed in onDestroy.
 */
package com.dalvaren.as.activity.service.order;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.utils.ToastUtil;

/**
 * 查看地址: the customer's address ("city" and "address" extras) found through the map SDK's
 * geocoder and marked on the map.
 */
public class ViewLocationActivity extends BaseActionBarActivity {

	MapView mapView;
	GeoCoder geoCoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setActionBarTitle("查看地址");

		mapView = (MapView) findViewById(R.id.mapView);

		geoCoder = GeoCoder.newInstance();
		// The result arrives only through this listener, so it is set before geocode is called.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					ToastUtil.show(ViewLocationActivity.this, "未找到该地址");
				} else {
					mapView.setCenter(result.getLocation());
					mapView.addMarker(result.getLocation());
				}
			}
		});
		geoCoder.geocode(new GeoCodeOption().city(getIntent().getStringExtra("city"))
				.address(getIntent().getStringExtra("address")));
	}

	@Override
	protected void onDestroy() {
		// Destroyed here because it was created in onCreate and belongs to this screen alone.
		geoCoder.destroy();
		super.onDestroy();
	}
}
