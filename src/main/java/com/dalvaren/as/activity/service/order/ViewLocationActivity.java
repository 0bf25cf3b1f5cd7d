package com.dalvaren.as.activity.service.order;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

/**
 * 查看地址: the customer's address ("city" + "address" extras) found through the Geocoder and
 * marked on the map.
 */
public class ViewLocationActivity extends BaseActionBarActivity {

	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setActionBarTitle("查看地址");

		mapView = (MapView) findViewById(R.id.mapView);

		String address = getIntent().getStringExtra("address");
		String city = getIntent().getStringExtra("city");
		String location = (city != null ? city : "") + (address != null ? address : "");

		Geocoder geocoder = new Geocoder(this);
		// From Android 13 the answer comes through a listener, which may call on another thread.
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(location, 1, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(final List<Address> addresses) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAddress(addresses);
						}
					});
				}

				@Override
				public void onError(String errorMessage) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAddress(null);
						}
					});
				}
			});
		} else {
			List<Address> addresses = null;
			try {
				addresses = geocoder.getFromLocationName(location, 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			showAddress(addresses);
		}
	}

	private void showAddress(List<Address> addresses) {
		if (addresses == null || addresses.isEmpty()) {
			ToastUtil.show(this, "未找到该地址");
		} else {
			LatLng latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
			mapView.setCenter(latLng);
			mapView.addMarker(latLng);
		}
	}
}
