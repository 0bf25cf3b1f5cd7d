/*
 * Sets up the app-wide libraries once at process start and holds the state that activities and
 * services share: login info, cookies, the open-activity list, network status and the latest
 * location fix. onCreate sets everything up in a fixed order. startService and stopService then
 * turn the location client, GpsService and TagService on and off, using three running flags so
 * that repeated calls do not start anything twice. MyLocationListener writes each fix into the
 * location fields and into the database. ConnectionReceiver updates the network flags through
 * setConnected and setWifi.
 */
package com.dalvaren.as;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qihoo.updatesdk.lib.UpdateHelper;
import com.dalvaren.as.base.BaseActivity;
import com.dalvaren.as.enumerate.CarrierEnum;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.model.UserInfo;
import com.dalvaren.as.model.db.AppLocation;
import com.dalvaren.as.utils.CarrierUtil;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

public class App extends Application {

	private static final String MEDIA_MOUNTED = "mounted";
	private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Built in onCreate from the package name, version name and version code; stays null before
	 * then.
	 */
	private String userAgent;

	private boolean isActive;

	private ConnectionReceiver connectionReceiver;

	private MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;

	private File cacheDir;
	private PersistentCookieStore cookieStore;
	private UserInfo userInfo;
	/**
	 * Activities register themselves through getActivites; finishActivites finishes all of them
	 * and empties the list.
	 */
	private ArrayList<BaseActivity> activites;
	private File orderPhotoDir;

	/**
	 * These three flags are set by startService and startTagService and cleared by stopService.
	 * They are what stop a second startService call from starting a component that is already
	 * running.
	 */
	private boolean baiduLocationRuning;
	private boolean gpsServiceRuning;
	private boolean tagServiceRuning;



	private String appVersion;

	private CarrierEnum carrier;

	/**
	 * Start empty and are overwritten by every location fix, so they hold whatever the last fix
	 * reported.
	 */
	private String province = "";
	private String city = "";
	private String area = "";

	private String region = "";

	/**
	 * Stay 0 until the first fix arrives; the listener uses 0 to tell that a fix has no
	 * coordinates.
	 */
	private float mRadius;
	private double mLatitude;
	private double mLongitude;

	/**
	 * Assumed connected until ConnectionReceiver reports otherwise.
	 */
	private boolean connected = true;
	private boolean isWifi = false;
	
	/**
	 * Counts fixes since the client was last started, up to 3; the listener uses it to slow
	 * scanning down.
	 */
	private int locationCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		// 提示更新
		UpdateHelper.getInstance().init(getApplicationContext(), Color.parseColor("#fa8200"));
		UpdateHelper.getInstance().setDebugMode(true);
		
		baiduLocationRuning = false;
		gpsServiceRuning = false;
		tagServiceRuning = false;
		
		locationCount = 0;
		
		// Installed before the other setup steps, so a crash in any of them reaches the handler.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		carrier = CarrierUtil.getCarrier(this);

		activites = new ArrayList<>();

		userInfo = new UserInfo();
		userInfo.init(getApplicationContext());

		// Must run before getImageDirectory and clearDiskCache, because it sets the cacheDir field
		// that the overridden getCacheDir returns.
		initImageLoader();

		initActiveAndroid();

		initBaiduMap();

		// Only configures the client and its listener; scanning starts later, in startService.
		initBaiduLocation();

		String packageName = getPackageName();
		// Stays 0, and appVersion stays null, if both lookups fail; the user agent then carries
		// those values.
		int versionCode = 0;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			appVersion = info.versionName;
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {

			try {
				PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
				appVersion = info.versionName;
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				ToastUtil.show(this, "获取App版本号出错,请强行关闭App,再次打开App.");
			}

		}
		// Placed after the version lookup so the request layer receives the resolved version
		// string.
		RequestUrl.initialize(this, Config.AppId, Config.AppKey, getAppVersion());


		// JPush
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);

		// Example: version "1.2.0", code 12 gives "Android;com.dalvaren.as;1.2.0;12".
		userAgent = String.format("Android;%s;%s;%d", packageName, appVersion, versionCode);

		cookieStore = new PersistentCookieStore(getApplicationContext());
		
		// Image directory chosen by getImageDirectory; it is created here if it does not exist
		// yet.
		orderPhotoDir = getImageDirectory(getApplicationContext());
		if (!orderPhotoDir.exists()) {
			orderPhotoDir.mkdirs();
		}
		// Registered last, so the first connectivity broadcast finds every field already set up.
		monitorNetwork();

	}

	public boolean isActive() {
		return isActive;
	}



	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public File getOrderPhotoDir() {
		return orderPhotoDir;
	}

	public CarrierEnum getCarrier() {
		return carrier;
	}

	/**
	 * Starts TagService at most once per run, and only for a logged-in user whose "bind_setTag"
	 * preference is not yet true.
	 */
	private void startTagService() {
		if (!tagServiceRuning && !isSetTag() && userInfo.isLogin()) {
			Intent service = new Intent(this, TagService.class);
			startService(service);
			tagServiceRuning = true;
		}
	}

	private void monitorNetwork() {
		connectionReceiver = new ConnectionReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);
	}

	private void startUploadLocation() {
		Intent service = new Intent(getApplicationContext(), GpsService.class);
		startService(service);
	}

	/**
	 * Asks for a high-accuracy fix every 3000 ms in bd09ll coordinates, with address fields, which
	 * the listener copies into province, city, area and region.
	 */
	private void initBaiduLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	private void initBaiduMap() {
		// 百度地图初始化
		SDKInitializer.initialize(this);
	}

	private void initActiveAndroid() {
		// The database version comes from Config.DatabaseVersion, so a schema change must raise
		// that constant.
		Configuration config = new Configuration.Builder(App.this).setDatabaseName("as.db").setDatabaseVersion(Config.DatabaseVersion).create();
		ActiveAndroid.initialize(config);
	}

	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Uses external storage under Android/data/<package>/files. It returns null when that
	 * directory cannot be created. The .nomedia file is added only when the directory is newly
	 * made; a failure there is logged and the directory is still returned.
	 */
	private static File getExternalImageDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "files");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external image directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	/**
	 * Falls back in three steps: the external image dir if storage is mounted and write permission
	 * is held, else getCacheDir, else a hard-coded internal cache path.
	 */
	private File getImageDirectory(Context context) {
		File appCacheDir = null;
		String externalStorageState = "";
		try {
			// If this throws, the state stays empty, the mounted check fails, and the external
			// directory is skipped.
			externalStorageState = Environment.getExternalStorageState();
		} catch (NullPointerException e) {
		}
		if (MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context)) {
			appCacheDir = getExternalImageDir(context);
		}
		if (appCacheDir == null) {
			// When context is this App, this is the overridden getCacheDir and returns the
			// image-loader cache directory, not the platform cache.
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			L.w("Can't define system cache directory! '%s' will be used.", cacheDirPath);
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}

	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.cacheDir = cacheDir;

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnFail(android.R.drawable.ic_delete)
				.showImageForEmptyUri(android.R.drawable.ic_delete).showImageOnLoading(android.R.drawable.ic_menu_rotate).cacheOnDisk(true)
				.cacheInMemory(true).build();

		// Three loader threads below normal priority, served in FIFO order. The disk cache lives
		// in cacheDir and is configured for 50 MB and 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13).diskCache(new UnlimitedDiskCache(cacheDir)).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).defaultDisplayImageOptions(defaultOptions).build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		// Stops location scanning and both services first, then unhooks the receiver and listener,
		// then frees the image loader and the database.
		stopService();

		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}




		if (mMyLocationListener != null && mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(mMyLocationListener);
		}

		ImageLoader.getInstance().destroy();

		ActiveAndroid.dispose();
	}

	/**
	 * Empties the image-loader disk cache, deletes the whole cacheDir tree including the directory
	 * itself, and drops two WebView databases. Any exception stops the remaining steps and is
	 * discarded.
	 */
	public void clearDiskCache() {
		try {
			ImageLoader.getInstance().clearDiskCache();
			File cacheDir = this.getCacheDir();
			recursionDeleteFile(cacheDir);

			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first: a plain file is removed at once, and a directory is removed only after
	 * all its children have been. A path that is neither is left alone.
	 */
	private static void recursionDeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				recursionDeleteFile(f);
			}
			file.delete();
		}
	}

	/**
	 * Clears only the UserPreferences file and the cookies before signing out the user object; the
	 * "bind_setTag" flag in the default preferences is kept.
	 */
	public void signOut() {
		SharedPreferences preferences = getSharedPreferences(Config.UserPreferences, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();

		cookieStore.clear();

		userInfo.signOut();
	}

	/**
	 * With kill true, also stops location scanning and both services, e.g. on exiting the app.
	 */
	public void finishActivites(boolean kill) {

		if (activites != null) {

			for (Activity activity : activites) {
				activity.finish();
			}

			activites.clear();
		}

		if (kill) {
			stopService();
		}

	}

	/**
	 * Does nothing unless the user is logged in; each of the three components starts only if its
	 * running flag is false.
	 */
	public void startService() {

		if (userInfo.isLogin()) {
			if (!baiduLocationRuning && mLocationClient != null && !mLocationClient.isStarted()) {
				LocationClientOption option = mLocationClient.getLocOption();
				// Restores the 3000 ms interval the listener may have slowed to, and resets the
				// fix counter, so each new start begins with quick fixes.
				option.setScanSpan(3000);
				mLocationClient.start();
				locationCount = 0;
				baiduLocationRuning = true;
			}

			// GpsService runs only for users of type UserTypeEnum.Service.
			if (!gpsServiceRuning && userInfo.getUserType() == UserTypeEnum.Service) {
				startUploadLocation();
				gpsServiceRuning = true;
			}

			startTagService();
		}

	}

	/**
	 * Clears all three running flags even when nothing was running, so the next startService can
	 * start everything again.
	 */
	public void stopService() {
		if (mLocationClient != null) {
			if (mLocationClient.isStarted()) {
				mLocationClient.stop();
				locationCount = 0;
			}
			baiduLocationRuning = false;
		}

		Intent i = new Intent(this, GpsService.class);
		stopService(i);
		gpsServiceRuning = false;

		Intent i2 = new Intent(this, TagService.class);
		stopService(i2);
		tagServiceRuning = false;
	}

	/**
	 * Reads false when "bind_setTag" has never been written or was removed by clearTag.
	 */
	public boolean isSetTag() {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return sp.getBoolean("bind_setTag", false);
	}

	public void setTag() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("bind_setTag", true);
		editor.commit();
	}

	public void clearTag() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sp.edit();
		editor.remove("bind_setTag");
		editor.commit();
	}



	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public PersistentCookieStore getCookieStore() {
		return cookieStore;
	}

	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * Returns the image-loader cache directory set in initImageLoader; before that runs it returns
	 * null.
	 */
	@Override
	public File getCacheDir() {
		return cacheDir;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Creates the list lazily so callers never receive null.
	 */
	public ArrayList<BaseActivity> getActivites() {

		if (activites == null) {
			activites = new ArrayList<>();
		}

		return activites;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}


	/**
	 * Runs on each fix from the location client and keeps the last fix in the App fields.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// after the first few fixes, slow the scan interval down
			if(locationCount < 3) {
				locationCount++;
			} else {
				LocationClientOption option = mLocationClient.getLocOption();
				option.setScanSpan(300000);
			}

			mRadius = location.getRadius();
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();

			province = location.getProvince();
			city = location.getCity();
			area = location.getDistrict();
			region = location.getStreet();

			// A fix with latitude or longitude equal to 0 is kept in the fields but not saved.
			if (mLatitude != 0 && mLongitude != 0) {
				// Keeps a single row per Config.AppId: a new row gets CreateOn, an existing one
				// gets ModifyOn. Both times are taken in GMT+08:00.
				AppLocation appLocation = AppLocation.single(Config.AppId);
				if (appLocation == null) {
					appLocation = new AppLocation();
					appLocation.AppId = Config.AppId;
					appLocation.CreateOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));
				} else {
					appLocation.ModifyOn = DateTime.now(TimeZone.getTimeZone("GMT+0800"));
				}

				appLocation.Latitude = mLatitude;
				appLocation.Longitude = mLongitude;
				appLocation.save();
			}

		}
	}
}
