/*
 * Lets the user pick a product and returns it to the calling screen. On creation the spinner is
 * filled with product types. The 查询 button hides the keyboard and starts a new query from page 1,
 * and pulling up at the list end fetches the next page. Both go through loadData, which posts the
 * search key and selected type to Product/GetProducts and appends the results to arrProducts. The
 * adapter and the row click handler both read arrProducts; tapping a row returns that
 * ProductListItem under P_PRODUCT_INFO with RESULT_OK and closes the screen.
 */
package com.dalvaren.as.activity.service.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.model.ProductListItem;
import com.dalvaren.as.model.ProductTypeInfo;
import com.dalvaren.as.model.SearchProductInfo;
import com.dalvaren.as.model.holder.ProductItemHolder;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProductActivity extends BaseActionBarActivity {
	LinearLayout linearMenu;
	ArrayList<ProductListItem> arrProducts;
	MyAdapter adapter;
	PullToRefreshListView refreshListView;
	/**
	 * The 1-based page to request next; it is reset by a new query and advanced only when a page
	 * returns items.
	 */
	int pageIndex = 1;
	int pageSize = 10;
	Spinner spinProductType;
	EditText editTextKey;
	/**
	 * Extra key under which the chosen ProductListItem is returned to the caller.
	 */
	public static final String P_PRODUCT_INFO = "ProductInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		linearMenu = (LinearLayout) findViewById(R.id.linearMenu);
		arrProducts = new ArrayList<ProductListItem>();
		spinProductType = (Spinner) findViewById(R.id.spinProductType);
		editTextKey = (EditText) findViewById(R.id.editTextKey);
		addRightMenuTextButton("查询", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editTextKey.getWindowToken(), 0);
				// Passing true makes this a new query: page 1 and an empty list.
				loadData(true);
			}
		});
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		// Only pulling up from the end is enabled, so the empty pull-down callback never triggers
		// a load.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadData(false);
					}
				});
		ListView actualListView = refreshListView.getRefreshableView();
		adapter = new MyAdapter(this);
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count the list's header row, so position 1 is arrProducts index
				// 0.
				ProductListItem item = arrProducts.get(position - 1);
				Bundle extras = new Bundle();
				// putSerializable requires ProductListItem to be Serializable.
				extras.putSerializable(P_PRODUCT_INFO, item);
				Intent intent = new Intent();
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finishAnimate();
			}
		});
		loadProductType();
	}

	/**
	 * 加载产品类型
	 */
	private void loadProductType() {
		// The progress dialog is hidden in both callbacks, so it closes whether the type request
		// succeeds or fails.
		showProgressDialog("加载产品类型...");
		final RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Product");
		request.setActionName("GetProductType");
		request.setApiVersion("1.0");
		getJson(request, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				hideProgressDialog();
				onError(statusCode, responseString, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				hideProgressDialog();
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.registerTypeAdapter(DateTime.class,
						new DateTimeAdapter()).create();
				// A TypeToken is needed to deserialize into a generic List.
				List<ProductTypeInfo> arrProductType = gson.fromJson(
						responseString,
						new TypeToken<List<ProductTypeInfo>>() {
						}.getType());
				// If the response parses to null, the spinner keeps no adapter and later searches
				// are sent without a type filter.
				if (arrProductType != null) {
					// 建立数据源
					ArrayAdapter<ProductTypeInfo> adapter = new ArrayAdapter<ProductTypeInfo>(
							ProductActivity.this,
							android.R.layout.simple_spinner_item,
							arrProductType);
					// 设置风格
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// 将adapter 添加到spinner中
					spinProductType.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * 加载产品
	 * 
	 * @param pullDownToRefresh
	 */
	private void loadData(boolean pullDownToRefresh) {
		// For a new query the page is reset and old rows are cleared; the list redraws only when
		// the response arrives and calls notifyDataSetChanged.
		if (pullDownToRefresh) {
			pageIndex = 1;
			arrProducts.clear();
		}
		linearMenu.setVisibility(View.VISIBLE);
		final RequestUrl request = new RequestUrl();
		request.setHttps(false);
		request.setControlName("Product");
		request.setActionName("GetProducts");
		request.setApiVersion("1.0");
		// Paging goes in the request parameters, while the key and type filter go in the JSON body
		// built below.
		request.put("pageIndex", pageIndex);
		request.put("pageSize", pageSize);

		String searchString = editTextKey.getText().toString();
		SearchProductInfo searchInfo = new SearchProductInfo();
		searchInfo.setSearchKey(searchString);
		// The cast matches the adapter loadProductType sets; before types arrive the adapter is
		// null and the check below skips the type filter.
		ArrayAdapter<ProductTypeInfo> productTypeAdapter = (ArrayAdapter<ProductTypeInfo>) spinProductType
				.getAdapter();
		if (productTypeAdapter != null && productTypeAdapter.getCount() > 0) {
			String productTypeGuid = productTypeAdapter.getItem(
					spinProductType.getSelectedItemPosition()).getDocGuid();
			searchInfo.setProductTypeGuid(productTypeGuid);
		}
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb
				.registerTypeAdapter(DateTime.class, new DateTimeAdapter())
				.create();
		String json = gson.toJson(searchInfo);
		postJson(request, json, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String jsonString) {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb
						.registerTypeAdapter(DateTime.class,
								new DateTimeAdapter()).create();
				List<ProductListItem> products = gson.fromJson(jsonString,
						new TypeToken<List<ProductListItem>>() {
						}.getType());
				if (products != null) {
					// Each page is appended, so pulling up adds rows below the ones already
					// loaded.
					arrProducts.addAll(products);
				}
				adapter.notifyDataSetChanged();
				// Ends the pull indicator; the failure branch calls it too, so the list never
				// stays stuck in a refreshing state.
				refreshListView.onRefreshComplete();
				// An empty page leaves pageIndex unchanged. After pages 1 and 2 each return 10
				// items, pageIndex is 3; if page 3 is empty, the next pull asks for page 3 again.
				if (products != null && products.size() > 0) {
					pageIndex += 1;
				}
			}

			// On failure the loaded rows and pageIndex are kept, so pulling again retries the same
			// page.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				onError(statusCode, responseString, throwable);
				adapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 产品列表适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return arrProducts.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from arrProducts directly, here and in the click handler, so this
			// returned value is not consulted.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ProductItemHolder h;
			// A row view is inflated only when none is recycled; its TextViews are cached in a
			// ProductItemHolder tag and reused on later binds.
			if (v == null) {
				v = inflater.inflate(R.layout.item_product, parent, false);
				h = new ProductItemHolder();
				v.setTag(h);
				TextView txtSpecs = (TextView) v.findViewById(R.id.txtSpecs);
				TextView txtName = (TextView) v.findViewById(R.id.txtName);
				TextView txtType = (TextView) v.findViewById(R.id.txtType);
				h.setTxtSpecs(txtSpecs);
				h.setTxtName(txtName);
				h.setTxtType(txtType);
			} else {
				h = (ProductItemHolder) v.getTag();
			}
			// Here position is the adapter position with no header offset, unlike the row click
			// handler.
			ProductListItem item = arrProducts.get(position);
			h.getTxtSpecs().setText(item.getSPECS());
			h.getTxtName().setText(item.getName());
			h.getTxtType().setText(item.getType());
			return v;
		}
	}
}
