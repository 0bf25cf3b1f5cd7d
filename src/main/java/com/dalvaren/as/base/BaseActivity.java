/*
 * Base activity for the app's screens. onCreate builds one AsyncHttpClient per activity with a
 * 10-second timeout and the app's user agent, creates a cancelable progress dialog, adds the
 * activity to the application's activity list and starts the app service. The RequestUrl-based
 * request helpers first check connectivity, then copy the application's cookie store into the
 * client and build the absolute URL through Config from the URL path, the https flag, the app's
 * carrier and a line name saved in preferences. The String and JSONObject post and put overloads
 * wrap the body in a UTF-8 StringEntity and pass it to the StringEntity overload. onStop and
 * onResume use the application's active flag to stop the service when the app goes to the
 * background and restart it when the app returns.
 */
package com.dalvaren.as.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qihoo.updatesdk.lib.UpdateHelper;
import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.ServiceLoginActivity;
import com.dalvaren.as.enumerate.HttpStatusCodeEnum;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.utils.GpsUtil;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BaseActivity extends ActionBarActivity {
	/**
	 * Created in onCreate, so showProgressDialog and hideProgressDialog only work after onCreate
	 * has run.
	 */
	protected ProgressDialog progressDialog;
	/**
	 * Requests are started with this activity as their context, which lets cancelRequest cancel
	 * only this activity's requests.
	 */
	protected AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		httpClient = new AsyncHttpClient();
		// The timeout is in milliseconds, so 10000 is 10 seconds.
		httpClient.setTimeout(10000);
		App app = (App) this.getApplicationContext();
		httpClient.setUserAgent(app.getUserAgent());
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中，请稍后...");
		progressDialog.setIndeterminate(true);
		// The back key can cancel the dialog but a touch outside it cannot, and cancelling runs
		// the listener below.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();

				// Runs the cancelOperation hook, which subclasses can override, and then cancels
				// this activity's in-flight requests.
				cancelOperation();
				cancelRequest();
			}
		});
		// onDestroy removes the activity from this list again, and onError uses the application's
		// finishActivites to close registered activities.
		app.getActivites().add(this);
		// 开始服务
		app.startService();
		// The GPS check only shows a short toast and does not stop the activity from starting.
		boolean isGpsOpen = GpsUtil.isOPen(getApplicationContext());// gps是否打开
		if (!isGpsOpen) {
			Toast.makeText(BaseActivity.this, "请打开GPS,提高定位准确性!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empty hook that runs when the user cancels the progress dialog; subclasses override it to
	 * stop their own work.
	 */
	public void cancelOperation() {

	}

	public void finishAnimate() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showProgressDialog() {
		progressDialog.show();
	}

	protected void showProgressDialog(String msg) {
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		// hide keeps the dialog so the next showProgressDialog can reuse it; onDestroy dismisses
		// it for good.
		progressDialog.hide();
	}

	/**
	 * Opens the next screen with the left-push animation, the counterpart of the right-push used
	 * when going back.
	 */
	public void startActivityAnimate(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void startActivityAnimate(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();
		// Plays the same right-push exit animation as finishAnimate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void cancelRequest() {
		if (httpClient != null) {
			// The true flag lets the client interrupt requests that are already running, not only
			// those still queued.
			httpClient.cancelRequests(this, true);
		}
	}

	/**
	 * This overload takes a full URL and query params. Unlike the RequestUrl overloads, it neither
	 * sets the cookie store nor builds the URL through Config.
	 */
	protected void getJson(String url, RequestParams params, TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		// When offline, the user gets a toast, the progress dialog is hidden and the handler is
		// never called.
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {
			httpClient.get(this, url, params, handler);
		}
	}

	protected void getJson(RequestUrl url, TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {
			// The cookie store is set again on each request, so this client shares the
			// application-wide cookies with every other activity's client.
			httpClient.setCookieStore(app.getCookieStore());
			// Only the path of the built RequestUrl is used; Config.getUrl supplies the rest of
			// the address from the https flag, the carrier and the line name.
			String relativeUrl = url.build().getPath();
			SharedPreferences preferences = getSharedPreferences("LoginLine",
					Context.MODE_PRIVATE);
			// Reads the "LineName" key from the "LoginLine" preferences file, with a fixed default
			// when nothing has been saved.
			String lineName = preferences.getString("LineName", "自动");
			httpClient.get(this,
					Config.getUrl(url.isHttps(), app.getCarrier(), relativeUrl,lineName),
					handler);
		}
	}

	protected void postJson(RequestUrl url, RequestParams params,
			TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {

			httpClient.setCookieStore(app.getCookieStore());
			
			String relativeUrl = url.build().getPath();
			SharedPreferences preferences = getSharedPreferences("LoginLine",
					Context.MODE_PRIVATE);
			String lineName = preferences.getString("LineName", "自动");
			httpClient.post(this,
					Config.getUrl(url.isHttps(), app.getCarrier(), relativeUrl,lineName),
					params, handler);

		}
	}
	protected void postJson(RequestUrl url, String jdata, TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {
			// For https URLs, plain http on port 80 and https on port 443, using RequestUrl's SSL
			// factory, are registered in this client's scheme registry. The registration stays in
			// place for later requests made by the same client.
			if (url.isHttps()) {// https处理
				// 加入https
				SSLSocketFactory socketFactory = RequestUrl.socketFactory(this);
				if (socketFactory == null) {
					ToastUtil.show(this, "初始化ssl出错");
					// When no SSL factory can be built, a toast is shown and no request is sent.
					return;
				}
				Scheme httpScheme = new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80);
				Scheme httpsScheme = new Scheme("https", socketFactory, 443);
				httpClient.getHttpClient().getConnectionManager()
						.getSchemeRegistry().register(httpScheme);
				httpClient.getHttpClient().getConnectionManager()
						.getSchemeRegistry().register(httpsScheme);
			}
			StringEntity postData = null;
			try {
				postData = new StringEntity(jdata, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The StringEntity overload checks connectivity again and performs the actual POST.
			this.postJson(url, postData, handler);
			
		}
	
	}
	protected void postJson(RequestUrl url, JSONObject jdata,
			TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {
			StringEntity postData = null;
			try {
				postData = new StringEntity(jdata.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.postJson(url, postData, handler);
			
		}
	}

	protected void postJson(RequestUrl url, StringEntity postData,
			TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {

			postData.setContentType("text/json");

			httpClient.setCookieStore(app.getCookieStore());
			String relativeUrl = url.build().getPath();
			SharedPreferences preferences = getSharedPreferences("LoginLine",
					Context.MODE_PRIVATE);
			String lineName = preferences.getString("LineName", "自动");
			// The body is sent as a POST with "application/json" passed as the content type, and
			// the response goes to the caller's handler.
			httpClient.post(this,
					Config.getUrl(url.isHttps(), app.getCarrier(), relativeUrl,lineName),
					postData, "application/json", handler);

		}
	}

	protected void putJson(RequestUrl url, String jdata, TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {
			StringEntity postData = null;
			try {
				postData = new StringEntity(jdata, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			this.putJson(url, postData, handler);
			
		}
	
	}
	protected void putJson(RequestUrl url, JSONObject jdata,
			TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {

			StringEntity postData = null;
			try {
				postData = new StringEntity(jdata.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Passes the body to the StringEntity overload, which sends the actual PUT.
			this.putJson(url, postData, handler);
			
			
		}
	}

	protected void putJson(RequestUrl url, StringEntity postData,
			TextHttpResponseHandler handler) {
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {

			postData.setContentType("text/json");
			httpClient.setCookieStore(app.getCookieStore());
			String relativeUrl = url.build().getPath();
			
			
			SharedPreferences preferences = getSharedPreferences("LoginLine",Context.MODE_PRIVATE);
			String lineName = preferences.getString("LineName", "自动");
			// Same steps as the StringEntity POST, but the body is sent with the PUT method.
			httpClient.put(this,
					Config.getUrl(url.isHttps(), app.getCarrier(), relativeUrl,lineName),
					postData, "application/json", handler);

		}
	}

	protected void deleteJson(RequestUrl url, TextHttpResponseHandler handler) {
		
		App app = (App) this.getApplicationContext();
		if (!app.isConnected()) {
			ToastUtil.show(this, "网络断了");
			this.hideProgressDialog();
		} else {

			httpClient.setCookieStore(app.getCookieStore());
			String relativeUrl = url.build().getPath();
			SharedPreferences preferences = getSharedPreferences("LoginLine",
					Context.MODE_PRIVATE);
			String lineName = preferences.getString("LineName", "自动");
			// A DELETE carries no body, so only the URL and handler are passed.
			httpClient.delete(this,
					Config.getUrl(url.isHttps(), app.getCarrier(), relativeUrl,lineName),
					handler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog, cancels this activity's pending requests and removes the activity
		// from the list it joined in onCreate.
		progressDialog.dismiss();
		cancelRequest();
		App app = (App) this.getApplicationContext();
		app.getActivites().remove(this);
	}

	/**
	 * Turns a status code from HttpStatusCodeEnum into feedback for the user. Forbidden signs out
	 * a Service user and sends them to ServiceLoginActivity. NotFound and Unauthorized show the
	 * server's message, Inaccessible shows a fixed network message, and any other code shows the
	 * message followed by the throwable's text.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onError(int statusCode, String errorMessage,
			Throwable throwable) {
				
		// Upgrade Required shows a dialog whose button starts a manual update check for the
		// package "com.dalvaren.as".
		if(HttpStatusCodeEnum.UpgradeRequired.getValue()== statusCode){
			
			App app = (App) this.getApplicationContext();
			String versionName = app.getAppVersion();
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage("您的程序当前版本:"+versionName+"太低了,必须更新程序才能继续使用!")
					.setPositiveButton("检查最新版本",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UpdateHelper.getInstance().manualUpdate("com.dalvaren.as");
								}
							})
					.setTitle("提示")
					.setIcon(android.R.drawable.ic_dialog_info).create();
			dialog.show();
		}else if (HttpStatusCodeEnum.Forbidden.getValue()== statusCode) {//登陆过期
			App app = (App) this.getApplicationContext();
			// Only Service users are redirected here; for any other user, or for no user at all,
			// Forbidden produces no feedback.
			if(app.getUserInfo()!=null && app.getUserInfo().getUserType()==UserTypeEnum.Service){
				//维修工
				app.signOut();
				app.finishActivites(false);
				Intent intent = new Intent(this, ServiceLoginActivity.class);
				this.startActivityAnimate(intent);
			}
		}
		else if(HttpStatusCodeEnum.NotFound.getValue() == statusCode){
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}else if(HttpStatusCodeEnum.Unauthorized.getValue() == statusCode){//需登陆
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}else if (HttpStatusCodeEnum.Inaccessible.getValue() == statusCode) {//网络异常
				Toast.makeText(this, "网络异常，请选择其他线路重试。", Toast.LENGTH_LONG).show();
		} else {
			// For example, a message "Error" with an IOException shows "Error" followed by the
			// exception's toString, and a null throwable shows the message alone.
			Toast.makeText(this,
					errorMessage + (throwable != null ? throwable.toString() : ""),
					Toast.LENGTH_LONG).show();
		}
	}
	


	/**
	 * 程序是否在前台运行，可以用来判断程序是否在后台状态
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not being in the foreground.
		if (appProcesses == null)
			return false;
		// Returns true only when a process named after this app's package has foreground
		// importance.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when switching between this app's own activities, so the foreground
		// check limits clearing the flag and stopping the service to the case where the app itself
		// left the foreground.
		if (!isAppOnForeground()) {// 如果不在前台运行，那么就是后台
			App app = (App) this.getApplicationContext();
			app.setActive(false);
			app.stopService();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		App app = (App) this.getApplicationContext();
		// The flag is false only after onStop saw the app go to the background, so the service is
		// restarted once per return and not on every resume.
		if (!app.isActive()) {// 从后台返回
			app.setActive(true);
			app.startService();
		}

	}
}
