/*
 * Map screen that centres on, and marks, the position App last stored; nothing is drawn while
 * either coordinate is still 0.
 */
package com.dalvaren.as.activity.service.order;

import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalvaren.as.App;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.utils.ToastUtil;

/**
 * 我的位置: the technician's last located position, marked on the map.
 */
public class OrderMapActivity extends BaseActionBarActivity {

	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setActionBarTitle("我的位置");

		mapView = (MapView) findViewById(R.id.mapView);

		App app = (App) getApplicationContext();
		// 0 means no fix yet, as everywhere else in the app.
		if (app.getLatitude() == 0 || app.getLongitude() == 0) {
			ToastUtil.show(this, "暂未获取到您的位置");
		} else {
			// The position is read only at creation, so later fixes do not move the map.
			LatLng latLng = new LatLng(app.getLatitude(), app.getLongitude());
			mapView.setCenter(latLng);
			mapView.addMarker(latLng);
		}
	}
}
