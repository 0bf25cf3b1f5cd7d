/*
 * Registers push tags for the current user with JPush and then reports them to the server, once
 * per app as tracked by app.isSetTag(). onStartCommand stops at once if tags are already set,
 * there is no user, or the user is NotLogin. Otherwise it fills the tag set and posts
 * MSG_SET_ALIAS to mHandler, which calls JPushInterface.setTags. A result code of 0 posts
 * MSG_SAVE_TAG, which POSTs a DeviceInfo to Push/SetTag2. A successful reply calls app.setTag()
 * and stops the service. Missing network, registration or login, and a failed POST, re-queue the
 * current step after 30 seconds.
 */
package com.dalvaren.as;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.model.DeviceInfo;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.UserInfo;
import com.dalvaren.aslib.http.RequestUrl;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class TagService extends Service {

	protected AsyncHttpClient httpClient;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SAVE_TAG = 1002;
	/**
	 * Retry delay in seconds; multiplied by 1000 it gives 30,000 ms.
	 */
	private static final int seconds = 30;
	/**
	 * Shared by onStartCommand, the JPush call and the upload; it is cleared and refilled on each
	 * start.
	 */
	HashSet<String> tags = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 第一次执行此方法时调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(10000);
		App app = ((App) getApplicationContext());
		httpClient.setUserAgent(app.getUserAgent());
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		// Removes every pending message so no retry runs after the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		App app = ((App) getApplicationContext());
		
		//判断是否设置过别名或标签
		if (app.isSetTag()) {
			this.stopSelf();
		} else {
			UserInfo userInfo = app.getUserInfo();
			if(userInfo == null){
				this.stopSelf();
			}
			else
			{
				UserTypeEnum userType = userInfo.getUserType();
				if(userType == UserTypeEnum.NotLogin){
					this.stopSelf(); 
				}
				else
				{
					String organizationId = userInfo.getCompanyId();
		            String userId = userInfo.getUserId();
		            
		            tags.clear();
		            
		            tags.add(String.valueOf(userType.getValue()));
		            // Company and user IDs are lowercased and stripped of hyphens, e.g. "AB-12"
		            // becomes "ab12".
		            tags.add(organizationId.toLowerCase().replace("-", ""));
		            tags.add(userId.toLowerCase().replace("-", ""));
		            
		            // Starts the chain at once; the handler then calls setTags.
		            setAlias(true);
				}
			}
		}
		return START_STICKY;
	}
	
	/**
	 * Both this method and saveTag queue a message on mHandler: immediately, or after seconds *
	 * 1000 ms.
	 */
	private void setAlias(boolean immediate) {
		Message msg = new Message();
		msg.what = MSG_SET_ALIAS;
		if (immediate) {
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessageDelayed(msg, seconds*1000);
		}
	}
	
	private void saveTag(boolean immediate) {
		Message msg = new Message();
		msg.what = MSG_SAVE_TAG;
		if (immediate) {
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendMessageDelayed(msg, seconds*1000);
		}
	}
	
	// 极光别名回调
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 0 moves straight on to the server upload, 6002 retries setTags after 30 seconds, and
			// any other code schedules nothing further.
			switch (code) {
			case 0:
				saveTag(true);
				break;
			case 6002:
				setAlias(false);// 继续设置别名
				break;
			default:
				break;
			}
		}
	};
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Read on every message; an empty value means the device is not yet registered with
			// JPush.
			String RegistrationID = JPushInterface.getRegistrationID(TagService.this);
			App app = (App) getApplicationContext();
			
			switch (msg.what) {
			case MSG_SET_ALIAS:
				if (!app.isConnected()) {
					setAlias(false);
					return;
				}
				// Retries in 30 seconds until the registration ID is available.
				if(TextUtils.isEmpty(RegistrationID)){
					setAlias(false);
				}else{
					JPushInterface.setTags(TagService.this, tags, mAliasCallback);
				}
				break;
			case MSG_SAVE_TAG:
				// Checked again because the flag may have been set since this message was queued.
				if (app.isSetTag()) {
					TagService.this.stopSelf();
					return;
				}
				
				UserInfo userInfo = app.getUserInfo();
				
				if(userInfo == null){
					saveTag(false);
					return;
				}
				
				if(!userInfo.isLogin()){
					saveTag(false);
					return;
				}
				
				if(!app.isConnected()){
					saveTag(false);
					return;
				}
				
				RequestUrl requestUrl = new RequestUrl();
				requestUrl.setHttps(true);
				requestUrl.setControlName("Push");
				requestUrl.setActionName("SetTag2");
				requestUrl.setApiVersion("1.0");
				
				
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setKey(userInfo.getUserId());
				deviceInfo.setRegistrationID(RegistrationID);
				deviceInfo.setUserType(userInfo.getUserType().getValue());
				deviceInfo.setOSType(1);
				
				StringBuilder tagBuilder = new StringBuilder();
				// Every tag gets a trailing comma, e.g. {"1","ab12"} gives "1,ab12,". HashSet
				// order is unspecified.
				for(String s : tags){
					tagBuilder.append(s+",");
				}
				deviceInfo.setTag(tagBuilder.toString());
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.registerTypeAdapter(UserTypeEnum.class, new UserTypeAdapter()).create();
	            String jsonString = gson.toJson(deviceInfo);
	            StringEntity entity = null;
	            try {
	                entity = new StringEntity(jsonString, "utf-8");
	            } catch (UnsupportedEncodingException e) {
	                e.printStackTrace();
	            }
	            entity.setContentType("text/json");
	            
				// The user agent is refreshed from the app on each upload.
				httpClient.setUserAgent(app.getUserAgent());
				httpClient.setCookieStore(app.getCookieStore());
				
				String path = requestUrl.build().getPath();
                SharedPreferences settingPreferences = getSharedPreferences("LoginLine", MODE_PRIVATE);
                String tempLine = settingPreferences.getString("LineName", "自动");
				final String url = Config.getUrl(requestUrl.isHttps(), app.getCarrier(), path, tempLine);
				httpClient.post(TagService.this, url,
	                    entity, 
	                    "application/json", 
	                    new TextHttpResponseHandler() {

	                        @Override
	                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
	                        	GsonBuilder gsonb = new GsonBuilder();
	        					Gson gson = gsonb.registerTypeAdapter(UserTypeEnum.class, new UserTypeAdapter()).create();
	        					MessageResult model = gson.fromJson(responseString, MessageResult.class);
	        					// Only a reply flagged as successful marks tags as set and stops
	        					// the service; an unsuccessful reply schedules no retry.
	        					if (model.isSucess()) {

	        						App app = ((App) getApplicationContext());
	        						if (app != null) {
	        							app.setTag();
	        				            TagService.this.stopSelf();
	        						}
	        					}
	                        }

	                        @Override
	                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	                        	// Any HTTP failure retries the upload in 30 seconds.
	                        	saveTag(false);
	                        }
	                });
				
				break;
			default:
				
				break;
			}
		}
	};
}
