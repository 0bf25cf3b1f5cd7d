/*
 * Shows a pull-to-refresh list of orders for one list type, fixed at construction, and one order
 * type (install or repair), switched with two buttons. Every reload path (buttons, the delayed
 * first load, an activity result, search) skips if a refresh is already running. Otherwise it
 * shows the spinner and calls loadData(true), which resets paging and clears arrOrders before
 * posting the request. A successful response appends items, relabels both buttons with their
 * counts, reports the total to the host activity, and advances the page only when items came back.
 * MyAdapter renders arrOrders, and orderListType and orderType decide which rows each item shows.
 */
package com.dalvaren.as.fragment.service.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.AfterCareActivity;
import com.dalvaren.as.activity.service.order.OrderDetailActivity;
import com.dalvaren.as.activity.service.order.OrderFinishDetailActivity;
import com.dalvaren.as.activity.service.order.OrderMangementActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.OrderListItem;
import com.dalvaren.as.model.OrderListResult;
import com.dalvaren.as.model.SearchInfo;
import com.dalvaren.as.model.holder.OrderListItemHolder;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;

import org.apache.http.Header;

public class OrderListFragment extends BaseFragment {

    /**
     * Backing list shared by the adapter and the item-click handler. It is created fresh on each
     * onCreateView, cleared on a full reload and appended on each successful response.
     */
    ArrayList<OrderListItem> arrOrders;

    PullToRefreshListView refreshListView;

    MyAdapter adapter;

    /**
     * One-based page number sent with the next request. It is reset to 1 on a full reload and
     * incremented only after a response with at least one item, so a pull-up that returns nothing
     * asks for the same page again next time. For example, after a reload and one non-empty
     * pull-up it is 3.
     */
    int pageIndex = 1;
    /**
     * Sent as the page size, but for Grab and Wait lists loadData puts pageSize again as 0.
     */
    int pageSize = 10;

    Button btnInstall;
    Button btnRepair;

    /**
     * Sent in the JSON body of every request as the search key. It is set only by search() and
     * kept across reloads and order-type switches.
     */
    String searchString = "";

    /**
     * Defaults to Grab when the no-argument constructor is used. It decides the pull mode, which
     * detail screen opens, which host activity receives counts, and which rows each item shows.
     */
    OrderListTypeEnum orderListType = OrderListTypeEnum.Grab;
    /**
     * Changed by chooseInstall, chooseRepair and setOrderType. It is sent with each request and
     * picks the type label shown in every row.
     */
    OrderTypeEnum orderType = OrderTypeEnum.Install;

    public OrderListFragment() {
        super();
    }

    public OrderListFragment(OrderListTypeEnum _orderListType) {
        super();
        this.orderListType = _orderListType;
    }

    public String getSearchString() {
        return searchString;
    }

    public OrderTypeEnum getOrderType() {
        return orderType;
    }

    /**
     * Only stores the value. Because onCreateView reads it to pick the initial button, calling
     * this before the view exists decides the first tab. Calling it later changes the value
     * without restyling the buttons or reloading.
     */
    public void setOrderType(OrderTypeEnum orderType) {
        this.orderType = orderType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_list, container, false);

        // Created before the adapter and listeners that read it, so each new view starts with an
        // empty list.
        arrOrders = new ArrayList<>();

        btnInstall = (Button) view.findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseInstall();
                // chooseInstall runs before the busy check, so the tab switches even while a load
                // is running. That running load was built with the previous order type and no new
                // load starts.
                if (refreshListView.isRefreshing()) return;
                refreshListView.setRefreshing();
                loadData(true);
            }
        });

        btnRepair = (Button) view.findViewById(R.id.btnRepair);
        btnRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseRepair();
                if (refreshListView.isRefreshing()) return;
                refreshListView.setRefreshing();
                loadData(true);
            }
        });

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.refreshListView);
        // Grab and Wait allow only pull-down, so they never page. The other list types also allow
        // pull-up to fetch further pages.
        switch (orderListType) {
            case Grab:
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                break;
            case Wait:
                refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                break;
            case Processing:
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                break;
            case Finsh:
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                break;
            case UnfinishedAfterCare:
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                break;
            case FinishedAfterCare:
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                break;
        }

        // Pull-down reloads from page 1. Pull-up appends the next page to the current list.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        ListView actualListView = refreshListView.getRefreshableView();

        adapter = new MyAdapter(getActivity());
        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // the pull-to-refresh list has a header row at position 0
                OrderListItem listItem = arrOrders.get(i - 1);

                // Finsh and both after-care list types open the finish-detail screen, and every
                // other type opens order detail. Both screens receive the list type, the order
                // type and the order's doc guid. Request code 1 is what onActivityResult checks
                // for.
                if (orderListType == OrderListTypeEnum.Finsh || orderListType == OrderListTypeEnum.UnfinishedAfterCare
                        || orderListType == OrderListTypeEnum.FinishedAfterCare) {

                    Intent intent = new Intent(getActivity(), OrderFinishDetailActivity.class);
                    intent.putExtra("OrderListType", orderListType.getValue());
                    intent.putExtra("OrderType", orderType.getValue());
                    intent.putExtra("OrderID", listItem.getDocGuid());
                    startActivityAnimate(intent, 1);
                } else {

                    Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                    intent.putExtra("OrderListType", orderListType.getValue());
                    intent.putExtra("OrderType", orderType.getValue());
                    intent.putExtra("OrderID", listItem.getDocGuid());
                    startActivityAnimate(intent, 1);
                }

            }
        });


        // Restyles the buttons for the initial order type. It also sets the mode to
        // PULL_FROM_START, overriding the per-type mode set above until the first response
        // restores it.
        switch (orderType) {
            case Install:
                chooseInstall();
                break;
            case Repair:
                chooseRepair();
                break;
        }

        // The first load runs 200 ms after the view is built. setRefreshing only shows the
        // header spinner, so loadData(true) follows it, unless a load is already running.
        refreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshListView.isRefreshing()) return;
                refreshListView.setRefreshing();
                loadData(true);
            }
        }, 200);

        return view;
    }

    /**
     * Highlights the install button and dims repair, then stores the order type. The mode set here
     * stays until a load response restores the per-list-type mode. Callers start the reload
     * themselves.
     */
    private void chooseInstall() {
        btnInstall.setBackgroundResource(R.drawable.order_list_bottom_button_selected_bg);
        btnRepair.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnInstall.setTextColor(getResources().getColor(R.color.order_list_bottom_button_selected_text_color));
        btnRepair.setTextColor(getResources().getColor(R.color.order_list_bottom_button_normal_text_color));

        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        orderType = OrderTypeEnum.Install;
    }

    private void chooseRepair() {
        btnRepair.setBackgroundResource(R.drawable.order_list_bottom_button_selected_bg);
        btnInstall.setBackgroundResource(R.drawable.order_menu_button_normal_bg);
        btnRepair.setTextColor(getResources().getColor(R.color.order_list_bottom_button_selected_text_color));
        btnInstall.setTextColor(getResources().getColor(R.color.order_list_bottom_button_normal_text_color));

        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        orderType = OrderTypeEnum.Repair;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for RESULT_OK with request code 1, which are the detail screens opened from
        // item clicks.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            if (refreshListView.isRefreshing()) return;
            refreshListView.setRefreshing();
            loadData(true);
        }
    }

    /**
     * With true, reloads from page 1 and replaces the list. With false, requests pageIndex and
     * appends. The response handlers always end the refresh and restore the pull mode.
     */
    private void loadData(boolean pullDownToRefresh) {

        // Clearing and notifying before the request empties the list on screen while the request
        // is in flight.
        if (pullDownToRefresh) {
            pageIndex = 1;
            arrOrders.clear();
            adapter.notifyDataSetChanged();
        }

        RequestUrl request = new RequestUrl();
        request.setHttps(true);
        request.setControlName("Order");
        request.setActionName("GetOrders");
        request.setApiVersion("1.0");
        request.put("pageIndex", pageIndex);
        request.put("pageSize", pageSize);
        request.put("orderListType", orderListType.getValue());
        request.put("orderType", orderType.getValue());

        // The application context is needed for the employee id, so a detached fragment returns
        // here without sending the request.
        if (getActivity() == null) {
            return;
        }

        App app = (App) getActivity().getApplicationContext();

        request.put("employeeID", app.getUserInfo().getUserId());

        // Grab and Wait send a page size of 0. Together with their pull-down-only mode, this means
        // these lists never request further pages.
        switch (orderListType) {
            case Grab:
            case Wait:
                request.put("pageSize", 0);
                break;
        }

        // The search key travels as a JSON body serialized by Gson with the same DateTime adapter
        // used to parse responses.
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.setSearchKey(searchString);

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
        String json = gson.toJson(searchInfo);

        postJson(request, json, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

                    // The TypeToken keeps the generic item type, so the items deserialize as
                    // OrderListItem rather than untyped maps.
                    OrderListResult<OrderListItem> orders = gson.fromJson(responseString, new TypeToken<OrderListResult<OrderListItem>>() {
                    }.getType());

                    // After a full reload the list was cleared, so these become the first page.
                    // After a pull-up they follow the existing items.
                    arrOrders.addAll(orders.getItem());

                    // Both labels are updated from ICount and MCount whichever order type is
                    // selected, so each tab shows its own total.
                    btnInstall.setText("安装(" + String.valueOf(orders.getICount()) + ")");
                    btnRepair.setText("维修(" + String.valueOf(orders.getMCount()) + ")");

                    // The host activity receives the sum of both counts, e.g. 3 install plus 4
                    // repair gives 7.
                    updateOrderCount(orders.getICount() + orders.getMCount());
                    if (orders.getItem().size() > 0) {
                        pageIndex++;
                    }
                } catch (Exception ex) {
                }


                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();

                // Restores the per-list-type mode. This undoes the PULL_FROM_START set by
                // chooseInstall, chooseRepair or onActivityResult before the load.
                switch (orderListType) {
                    case Grab:
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        break;
                    case Wait:
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        break;
                    default:
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        break;
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list keeps what it had, which is empty after a full reload.
                // pageIndex is unchanged and both labels drop to zero counts.
                onError(statusCode, responseString, throwable);

                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();

                btnInstall.setText("安装(0)");
                btnRepair.setText("维修(0)");

                switch (orderListType) {
                    case Grab:
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        break;
                    case Wait:
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        break;
                    default:
                        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        break;
                }
            }
        });
    }

    /**
     * Casts the host activity by list type. The after-care types require an AfterCareActivity
     * host, and all others require an OrderMangementActivity host. A detached fragment gets null
     * and reports nothing.
     */
    public void updateOrderCount(int count) {
        if (orderListType == OrderListTypeEnum.FinishedAfterCare || orderListType == OrderListTypeEnum.UnfinishedAfterCare) {
            AfterCareActivity afterCareActivity = (AfterCareActivity) getActivity();
            if (afterCareActivity != null) {
                afterCareActivity.updateOrderCount(orderListType, count);
            }
        } else {
            OrderMangementActivity orderMangementActivity = (OrderMangementActivity) getActivity();
            if (orderMangementActivity != null) {
                orderMangementActivity.updateOrderCount(orderListType, count);
            }
        }
    }


    /**
     * The key is stored even before the view exists or while a refresh runs. In those cases no
     * load starts here and the next reload uses the key.
     */
    public void search(String key) {
        searchString = key;
        if (refreshListView != null) {
            if (refreshListView.isRefreshing()) return;
            refreshListView.setRefreshing();
            loadData(true);
        }
    }

    /**
     * Reads arrOrders and the fragment's type fields directly, so it must be notified after every
     * change to the list.
     */
    private class MyAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public MyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrOrders.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        /**
         * Returns the position as the id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View currentView = view;
            OrderListItemHolder orderItemHolder;
            // A new row view gets a holder with all its views looked up once. A recycled row
            // reuses the holder from its tag.
            if (currentView == null) {
                currentView = inflater.inflate(R.layout.item_order, viewGroup, false);
                orderItemHolder = new OrderListItemHolder();
                currentView.setTag(orderItemHolder);

                TextView txtOrderType = (TextView) currentView.findViewById(R.id.txtOrderType);
                TableRow row_source = (TableRow) currentView.findViewById(R.id.row_source);
                TextView txtOrderID = (TextView) currentView.findViewById(R.id.txtOrderID);
                TextView txtTime = (TextView) currentView.findViewById(R.id.txtTime);

                TextView txtSource = (TextView) currentView.findViewById(R.id.txtSource);

                TextView txtCustomerName = (TextView) currentView.findViewById(R.id.txtCustomerName);
                TextView txtPhone = (TextView) currentView.findViewById(R.id.txtPhone);
                TextView txtAddress = (TextView) currentView.findViewById(R.id.txtAddress);
                TextView txtFlow = (TextView) currentView.findViewById(R.id.txtFlow);
                TableRow row_phone = (TableRow) currentView.findViewById(R.id.row_phone);
                TableRow row_flow = (TableRow) currentView.findViewById(R.id.row_flow);
                TableRow row_bespeakOn = (TableRow) currentView.findViewById(R.id.row_bespeakOn);
                TextView txtBespeakOn = (TextView) currentView.findViewById(R.id.txtBespeakOn);
                TableRow row_reminder = (TableRow) currentView.findViewById(R.id.row_reminder);
                TextView txtReminder = (TextView) currentView.findViewById(R.id.txtReminder);

                TableRow row_productType = (TableRow)currentView.findViewById(R.id.row_productType);
                TextView txtProductType = (TextView)currentView.findViewById(R.id.txtProductType);

                orderItemHolder.setTxtOrderType(txtOrderType);
                orderItemHolder.setRow_source(row_source);
                orderItemHolder.setTxtOrderID(txtOrderID);
                orderItemHolder.setTxtTime(txtTime);
                orderItemHolder.setTxtSource(txtSource);
                orderItemHolder.setTxtCustomerName(txtCustomerName);
                orderItemHolder.setTxtPhone(txtPhone);
                orderItemHolder.setTxtAddress(txtAddress);
                orderItemHolder.setTxtFlow(txtFlow);
                orderItemHolder.setRow_phone(row_phone);
                orderItemHolder.setRow_flow(row_flow);
                orderItemHolder.setRow_bespeakOn(row_bespeakOn);
                orderItemHolder.setTxtBespeakOn(txtBespeakOn);
                orderItemHolder.setRow_reminder(row_reminder);
                orderItemHolder.setTxtReminder(txtReminder);
                orderItemHolder.setRow_productType(row_productType);
                orderItemHolder.setTxtProductType(txtProductType);

            } else {
                orderItemHolder = (OrderListItemHolder) currentView.getTag();
            }

            // The row label follows the currently selected order type, not a field of the item.
            switch (orderType) {
                case Install:
                    orderItemHolder.getTxtOrderType().setText("安装单");
                    break;
                case Repair:
                    orderItemHolder.getTxtOrderType().setText("维修单");
                    break;
            }

            OrderListItem item = arrOrders.get(i);


            // Every row starts from default visibility because a recycled view keeps the
            // visibility set for its previous item and list type.
            orderItemHolder.getTxtTime().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_source().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_flow().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_phone().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_bespeakOn().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_reminder().setVisibility(View.VISIBLE);
            orderItemHolder.getRow_productType().setVisibility(View.GONE);

            orderItemHolder.getTxtOrderID().setText(item.getDocNo());

            orderItemHolder.getTxtCustomerName().setText(item.getConsumerName());

            // The mobile number is shown when it has non-blank text. Otherwise the phone field is
            // shown, even if it is empty.
            if (item.getConsumerMobile() != null && item.getConsumerMobile().trim().length() != 0) {
                orderItemHolder.getTxtPhone().setText(item.getConsumerMobile());
            } else {
                orderItemHolder.getTxtPhone().setText(item.getConsumerPhone());
            }
            orderItemHolder.getTxtAddress().setText(item.getAddress());
            orderItemHolder.getTxtFlow().setText(item.getPath());

            orderItemHolder.getTxtSource().setText(item.getSource());
            // A null appointment, or one whose raw text starts with 0001-01-01, leaves the text
            // empty, and the check at the end then hides the row. Other values are formatted with
            // date4j as year-month-day hour:minute.
            if (item.getBespeakOn() != null && item.getBespeakOn().getRawDateString().startsWith("0001-01-01") == false) {
                orderItemHolder.getTxtBespeakOn().setText(item.getBespeakOn().format("YYYY-MM-DD hh:mm"));
            } else {
                orderItemHolder.getTxtBespeakOn().setText("");
            }
            orderItemHolder.getTxtReminder().setText(String.valueOf(item.getReminder()));

            orderItemHolder.getTxtProductType().setText(item.getProductBigType());

            // Grab shows only the product-type row among the optional rows. Wait hides the
            // reminder when it is 0, plus the appointment row and time. After-care types hide
            // reminder and appointment. Other types hide a zero reminder and the time.
            if (orderListType == OrderListTypeEnum.Grab) {
                orderItemHolder.getRow_reminder().setVisibility(View.GONE);
                orderItemHolder.getRow_flow().setVisibility(View.GONE);
                orderItemHolder.getRow_phone().setVisibility(View.GONE);
                orderItemHolder.getRow_bespeakOn().setVisibility(View.GONE);
                orderItemHolder.getRow_productType().setVisibility(View.VISIBLE);
            } else if (orderListType == OrderListTypeEnum.Wait) {
                if (item.getReminder() == 0) {
                    orderItemHolder.getRow_reminder().setVisibility(View.GONE);
                }
                orderItemHolder.getRow_bespeakOn().setVisibility(View.GONE);
                orderItemHolder.getTxtTime().setVisibility(View.GONE);
            } else if (orderListType == OrderListTypeEnum.UnfinishedAfterCare
                    || orderListType == OrderListTypeEnum.FinishedAfterCare) {
                orderItemHolder.getRow_reminder().setVisibility(View.GONE);
                orderItemHolder.getRow_bespeakOn().setVisibility(View.GONE);
            } else {
                if (item.getReminder() == 0) {
                    orderItemHolder.getRow_reminder().setVisibility(View.GONE);
                }
                orderItemHolder.getTxtTime().setVisibility(View.GONE);
            }

            // For finished orders, delType 2 shows the time view with the cancellation text. Any
            // other value hides it and clears its text.
            if (orderListType == OrderListTypeEnum.Finsh) {
                if (item.delType == 2) {
                    orderItemHolder.getTxtTime().setVisibility(View.VISIBLE);
                    orderItemHolder.getTxtTime().setText("已取消服务");
                } else {
                    orderItemHolder.getTxtTime().setVisibility(View.GONE);
                    orderItemHolder.getTxtTime().setText("");
                }
            }

            // Runs last, so an empty appointment text hides its row for every list type, including
            // rows made visible above.
            if (orderItemHolder.getTxtBespeakOn().getText().length() == 0) {
                orderItemHolder.getRow_bespeakOn().setVisibility(View.GONE);
            }

            return currentView;
        }
    }
}
