/*
 * Main screen after login: a two-page ViewPager holding a portal page and a person-center page,
 * with a custom bottom tab bar. Tab taps and page swipes both end in selectHomeTab or
 * selectPersonCenterTab. These set the pager page and restyle the icons, backgrounds and text of
 * both tabs. The action bar gets a logo on the left and a settings button on the right that opens
 * SettingActivity. On creation, a logged-in user triggers at most one "logincount" analytics event
 * per calendar day, with the last date kept in SharedPreferences. Pressing Back twice within two
 * seconds asks the App to finish its activities.
 */
package com.dalvaren.as.activity.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.SettingActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.controls.MyViewPager;
import com.dalvaren.as.fragment.service.PersonCenterFragment;
import com.dalvaren.as.fragment.service.PortalFragment;
import com.dalvaren.as.utils.DateUtils;

import hirondelle.date4j.DateTime;

/**
 * 主界面
 * 
 */
public class AuthMainActivity extends BaseActionBarActivity {
	/**
	 * Both page fragments are created once in onCreate, and the adapter hands out these same
	 * instances.
	 */
	PortalFragment protalFragment;
	PersonCenterFragment personCenterFragment;
	
	LinearLayout linearProtal;
	LinearLayout linearPersonCenter;
	
	Button btnProtal;
	Button btnPersonCenter;
	
	ImageView imgProtal;
	ImageView imgPersonCenter;
	
	MyViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_main);
		hideBackButton();
		// 添加左边menu
		ImageView logoView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) getResources().getDimension(
						R.dimen.actionbar_logo_menu_width),
				(int) getResources().getDimension(R.dimen.menu_width));
		params.gravity = Gravity.CENTER_VERTICAL;
		logoView.setLayoutParams(params);
		logoView.setImageResource(R.drawable.actionbarlogo);
		addLeftMenuView(logoView);
		
		protalFragment = new PortalFragment();
		personCenterFragment = new PersonCenterFragment();
		
		linearProtal = (LinearLayout)findViewById(R.id.linearProtal);
		linearPersonCenter = (LinearLayout)findViewById(R.id.linearPersonCenter);
		btnProtal = (Button)findViewById(R.id.btnProtal);
		btnPersonCenter = (Button)findViewById(R.id.btnPersonCenter);
		imgProtal = (ImageView)findViewById(R.id.imgProtal);
		imgPersonCenter = (ImageView)findViewById(R.id.imgPersonCenter);
		
		// The button and the layout around it call the same method, so a tap anywhere on the tab
		// selects it.
		btnProtal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectHomeTab();
			}
		});
		linearProtal.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectHomeTab();
			}
		});
		btnPersonCenter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectPersonCenterTab();
			}
		});
		linearPersonCenter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectPersonCenterTab();
			}
		});
		
		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		// A limit of 2 covers both pages, so neither page fragment is torn down while switching.
		viewPager.setOffscreenPageLimit(2);
		// A swipe runs the same selection method as a tap, so the tab styling follows the visible
		// page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					selectHomeTab();
					break;
				case 1:
					selectPersonCenterTab();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		addRightMenuButton(R.drawable.setting, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置
				Intent intent = new Intent(AuthMainActivity.this,SettingActivity.class);
				
				startActivityAnimate(intent);
			}
		});
		
		logLogin();
	}
	
	private void logLogin(){
	    App app=(App)getApplication();
	    // The daily count is only recorded for a logged-in user.
	    if(app.getUserInfo().isLogin()){
	    	SharedPreferences preferences = getSharedPreferences("UserLoginPreferences", MODE_PRIVATE);
	    	String lastLoginDateString=preferences.getString("LastLoginDate", "");
	    	// An empty string is the default when no date has been saved yet, so the first login
	    	// on the device always counts.
	    	if(lastLoginDateString.equals("")){
				//没有此天登陆用户统计
				//'用户每天第一次登陆,统计每天活跃用户数
				MobclickAgent.onEvent(getApplicationContext(), "logincount");
				SharedPreferences.Editor  editor  =  preferences.edit();  			          
				// The date is saved as yyyy-MM-dd text, which the date4j DateTime constructor
				// below parses back.
				editor.putString("LastLoginDate", DateUtils.getCurrentDateString("yyyy-MM-dd"));
				editor.commit();	    		
	    	}else{
	    		DateTime dtLast=new DateTime(lastLoginDateString);
	    		DateTime dtCurrent=new DateTime(DateUtils.getCurrentDateString("yyyy-MM-dd"));
	    		int compareResult=dtLast.compareTo(dtCurrent);
	    		// Any difference counts as a new day. If the stored date is yesterday's, the event
	    		// fires and today's date replaces it; a second login today compares equal and
	    		// records nothing.
	    		if(compareResult!=0){
	    			//天登陆用户统计
	    			//'用户每天第一次登陆,统计每天活跃用户数
	    			MobclickAgent.onEvent(getApplicationContext(), "logincount");
	    			SharedPreferences.Editor  editor  =  preferences.edit();  			          
	    			editor.putString("LastLoginDate", DateUtils.getCurrentDateString("yyyy-MM-dd"));
	    			editor.commit();	
	    			
	    		}
	    	}
			
	    }
	}
	
	private class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 returns the person-center fragment.
			return position == 0 ? protalFragment : personCenterFragment;
		}

		@Override
		public int getCount() {

			// Fixed at two pages, matching positions 0 and 1 handled in onPageSelected.
			return 2;
		}
	}
	private void selectHomeTab(){
		viewPager.setCurrentItem(0);
		imgProtal.setImageResource(R.drawable.home_icon_p);
		imgPersonCenter.setImageResource(R.drawable.setting_icon);
		linearProtal.setBackgroundResource(R.drawable.tabbg_p);
		linearPersonCenter.setBackgroundResource(R.drawable.tabbg);
		
		btnProtal.setTextColor(getResources().getColor(R.color.white));
		btnPersonCenter.setTextColor(getResources().getColor(R.color.tabbar_text_normal_color));
	}
	
	private void selectPersonCenterTab(){
		viewPager.setCurrentItem(1);
		imgProtal.setImageResource(R.drawable.home_icon);
		imgPersonCenter.setImageResource(R.drawable.setting_icon_p);
		
		linearProtal.setBackgroundResource(R.drawable.tabbg);
		linearPersonCenter.setBackgroundResource(R.drawable.tabbg_p);
		
		btnPersonCenter.setTextColor(getResources().getColor(R.color.white));
		btnProtal.setTextColor(getResources().getColor(R.color.tabbar_text_normal_color));
	}
	
	/**
	 * exitTime starts at 0, so the first Back press always shows the toast, because the current
	 * time minus 0 is far above waitTime.
	 */
	private long exitTime = 0L;
	private long waitTime = 2000L;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// With a toast shown at time t, a second press at t+1500 ms is under 2000 ms and
			// exits. A press at t+2500 ms shows the toast again and resets exitTime.
			if ((currentTime - exitTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = currentTime;
			} else {
				App app = (App) getApplicationContext();
				app.finishActivites(true);
			}
		} else {
			// Keys other than Back get the default handling.
			return super.onKeyDown(keyCode, event);
		}

		// Returning true consumes Back, so the default behaviour does not close this activity on
		// the first press.
		return true;
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
    public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
