/*
 * Screen that lists after-care orders under two toggle buttons, one for unfinished orders and one
 * for finished ones. Each button stores its list type's integer value as its tag. A click restyles
 * the buttons and replaces the container with a new OrderListFragment for that type. The search
 * button opens a SearchFragment, prefilled with the current fragment's search string. Its result
 * returns through the ISearchResult callbacks and is forwarded to that fragment. On creation the
 * screen also requests both order counts from the server and writes them into the button labels.
 */
package com.dalvaren.as.activity.service;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.ISearchResult;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.fragment.SearchFragment;
import com.dalvaren.as.fragment.service.order.OrderListFragment;
import com.dalvaren.as.model.AfterCareOrderCount;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class AfterCareActivity extends BaseActionBarActivity implements
		View.OnClickListener,ISearchResult {
		Button btnUnfinished;
		Button btnFinished;
	
		/**
		 * Always points to the most recently created list fragment, so search and prefill act on
		 * the visible list.
		 */
		OrderListFragment orderListFragment;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_after_care);
			
			
			// 增加按钮
			addRightMenuButton(R.drawable.search, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchFragment searchFragment = new SearchFragment();
					// The activity is registered as the receiver, so the search result arrives in
					// onOK or onCancel below.
					searchFragment.setSearchResult(AfterCareActivity.this);
					if (orderListFragment != null) {
						searchFragment.setKeyString(orderListFragment
								.getSearchString());
					}
					searchFragment.show(getSupportFragmentManager(), "1");
				}
			});

			btnUnfinished = (Button)findViewById(R.id.btnUnfinished);
			// The tag holds the enum's integer value; onClick turns it back into the enum through
			// toString, parseInt and valueOf.
			btnUnfinished.setTag(OrderListTypeEnum.UnfinishedAfterCare.getValue());
			btnUnfinished.setOnClickListener(this);
			// Styles the unfinished button as selected, matching the unfinished list shown by
			// changeFragment below.
			btnUnfinished.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
			btnUnfinished.setTextColor(getResources().getColor(R.color.order_list_menu_selected_text_color));
			
			btnFinished = (Button)findViewById(R.id.btnFinished);
			btnFinished.setTag(OrderListTypeEnum.FinishedAfterCare.getValue());
			btnFinished.setOnClickListener(this);
			
			changeFragment(OrderListTypeEnum.UnfinishedAfterCare,false);
			loadCount();
		}
	
		@Override
		public void onClick(View v) {
			selectedMenuButton((Button)v);
			// Restyles the buttons first, then shows the list for the tapped button's type.
			changeFragment(OrderListTypeEnum.valueOf(Integer.parseInt(v.getTag().toString())),false);
		}
	
		private void changeFragment(OrderListTypeEnum listType,boolean animate){
			// Both callers in this file pass animate as false, so the animation branches are not
			// used here.
			changeFragment(listType,animate,false);
		}
		private void changeFragment(OrderListTypeEnum listType,boolean animate,boolean leftin) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			if (animate) {
				if (leftin) {
					trans.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					trans.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
			// A fresh fragment is built on each switch, so the previous list's state and search
			// string are not kept.
			orderListFragment = new OrderListFragment(listType);
			trans.replace(R.id.container, orderListFragment).commit();
		}
		/**
		 * Resets both buttons to the normal style, then applies the selected style to the one
		 * tapped, so exactly one looks selected.
		 */
		private void selectedMenuButton(Button selectedButton){
			btnUnfinished.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
			btnFinished.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
			btnUnfinished.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
			btnFinished.setTextColor(getResources().getColor(R.color.order_list_menu_text_color));
			
			
			selectedButton.setTextColor(getResources().getColor(R.color.order_list_menu_selected_text_color));
			selectedButton.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
		}
		
		private void loadCount(){
			RequestUrl request = new RequestUrl();
			request.setHttps(false);
			request.setControlName("Order");
			request.setActionName("GetAfterCareOrderCount");
			request.setApiVersion("1.0");
			// Counts are requested for the current user's id, taken from the application's user
			// info.
			request.put("employeeID", ((App)getApplicationContext()).getUserInfo().getUserId());
	
			getJson(request, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String jsonString) {
					GsonBuilder builder = new GsonBuilder();    
			        Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();  
					// Parses with the same DateTime-aware Gson setup used for other responses.
					AfterCareOrderCount afterCareOrderCount=gson.fromJson(jsonString, AfterCareOrderCount.class);
					
					updateOrderCount(OrderListTypeEnum.UnfinishedAfterCare,afterCareOrderCount.getUnFinishedCount());
					updateOrderCount(OrderListTypeEnum.FinishedAfterCare,afterCareOrderCount.getFinishedCount());
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Failures are passed to the base class's onError together with the status
					// code and response text.
					onError(statusCode, responseString, throwable);
				}
	
			});
		}
		public void updateOrderCount(OrderListTypeEnum orderListTypeEnum,int count){
			// List types other than the two after-care values leave both labels unchanged.
			switch (orderListTypeEnum) {
			case UnfinishedAfterCare:
				// A count of 0 shows the bare label, while a count of 5 gives the label followed
				// by (5).
				btnUnfinished.setText(count == 0 ? "未完成" : "未完成("
						+ String.valueOf(count) + ")");
				break;
			case FinishedAfterCare:
				btnFinished.setText(count == 0 ? "已完成" : "已完成("
						+ String.valueOf(count) + ")");
				break;
			}
		}
	
		@Override
		public void onOK(String key) {
			// Forwards the entered key to the current list fragment.
			orderListFragment.search(key);
		}
	
		@Override
		public void onCancel() {
		}
		
		@Override
        public void onResume() {

			super.onResume();

			// Umeng analytics session tracking, paired with MobclickAgent.onPause in onPause.
			MobclickAgent.onResume(this);

		}
		@Override
        public void onPause() {

			super.onPause();

			MobclickAgent.onPause(this);

		}
	}
