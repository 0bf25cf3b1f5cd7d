/*
 * Shows a four-tab order screen. Each tab button stores its list type in its tag; clicking a tab
 * highlights it and swaps in a new OrderListFragment for that type. The new fragment keeps the
 * order type that the previous fragment held. On creation the Grab tab is selected and shown, and
 * loadCount fetches counts from Order/GetOrderCount to label the Wait, Processing and Finsh
 * buttons. The search button opens a SearchFragment seeded with the current list type and search
 * string, and its onOK result is passed to the current fragment's search.
 */
package com.dalvaren.as.activity.service.order;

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
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.SearchFragment;
import com.dalvaren.as.fragment.service.order.OrderListFragment;
import com.dalvaren.as.model.OrderCount;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class OrderMangementActivity extends BaseActionBarActivity implements
		View.OnClickListener, ISearchResult {
	Button btnGrab, btnWait, btnProcessing, btnFinsh;
	/**
	 * Starting order type, used only by the first fragment; after that changeFragment reads it
	 * back from the outgoing fragment, so a tab switch keeps whatever type that list was showing.
	 */
	OrderTypeEnum orderType = OrderTypeEnum.Install;
	/**
	 * List type of the tab now shown; the search dialog receives its int value as "ListType".
	 */
	OrderListTypeEnum orderListTypeEnum = OrderListTypeEnum.Grab;
	OrderListFragment orderListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_management);
		addRightMenuButton(R.drawable.search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchFragment searchFragment = new SearchFragment();
				searchFragment.setSearchResult(OrderMangementActivity.this);
				Bundle bundle = new Bundle();
				bundle.putInt("ListType", orderListTypeEnum.getValue());
				searchFragment.setArguments(bundle);
				// Seeds the dialog with the current list's search string whenever a list fragment
				// exists.
				if (orderListFragment != null) {
					searchFragment.setKeyString(orderListFragment
							.getSearchString());
				}
				searchFragment.show(getSupportFragmentManager(), "1");
			}
		});
		btnGrab = (Button) findViewById(R.id.btnGrab);
		// The tag holds the enum's int value; onClick turns it back into a list type through
		// toString and Integer.parseInt, so every button wired to this listener needs such a tag.
		btnGrab.setTag(OrderListTypeEnum.Grab.getValue());
		btnGrab.setOnClickListener(this);
		// Grab starts with the selected look that selectedMenuButton gives, matching the Grab list
		// loaded below.
		btnGrab.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
		btnGrab.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_selected_text_color));

		btnWait = (Button) findViewById(R.id.btnWait);
		btnWait.setTag(OrderListTypeEnum.Wait.getValue());
		btnWait.setOnClickListener(this);
		btnProcessing = (Button) findViewById(R.id.btnProcessing);
		btnProcessing.setTag(OrderListTypeEnum.Processing.getValue());
		btnProcessing.setOnClickListener(this);
		btnFinsh = (Button) findViewById(R.id.btnFinsh);
		btnFinsh.setTag(OrderListTypeEnum.Finsh.getValue());
		btnFinsh.setOnClickListener(this);
		changeFragment(OrderListTypeEnum.Grab, false);
		loadCount();
	}

	private void changeFragment(OrderListTypeEnum listType, boolean animate) {
		changeFragment(listType, animate, false);
	}

	/**
	 * The leftin flag picks push-left over push-right animations and matters only when animate is
	 * true; every call in this class passes animate as false.
	 */
	private void changeFragment(OrderListTypeEnum listType, boolean animate,
			boolean leftin) {
		FragmentTransaction trans = getSupportFragmentManager()
				.beginTransaction();
		if (animate) {
			if (leftin) {
				trans.setCustomAnimations(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				trans.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		// The outgoing fragment's order type is read before it is replaced, so the new list opens
		// with the type the user last had.
		if (orderListFragment != null) {
			orderType = orderListFragment.getOrderType();
		}
		orderListTypeEnum = listType;
		// A fresh fragment is built on every switch; only the order type is carried over, not its
		// search string or loaded rows.
		orderListFragment = new OrderListFragment(listType);
		orderListFragment.setOrderType(orderType);
		trans.replace(R.id.container, orderListFragment).commit();
	}

	@Override
	public void onClick(View v) {
		selectedMenuButton((Button) v);
		// Maps the tag back to its list type, e.g. the tag set from
		// OrderListTypeEnum.Wait.getValue() opens the Wait list.
		changeFragment(OrderListTypeEnum.valueOf(Integer.parseInt(v.getTag()
				.toString())), false);
	}

	/**
	 * 选中当前按钮
	 * 
	 */
	private void selectedMenuButton(Button selectedButton) {
		// All four buttons are reset before the chosen one is restyled; the chosen button is one
		// of the four, so reversing the order would leave it unselected.
		btnGrab.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnWait.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnProcessing
				.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnFinsh.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
		btnGrab.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_text_color));
		btnWait.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_text_color));
		btnProcessing.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_text_color));
		btnFinsh.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_text_color));
		selectedButton.setTextColor(this.getResources().getColor(
				R.color.order_list_menu_selected_text_color));
		selectedButton
				.setBackgroundResource(R.drawable.order_menu_button_pressed_bg);
	}

	/**
	 * 
	 * 更新订单数量
	 * 
	 * @param orderListTypeEnum
	 * @param count
	 */
	public void updateOrderCount(OrderListTypeEnum orderListTypeEnum, int count) {
		// A zero count shows the bare label, and any other count is appended in brackets, e.g.
		// Processing with 3 reads 处理中(3). loadCount never passes Grab, so the Grab label changes
		// only when some caller passes Grab.
		switch (orderListTypeEnum) {
		case Wait:
			btnWait.setText(count == 0 ? "待预约"
					: "待预约(" + String.valueOf(count) + ")");
			break;
		case Processing:
			btnProcessing
					.setText(count == 0 ? "处理中"
							: "处理中(" + String.valueOf(count) + ")");
			break;
		case Finsh:
			btnFinsh.setText(count == 0 ? "已完成"
					: "已完成(" + String.valueOf(count) + ")");
			break;
		case Grab:
			btnGrab.setText(count == 0 ? "抢单"
					: "抢单(" + String.valueOf(count) + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * 加载订单数量
	 */
	private void loadCount() {
		final RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Order");
		request.setActionName("GetOrderCount");
		request.setApiVersion("1.0");
		// The counts are requested for the logged-in user's id taken from App's user info.
		request.put("employeeID", ((App) getApplicationContext()).getUserInfo()
				.getUserId());
		getJson(request, new TextHttpResponseHandler() {
			// On failure the button labels keep their current text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonString) {
				// Any parse error is swallowed here, including a null orderCount from an empty
				// body, and the labels stay unchanged.
				try {
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder
							.registerTypeAdapter(DateTime.class,
									new DateTimeAdapter()).create();
					OrderCount orderCount = gson.fromJson(jsonString,
							OrderCount.class);
					updateOrderCount(OrderListTypeEnum.Wait,
							orderCount.getWaitCount());
					updateOrderCount(OrderListTypeEnum.Processing,
							orderCount.getProcessingCount());
					updateOrderCount(OrderListTypeEnum.Finsh,
							orderCount.getFinshCount());
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onOK(String key) {
		// Forwards the confirmed key to the list now shown; it relies on the fragment that
		// onCreate has already created.
		orderListFragment.search(key);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is started here and closed in onPause, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
