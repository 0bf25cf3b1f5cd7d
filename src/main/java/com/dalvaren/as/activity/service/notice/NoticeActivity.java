/*
 * Shows a paged list of notices fetched from the server in a pull-to-refresh list, and opens a
 * notice's detail page when one is tapped. Pulling down calls loadData(true), which resets to page
 * 1 and clears arrNotices. Pulling up calls loadData(false), which requests the page held in
 * pageIndex and appends it. arrNotices is the one store shared by the loader, the adapter and the
 * click handler. A tapped unread notice is marked read locally so its marker stays hidden when
 * rows are redrawn.
 */
package com.dalvaren.as.activity.service.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.model.NoticeInfo;
import com.dalvaren.as.model.holder.NoticeItemHolder;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NoticeActivity extends BaseActionBarActivity {

	/**
	 * Notices in display order; a pull-down clears it and each loaded page is appended to it.
	 */
	ArrayList<NoticeInfo> arrNotices;
	PullToRefreshListView refreshListView;
	MyAdapter adapter;
	/**
	 * 1-based number of the next page to request; a pull-down resets it to 1, and it only advances
	 * after a page that returned items.
	 */
	int pageIndex = 1;
	int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		arrNotices = new ArrayList<NoticeInfo>();

		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);

					}
				});

		ListView actualListView = refreshListView.getRefreshableView();
		adapter = new MyAdapter();
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of arrNotices, matching the header row the
				// pull-to-refresh list places first, so position 1 maps to index 0.
				NoticeInfo noticeInfo = arrNotices.get(position - 1);
				// An unread notice has its marker hidden at once through the holder that getView
				// stored on the row's tag.
				if (noticeInfo.getReadCount() == 0) {
					NoticeItemHolder noticeItemHolder = (NoticeItemHolder) view.getTag();
					noticeItemHolder.getImgRead().setVisibility(View.INVISIBLE);
				}
				Intent intent = new Intent(NoticeActivity.this,
						NoticeDetailWebActivity.class);
				intent.putExtra("Notice", noticeInfo);
				startActivityAnimate(intent);
				// Marks the notice read locally so getView keeps its marker hidden when the row is
				// recycled or redrawn.
				noticeInfo.setReadCount(1);
			}
		});

		// Starts the first load with the header spinner showing (setRefreshing only shows it), unless a
		// load is already running. It runs after a short delay because the view is not laid out yet
		// during onCreate.
		refreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (refreshListView.isRefreshing()) return;
				refreshListView.setRefreshing();
				loadData(true);
			}
		}, 200);
	}

	private void loadData(final boolean pullDownToRefresh) {
		if (pullDownToRefresh) {
			// A pull-down restarts from page 1 and empties the list at once, so old rows are not
			// shown while the request runs.
			pageIndex = 1;
			arrNotices.clear();
			adapter.notifyDataSetChanged();
		}
		RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Notice");
		request.setActionName("GetNotices1");
		request.setApiVersion("1.0");
		request.put("pageIndex", pageIndex);
		request.put("pageSize", pageSize);
		request.put("employeeID",
				((App) getApplicationContext()).getUserInfo().getUserId());
		getJson(request, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonString) {
				// The DateTimeAdapter lets Gson turn date fields into date4j DateTime values,
				// which getView formats.
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder
						.registerTypeAdapter(DateTime.class,new DateTimeAdapter())
						.create();
				List<NoticeInfo> notices = gson.fromJson(
						jsonString, new TypeToken<List<NoticeInfo>>() {
						}.getType());
				arrNotices.addAll(notices);
				adapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
				// Example: page 1 returning 10 notices moves pageIndex to 2, while an empty page
				// leaves it unchanged, so the next pull-up asks for the same page again.
				if(notices.size() > 0){
					pageIndex ++;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onError(statusCode, responseString, throwable);
				// pageIndex is left as it was, so the next pull-up retries the same page;
				// onRefreshComplete hides the spinner on failure as on success.
				adapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 
	 * @Description 通知列表adapter
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return arrNotices.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the NoticeInfo; the click handler reads
			// arrNotices directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeItemHolder noticeItemHolder = null;
			// Only new rows are inflated, with their child views cached in a NoticeItemHolder on
			// the row's tag; recycled rows reuse that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_notice, parent, false);

				noticeItemHolder = new NoticeItemHolder();
				convertView.setTag(noticeItemHolder);

				TextView txtTitle = (TextView) convertView
						.findViewById(R.id.txtTitle);
				txtTitle.setMaxLines(2);
				noticeItemHolder.setTxtTitle(txtTitle);

				noticeItemHolder.setTxtDate((TextView) convertView
						.findViewById(R.id.txtDate));

				ImageView imgRead = (ImageView) convertView
						.findViewById(R.id.imgRead);
				noticeItemHolder.setImgRead(imgRead);
			} else {
				noticeItemHolder = (NoticeItemHolder) convertView.getTag();
			}
			NoticeInfo noticeInfo = arrNotices.get(position);
			noticeItemHolder.getTxtDate().setText(
					noticeInfo.getCreateDate().format("YYYY年MM月DD日"));
			noticeItemHolder.getTxtTitle().setText(noticeInfo.getTitle());

			// Visibility is set in both branches because a recycled row may still show the
			// previous item's marker state.
			if (noticeInfo.getReadCount() > 0) {
				noticeItemHolder.getImgRead().setVisibility(View.INVISIBLE);
			} else {
				noticeItemHolder.getImgRead().setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the Umeng analytics session for this screen; onPause makes the matching end call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
