/* Stand-in for the Baidu map SDK's GeoCoder: finds a city's address by asking the stand-in server (stubs/server, on
 * the line "域名"), which answers from the customer addresses it holds; an address it does not hold, or no answer at
 * all, gives RESULT_NOT_FOUND. The result is delivered on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class GeoCoder {
	private static final String SERVER = "http://service.company.example:8000/geocoder";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	private static LatLng find(GeoCodeOption option) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + "?city=" + URLEncoder.encode(option.city, "UTF-8")
					+ "&address=" + URLEncoder.encode(option.address, "UTF-8")).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				JSONObject place = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
				return new LatLng(place.getDouble("Latitude"), place.getDouble("Longitude"));
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public boolean geocode(final GeoCodeOption option) {
		new Thread() {
			@Override
			public void run() {
				final GeoCodeResult result = new GeoCodeResult(find(option));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetGeoCodeResult(result);
						}
					}
				});
			}
		}.start();
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
