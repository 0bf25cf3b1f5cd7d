/*
 * Splash screen that fades in the logo, waits about two seconds, then opens either the login
 * screen or the main screen depending on whether the stored user is logged in. A background thread
 * reads the user type and sleeps, then posts a Message to the handler field, which runs on the
 * main thread. The handler starts the update check, launches the next screen, finishes this
 * activity, and then uploads locally saved crash records. The upload uses the shared fields
 * arrCrash and uploadIndex. Each record is sent one at a time and deleted only after the server
 * reports success.
 */
package com.dalvaren.as.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qihoo.updatesdk.lib.UpdateHelper;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.AuthMainActivity;
import com.dalvaren.as.activity.service.ServiceLoginActivity;
import com.dalvaren.as.base.BaseActivity;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.model.CrashInfo2;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.UserInfo;
import com.dalvaren.as.model.db.CrashInfo;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.List;

import org.apache.http.Header;

public class StartActivity extends BaseActivity {
	/**
	 * Values for Message.what that tell the handler which screen to open.
	 */
	protected static final int Service = 0;
	protected static final int NotLogin = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// 设置logo动画
		ImageView Start_imageView = (ImageView) findViewById(R.id.Start_imageView);
		Animation imageAnimation = AnimationUtils.loadAnimation(this,
				R.anim.start_logo_alpha);
		Start_imageView.startAnimation(imageAnimation);

		selectIntent();
	}

	private void selectIntent() {
		new Thread() {
			public void run() {
				// Message.obtain takes a message from the shared pool instead of allocating a new
				// one.
				Message msg = Message.obtain();

				App app = (App) getApplicationContext();
				UserInfo userInfo = app.getUserInfo();
				UserTypeEnum userType=userInfo.getUserType();
				// Only the NotLogin type goes to the login screen; every other user type goes to
				// the main screen.
				if (userType == UserTypeEnum.NotLogin) {
					msg.what = StartActivity.NotLogin;
				}  else {
					msg.what = StartActivity.Service;
				}
				
				try {
					// The sleep keeps the splash visible for at least two seconds. If the thread
					// is interrupted, the stack trace is printed and the message is sent early.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Hands the decision to the handler, so that starting the next activity and the
				// transition happen on the main thread.
				StartActivity.this.handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread when the activity is constructed.
	 */
	private Handler handler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UpdateHelper.getInstance().autoUpdate(
					"com.dalvaren.as");
			
			Intent intent = null;
			switch (msg.what) {
			case NotLogin:
				intent = new Intent(StartActivity.this, ServiceLoginActivity.class);
				
				break;
				
			case Service:
				intent = new Intent(StartActivity.this, AuthMainActivity.class);
				break;
				
			default:
				break;
			}
			
			// The transition must be set right after startActivity to take effect.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			// Finishing removes the splash, so Back from the next screen does not return here.
			finish();

			try{
				// The crash upload runs after navigation, and any exception is swallowed so it can
				// never block leaving the splash.
				arrCrash=CrashInfo.all();
				if (arrCrash!=null && arrCrash.size()>0){
					uploadCrash();
				}
			}catch (Exception e){
				
			}
		}
	};
	
	/****崩溃上传api ****/
	List<CrashInfo> arrCrash;
	/**
	 * Position of the next record in arrCrash to send; it advances only after a confirmed upload.
	 */
	int uploadIndex=0;
	
	private void uploadCrash(){
		// This guard ends the chain once uploadIndex reaches the list size, for example after
		// records 0, 1 and 2 of a three-item list.
		if(arrCrash!=null && arrCrash.size()>0 && uploadIndex<arrCrash.size()){
			CrashInfo crash =arrCrash.get(uploadIndex);
			
			RequestUrl request = new RequestUrl();
			request.setApiVersion("1.0");
			request.setControlName("Crash");
			request.setActionName("SaveCrash");
			
			// Copies the stored record's fields into a separate CrashInfo2 object, which is what
			// gets serialized.
			CrashInfo2 crashInfo2=new CrashInfo2();
			crashInfo2.setAppId(crash.AppId );
			crashInfo2.setAppVersion(crash.AppVersion);
			crashInfo2.setCrash(crash.Crash);
			crashInfo2.setCrashOn(crash.CrashOn);
			crashInfo2.setRemark(crash.Remark);
			
		    GsonBuilder builder = new GsonBuilder();    
			// Registers DateTimeAdapter so that DateTime fields such as CrashOn are written
			// through that adapter.
			Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
			String strJson=gson.toJson(crashInfo2);
			
			postJson(request,strJson, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
   					try {
		    			GsonBuilder builder = new GsonBuilder();    
			            Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();                         
			             
						MessageResult result = gson.fromJson(responseString, MessageResult.class);
						// If the result is not a success, or the request fails, the chain stops.
						// The remaining records stay stored locally.
						if(result.isSucess()){
							//上传成功，删除本地崩溃信息，并继续执行
							arrCrash.get(uploadIndex).delete();
							uploadIndex++;
							// Recursing from inside the success callback keeps the uploads
							// strictly sequential, with one request in flight at a time.
							uploadCrash();
						}
					} catch (Exception e) {
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				}
			});
   		}
	}
}
