/*
 * Shows the parts used on one order as a pull-to-refresh list, with cost totals below it.
 * onCreateView reads the order type and id from the arguments, binds the views and schedules the
 * first loadData. A pull-down or a call to reloadData runs loadData again. loadData empties the
 * shared parts list and asks the Order/GetPartUsed action for the parts, the service cost and the
 * real cost. It then refills the list, lets getTotalPrice redraw the subtotal lines and reports
 * the part count to the host activity, which onAttach stores as the listener.
 */
package com.dalvaren.as.fragment.service.order;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.MaterialsChangedListener;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.GetUsedPartInfo;
import com.dalvaren.as.model.UsedPartInfo;
import com.dalvaren.as.model.holder.InstallMaterialsItemHolder;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class InstallMaterialsFragment extends BaseFragment {
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_ORDER_ID = "OrderID";

    MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter; it is filled only from a server reply and cleared at the start
     * of every load.
     */
    List<UsedPartInfo> parts;
    PullToRefreshListView refreshListView;
    OrderTypeEnum orderType;
    String orderID;

    TextView txtMaterialsPrice;
    //上门服务费
    TextView txtServeCost;
    //费用合计:
    TextView txtTotal;
    //实收金额:
    TextView txtRealCost;
    /**
     * Service cost from the last successful reply. It starts at 0 and is kept between loads, so
     * getTotalPrice still adds it while a reload is pending.
     */
    float serveCost = 0;


    /**
     * Host activity, cast in onAttach; it is given the new part count after each successful load.
     */
    MaterialsChangedListener materialsChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install_materials, container, false);
        // The arguments Bundle must be set. A missing P_ORDER_TYPE falls back to the Install
        // value, and a missing P_ORDER_ID leaves orderID null, which is then sent in the request.
        Bundle args = getArguments();
        orderType = OrderTypeEnum.valueOf(args.getInt(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = args.getString(P_ORDER_ID);

        txtMaterialsPrice = (TextView) view.findViewById(R.id.txtMaterialsPrice);
        txtServeCost = (TextView) view.findViewById(R.id.txtServeCost);
        txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        txtRealCost = (TextView) view.findViewById(R.id.txtRealCost);

        parts = new ArrayList<>();
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        // Only pull-from-start is enabled, so the pull-up callback below is not expected to fire.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        ListView actualListView = refreshListView.getRefreshableView();

        myAdapter = new MyAdapter(getActivity());
        actualListView.setAdapter(myAdapter);

        // The first load runs 200 ms later on the UI thread, after the view has been returned;
        // unlike reloadData, it never calls setRefreshing.
        refreshListView.postDelayed(new Runnable() {
            @Override public void run() {
                loadData();
            }
        }, 200);

        return view;
    }

    /**
     * When the fragment is visible, this shows the refresh header first and does nothing if a
     * refresh is already running; when hidden, it loads straight away.
     */
    public void reloadData() {
        refreshListView.postDelayed(new Runnable() {
            @Override public void run() {
                if (isVisible()) {
                    if (refreshListView.isRefreshing()) return;
                    refreshListView.setRefreshing();
                    loadData();
                } else {
                    loadData();
                }
            }
        }, 200);
    }

    private void loadData() {
        // Clearing and redrawing before the request makes the subtotal read 0.00 while waiting;
        // with a previous serveCost of 30, the total line reads 30.00 until the reply arrives.
        parts.clear();
        getTotalPrice();
        myAdapter.notifyDataSetChanged();

        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Order");
        request.setActionName("GetPartUsed");
        request.setApiVersion("1.0");

        request.put("orderType", orderType.getValue());
        request.put("orderID", orderID);

        getJson(request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(statusCode, responseString, throwable);
                // The header is closed on failure too, otherwise the refresh indicator would keep
                // spinning.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                GetUsedPartInfo usedPart = gson.fromJson(responseString, GetUsedPartInfo.class);
                // Clearing again here means a reply replaces the list rather than appending to
                // whatever another load left in it.
                parts.clear();
                parts.addAll(usedPart.getUsedParts());
                serveCost = usedPart.getServeCost();
                getTotalPrice();
                myAdapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
                // The real cost is taken straight from the reply and is not derived from the
                // computed total.
                txtRealCost.setText(String.format(Locale.getDefault(), "实收金额：%.2f", usedPart.getRealCost()));

                if (materialsChangedListener != null) {
                    materialsChangedListener.onMaterialsChanged(parts.size());
                }
            }
        });
    }

    /**
     * Sums price times quantity over all parts for the materials line, then adds serveCost for the
     * total line. Example: parts of 12.5 x 2 and 5 x 1 give 30.00, and with serveCost 20 the total
     * reads 50.00. An empty list gives a materials subtotal of 0.00.
     */
    private void getTotalPrice() {
        float total = 0;
        if (parts!=null && parts.size()>0) {
            for (int i = 0; i < parts.size(); i++) {
                UsedPartInfo part=parts.get(i);
                total = total + part.getPrice()*part.getQTY();
            }
        }
        if (txtMaterialsPrice!=null){
            txtMaterialsPrice.setText(String.format(Locale.getDefault(),"物料金额小计：%.2f",total));
        }
        if (txtServeCost!=null){
            txtServeCost.setText(String.format(Locale.getDefault(),"上门服务费：%.2f",serveCost));
        }
        total = total + serveCost;
        if (txtTotal!=null){
            txtTotal.setText(String.format(Locale.getDefault(),"费用合计：%.2f",total));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MaterialsChangedListener, or this cast throws
        // ClassCastException.
        materialsChangedListener = (MaterialsChangedListener) activity;
    }

    /**
     * Draws one row per entry of the outer parts list, reading it directly, so
     * notifyDataSetChanged is needed after every change to that list.
     */
    private class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (parts == null) return 0;
            return parts.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the UsedPartInfo.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            InstallMaterialsItemHolder holder;
            // New rows look up their child views once and cache them in a holder on the tag;
            // recycled rows reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.item_install_materials, viewGroup, false);
                holder = new InstallMaterialsItemHolder();
                view.setTag(holder);

                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                TextView txtPrices = (TextView) view.findViewById(R.id.txtPrices);
                TextView txtNum = (TextView) view.findViewById(R.id.txtNum);
                ImageView imgArrow = (ImageView)view.findViewById(R.id.imgArrow);

                holder.setTxtName(txtName);
                holder.setTxtPrices(txtPrices);
                holder.setTxtNum(txtNum);
                holder.setImgArrow(imgArrow);
            } else {
                holder = (InstallMaterialsItemHolder) view.getTag();
            }

            UsedPartInfo part = parts.get(i);
            holder.getTxtName().setText(part.getPartName());
            holder.getTxtPrices().setText(String.valueOf(part.getPrice()));
            holder.getTxtNum().setText(String.valueOf(part.getQTY()));
            // The arrow is hidden on every row, recycled ones included.
            holder.getImgArrow().setVisibility(View.GONE);

            return view;
        }
    }
}
