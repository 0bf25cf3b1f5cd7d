/*
 * Uploads the app's current coordinates to the server while a logged-in user of type Service is
 * connected. Each start command sends once at once, then a Runnable on the service's Handler
 * resends every five minutes and reposts itself until onDestroy removes it. The last uploaded
 * coordinates live in fields, so an unchanged or barely moved position is skipped. The HTTP client
 * set up in onCreate is reused for every POST, and the response is ignored.
 */
package com.dalvaren.as;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.model.EarthUtil;
import com.dalvaren.as.model.GpsInfo;
import com.dalvaren.as.model.Point;
import com.dalvaren.aslib.http.RequestUrl;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class GpsService extends Service{

	/**
	 * 1000 * 60 * 5 = 300,000 ms, used for both the first delay after a start and every repeat.
	 */
	private final static long UPLOAD_INTERVAL_MS = 1000 * 60 * 5;
	protected AsyncHttpClient httpClient;
	/**
	 * Last uploaded position; 0.0 means nothing has been uploaded yet, which turns off the
	 * duplicate and distance checks in sendLocation.
	 */
	private double latitude = 0.0d;
    private double longitude = 0.0d;
	
	/**
	 * 第一次执行此方法时调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		httpClient = new AsyncHttpClient();
		// Timeout of 10,000 ms, i.e. ten seconds per request.
		httpClient.setTimeout(10000);
		App app = ((App) getApplicationContext());
		httpClient.setUserAgent(app.getUserAgent());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Uploads right away; the Runnable's first run comes five minutes later.
		sendLocation();
		handler.postDelayed(runnable, UPLOAD_INTERVAL_MS);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Drops the pending Runnable so no upload runs after the service stops.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// If sendLocation throws, the repost below is skipped and the five-minute loop
				// ends.
				sendLocation();
				// 每5分钟重复一次
				handler.postDelayed(this, UPLOAD_INTERVAL_MS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private void sendLocation(){
		Log.d("APP","sendLocation");
		App app = (App) getApplicationContext();
		// A coordinate of exactly 0.0 from the app counts as no fix, so nothing is sent.
		if (app.isConnected() 
				&& app.getUserInfo() != null
				&& app.getUserInfo().getUserType() == UserTypeEnum.Service
				&& app.getUserInfo().isLogin()
				&& app.getLatitude() != 0.0
				&& app.getLongitude() != 0.0) {
			
			//判断是否与上传的经纬度一样
			if(latitude != 0 && longitude != 0){
				if(latitude == app.getLatitude() && longitude == app.getLongitude()){
					return;
				}
				//计算距离，小于1不上传经纬度
				Point pt1 = new Point(app.getLatitude(),app.getLongitude());
				Point pt2 = new Point(latitude, longitude);
				// Skips the upload when the distance from the last uploaded point is below 1.0, as
				// computed by EarthUtil.GetDistance.
				if(EarthUtil.GetDistance(pt1, pt2) < 1.0){
					return;
				}
			}
			
			// Recorded before the POST is sent, so the next check compares against this point
			// whether or not the upload succeeds.
			latitude = app.getLatitude();
	        longitude = app.getLongitude();
			
			RequestUrl requestUrl = new RequestUrl();
			requestUrl.setApiVersion("1.0");
			requestUrl.setControlName("Gps");
			requestUrl.setActionName("UploadLocation");
			
			final GpsInfo model = new GpsInfo();
			model.setUserType(app.getUserInfo().getUserType());
			model.setEmployeeID(app.getUserInfo().getUserId());
			model.setLatitude(app.getLatitude());
			model.setLongitude(app.getLongitude());
			GsonBuilder gsonb = new GsonBuilder();
	        // The adapter writes the user type as its getValue() instead of the enum name.
	        Gson gson = gsonb.registerTypeAdapter(UserTypeEnum.class, new UserTypeAdapter()).create();
	        String jsonString = gson.toJson(model);
	        StringEntity entity = null;
	        try {
	            entity = new StringEntity(jsonString, "utf-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        entity.setContentType("text/json");
	        
			// Requests carry the app's shared cookies.
			httpClient.setCookieStore(app.getCookieStore());

			String path = requestUrl.build().getPath();
            SharedPreferences settingPreferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
            // Reads the line name saved under "LoginLine", defaulting to "自动". Config.getUrl
            // combines it with the HTTPS flag, the carrier and the path.
            String tempLine = settingPreferences.getString("LineName", "自动");
			final String url = Config.getUrl(requestUrl.isHttps(), app.getCarrier(), path, tempLine);
			httpClient.post(GpsService.this, url,
					entity, 
					"application/json", 
	                new TextHttpResponseHandler() {

	                    // Both callbacks are empty, so the server's answer has no effect.
	                    @Override
	                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
	                    }

	                    @Override
	                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	                    }
	                });
		}
	}
	
}
