/*
 * Shows the parts used on one order in a pull-to-refresh list, together with a materials subtotal,
 * a service fee, a total and the amount actually collected. onCreateView reads the order type and
 * ID from the arguments, wires the list to its adapter and schedules a first load 200 ms later.
 * loadData posts a GetPartUsed request; on success it refills the shared parts list, stores
 * serveCost, recomputes the summary lines through getTotalPrice and reports the part count to the
 * host activity. The adapter reads the same parts list, so each change to it is followed by
 * notifyDataSetChanged, and hideTotal can zero the three summary lines without reloading.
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
import com.dalvaren.as.model.holder.RepairMaterialsItemHolder;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

public class RepairMaterialsFragment extends BaseFragment {


    /**
     * Argument keys read in onCreateView, which calls getArguments() without a null check, so the
     * fragment must be given an arguments Bundle before its view is built.
     */
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_ORDER_ID = "OrderID";

    PullToRefreshListView refreshListView;
    MyAdapter myAdapter;

    /**
     * 作业类型
     */
    OrderTypeEnum orderType;
    /**
     * 订单ID
     */
    String orderID;

    TextView txtMaterialsPrice;
    TextView txtServeCost;
    TextView txtTotal;
    TextView txtRealCost;

    /**
     * Shared by loadData, getTotalPrice and the adapter; it is only created in onCreateView, so it
     * is null before that, which is why getTotalPrice and getCount check it.
     */
    List<UsedPartInfo> parts;
    /**
     * Fee from the last successful load; loadData does not reset it, so while a reload runs or
     * after one fails, the fee line and the total still include the previous fee.
     */
    float serveCost = 0f;

    /**
     * When true, getTotalPrice writes 0.00 to the subtotal, fee and total lines whatever the parts
     * are; the collected-amount line is not affected.
     */
    boolean hiddenTotal = false;

    /**
     * Set in onAttach from the host activity, and told the part count after each successful load.
     */
    MaterialsChangedListener materialsChangedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_materials, container, false);

        Bundle arg = getArguments();
        // A missing order type falls back to the Install value.
        orderType = OrderTypeEnum.valueOf(arg.getInt(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = arg.getString(P_ORDER_ID);

        txtMaterialsPrice = (TextView) view.findViewById(R.id.txtMaterialsPrice);
        txtServeCost = (TextView) view.findViewById(R.id.txtServeCost);
        txtTotal = (TextView) view.findViewById(R.id.txtTotal);
        txtRealCost = (TextView) view.findViewById(R.id.txtRealCost);

        parts = new ArrayList<>();


        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        // Only the pull-down gesture is enabled, which triggers loadData; the pull-up callback is
        // left empty.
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

        // Created after parts exists, because getCount and getView read that list.
        myAdapter = new MyAdapter(getActivity());
        actualListView.setAdapter(myAdapter);

        // The first load runs 200 ms later on the list's message queue, not inside onCreateView
        // itself.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);

        return view;
    }

    /**
     * When the fragment is visible, the pull-to-refresh header also shows the reload (setRefreshing
     * only shows it), so the user sees it; a reload already running there is not started again.
     */
    public void reloadData() {
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisible() && refreshListView.isRefreshing()) return;
                if (isVisible()) refreshListView.setRefreshing();
                loadData();
            }
        }, 200);

    }

    /**
     * Stores the flag and redraws the summary lines at once from the current parts and serveCost,
     * without a network request; if called before onCreateView, getTotalPrice skips the still-null
     * text views and the flag applies to later redraws.
     */
    public void hideTotal(boolean hiddenTotal) {
        this.hiddenTotal = hiddenTotal;
        getTotalPrice();
    }


    /**
     * Clearing first means a failed request leaves the list and its subtotal empty, not stale.
     * Only the pull-down callback and the delayed runs call this.
     */
    private void loadData() {
        parts.clear();
        getTotalPrice();
        myAdapter.notifyDataSetChanged();

        // Request for the Order controller's GetPartUsed action, version 1.0, sending the order
        // type's int value and the order ID.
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
                // The spinner is stopped before the error is handed to onError; parts stays empty
                // from the clear above, while serveCost and the collected-amount text keep their
                // old values.
                refreshListView.onRefreshComplete();
                onError(statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                GsonBuilder builder = new GsonBuilder();
                // DateTime fields need the registered DateTimeAdapter to be parsed.
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                GetUsedPartInfo getUsedPartInfo = gson.fromJson(responseString, GetUsedPartInfo.class);

                // Cleared again, so a load that overlapped another lists each part once.
                parts.clear();
                parts.addAll(getUsedPartInfo.getUsedParts());
                serveCost = getUsedPartInfo.getServeCost();
                getTotalPrice();

                myAdapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();

                // Written even when hiddenTotal is true, formatted to two decimals in the default
                // locale.
                txtRealCost.setText(String.format(Locale.getDefault(), "实收金额：%.2f", getUsedPartInfo.getRealCost()));

                // The listener is not called on failure.
                if (materialsChangedListener != null)
                    materialsChangedListener.onMaterialsChanged(parts.size());

            }
        });
    }

    /**
     * Rebuilds the three summary lines from parts and serveCost, or zeros when hiddenTotal is set.
     * Example: parts priced 12.5 with quantity 2 and 3.0 with quantity 1, fee 20, give subtotal 25
     * + 3 = 28.00, fee 20.00, total 48.00. Each text view is null-checked because hideTotal may
     * run before onCreateView.
     */
    private void getTotalPrice() {

        if (hiddenTotal) {
            if (txtMaterialsPrice != null) txtMaterialsPrice.setText(String.format(Locale.getDefault(), "物料金额小计：%.2f", 0f));
            if (txtServeCost != null) txtServeCost.setText(String.format(Locale.getDefault(), "上门服务费：%.2f", 0f));
            if (txtTotal != null) txtTotal.setText(String.format(Locale.getDefault(), "费用合计：%.2f", 0f));

        } else {

            float materialsPrice = 0f;
            if (parts != null) {
                // Float sum of price times quantity over all parts; an empty or null list gives
                // 0.00.
                for (int i = 0; i < parts.size(); i++) {
                    UsedPartInfo item = parts.get(i);
                    materialsPrice += item.getPrice() * item.getQTY();
                }
            }

            if (txtMaterialsPrice != null)
                txtMaterialsPrice.setText(String.format(Locale.getDefault(), "物料金额小计：%.2f", materialsPrice));
            if (txtServeCost != null)
                txtServeCost.setText(String.format(Locale.getDefault(), "上门服务费：%.2f", serveCost));

            float total = materialsPrice + serveCost;
            if (txtTotal != null) txtTotal.setText(String.format(Locale.getDefault(), "费用合计：%.2f", total));
        }
    }


    /**
     * Adapter over the fragment's parts list; rows are recycled, with their child views kept in a
     * holder stored as the view's tag.
     */
    private class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return parts == null ? 0 : parts.size();
        }

        /**
         * Returns the position, not the part; code that needs the part must index parts.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            RepairMaterialsItemHolder holder;
            // A new row looks up its child views once and stores them in the holder, so a recycled
            // row only needs getTag().
            if (view == null) {
                view = inflater.inflate(R.layout.item_repair_materials, parent, false);
                holder = new RepairMaterialsItemHolder();
                view.setTag(holder);

                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                TextView txtPrices = (TextView) view.findViewById(R.id.txtPrices);
                TextView txtID = (TextView) view.findViewById(R.id.txtID);
                TextView txtNum = (TextView) view.findViewById(R.id.txtNum);
                ImageView imgArrow = (ImageView) view.findViewById(R.id.imgArrow);
                holder.setTxtName(txtName);
                holder.setTxtPrices(txtPrices);
                holder.setTxtID(txtID);
                holder.setTxtNum(txtNum);
                holder.setImgArrow(imgArrow);
            } else {
                holder = (RepairMaterialsItemHolder) view.getTag();
            }

            UsedPartInfo item = parts.get(position);
            holder.getTxtName().setText(item.getPartName());
            holder.getTxtPrices().setText(String.valueOf(item.getPrice()));
            holder.getTxtID().setText(item.getPartNum());
            holder.getTxtNum().setText(String.valueOf(item.getQTY()));
            // The arrow is hidden on every row of this list.
            holder.getImgArrow().setVisibility(View.GONE);

            return view;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // MaterialsChangedListener.
        materialsChangedListener = (MaterialsChangedListener) activity;
    }
}
