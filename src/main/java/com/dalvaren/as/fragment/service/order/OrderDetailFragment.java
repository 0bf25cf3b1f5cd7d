/*
 * Loads and shows the details of one service order, and wires the customer phone numbers to the
 * dialer. onCreateView reads the list type, order type and id from the arguments, binds the views
 * and calls loadData. loadData fetches Order/GetOrderDetail and hands the parsed OrderDetailInfo
 * to fillControl. The stored orderDetail is shared with the address click handler and
 * getOrderDetail, and stays null until that fetch succeeds. Calling a main number through phone
 * also reports a visit to the server when the list type is UnfinishedAfterCare, and on success
 * sets the host activity's result to OK.
 */
package com.dalvaren.as.fragment.service.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.order.OrderFinishDetailActivity;
import com.dalvaren.as.activity.service.order.ViewLocationActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.OrderDetailInfo;
import com.dalvaren.as.utils.DeviceUtil;
import com.dalvaren.as.utils.PhoneUtils;
import com.dalvaren.as.utils.StringUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

public class OrderDetailFragment extends BaseFragment {
    public static final String P_ORDER_LIST_TYPE = "OrderListType";
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_ORDER_ID = "OrderID";
    TextView txtSource;
    //预约时间
    TextView txtTime;
    //单据类型
    TextView txtOrderType;
    //单号
    TextView txtOrderId;
    //客户姓名
    TextView txtCustomerName;
    //联系电话1
    TextView txtPhone;
    //联系电话2
    TextView txtHomeTel;
    //安装地址
    TextView txtAddress;
    //客户需求
    TextView txtDemand;
    //产品型号
    TextView txtProductName;
    //约定时间
    TextView txtTalkOn;
    //产品分类
    TextView txtProductType;
    //派工对象
    TextView txtDispaching;
    //约定时间说明
    TextView txtTalkOnDesc;
    //约定时间说明的行
    TableRow rowTalkOnDesc;
    //电话2
    TableRow row_otherTel;
    //其他电话
    LinearLayout linearOtherTel;
    /**
     * Read from the arguments; only UnfinishedAfterCare changes behaviour here, by turning calls
     * into visit reports.
     */
    OrderListTypeEnum orderListType;
    OrderTypeEnum orderType;
    String orderID;
    /**
     * Parsed reply of the last successful load; null before that.
     */
    OrderDetailInfo orderDetail;
    int source;

    /**
     * Returns null until loadData has parsed a reply.
     */
    public OrderDetailInfo getOrderDetail() {
        return orderDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        Bundle args = getArguments();
        // A missing P_ORDER_LIST_TYPE defaults to Grab and a missing P_ORDER_TYPE to Install; the
        // arguments Bundle itself must exist.
        orderListType = OrderListTypeEnum.valueOf(args.getInt(P_ORDER_LIST_TYPE, OrderListTypeEnum.Grab.getValue()));
        orderType = OrderTypeEnum.valueOf(args.getInt(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = args.getString(P_ORDER_ID);

        txtSource = (TextView) view.findViewById(R.id.txtSource);
        txtTime = (TextView) view.findViewById(R.id.txtTime);
        txtOrderType = (TextView) view.findViewById(R.id.txtOrderType);
        txtOrderId = (TextView) view.findViewById(R.id.txtOrderId);
        txtCustomerName = (TextView) view.findViewById(R.id.txtCustomerName);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        txtHomeTel = (TextView) view.findViewById(R.id.txtHomeTel);
        txtAddress = (TextView) view.findViewById(R.id.txtAddress);
        txtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map opens only when the address text is non-empty and a detail with a city
                // name has loaded; taps before that do nothing.
                if (!StringUtil.isNullOrEmpty(txtAddress.getText().toString()) &&
                        orderDetail!=null &&
                        !StringUtil.isNullOrEmpty(orderDetail.getCityName())) {
                    //在地图上查看地址
                    Intent intent = new Intent(getActivity(), ViewLocationActivity.class);
                    intent.putExtra("address", txtAddress.getText().toString());
                    intent.putExtra("city", orderDetail.getCityName());
                    startActivityAnimate(intent);
                }
            }
        });
        txtDemand = (TextView) view.findViewById(R.id.txtDemand);
        txtProductName = (TextView) view.findViewById(R.id.txtProductName);
        txtTalkOn = (TextView) view.findViewById(R.id.txtTalkOn);
        txtProductType = (TextView) view.findViewById(R.id.txtProductType);
        txtDispaching = (TextView) view.findViewById(R.id.txtDispaching);
        txtTalkOnDesc = (TextView) view.findViewById(R.id.txtTalkOnDesc);
        rowTalkOnDesc = (TableRow) view.findViewById(R.id.rowTalkOnDesc);
        row_otherTel = (TableRow) view.findViewById(R.id.row_otherTel);
        linearOtherTel = (LinearLayout) view.findViewById(R.id.linearOtherTel);
        // Order types other than Install and Repair leave the label as the layout sets it.
        switch (orderType) {
            case Install:
                txtOrderType.setText("安装单");
                break;
            case Repair:
                txtOrderType.setText("维修单");
                break;
            default:
                break;
        }

        // The buttons and the number texts all dial whatever the text currently shows, and all go
        // through phone, so each of them can trigger the visit report.
        ImageButton btnPhone = (ImageButton) view.findViewById(R.id.btnPhone);
        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone(txtPhone.getText().toString());
            }
        });
        ImageButton btnHomeTel = (ImageButton) view.findViewById(R.id.btnHomeTel);
        btnHomeTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone(txtHomeTel.getText().toString());
            }
        });
        //为textview绑定电话功能
        txtPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone(txtPhone.getText().toString());
            }
        });
        txtHomeTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone(txtHomeTel.getText().toString());
            }
        });

        loadData();
        return view;
    }

    /**
     * Ignores null or empty numbers. The dial request is made first; the SetVisit report follows
     * only for UnfinishedAfterCare lists and does not wait for the call to end.
     */
    private void phone(String phoneString) {
        if (phoneString!=null && phoneString.length()!=0){
            PhoneUtils.phone(getActivity(),phoneString);
            if (orderListType == OrderListTypeEnum.UnfinishedAfterCare){
                RequestUrl request = new RequestUrl();
                request.setHttps(false);
                request.setControlName("Order");
                request.setActionName("SetVisit");
                request.setApiVersion("1.0");

                request.put("orderType", orderType.getValue());
                request.put("orderID", orderID);
                // The application context must be an App instance, or this cast throws
                // ClassCastException before the request is sent.
                request.put("employeeID", ((App) getActivity().getApplicationContext()).getUserInfo().getUserId());
                getJson(request,new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onError(statusCode, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                            MessageResult result = gson.fromJson(responseString, MessageResult.class);
                            // A successful result only sets RESULT_OK on the host, and only while
                            // the fragment is still attached; parse errors are logged, not thrown.
                            if (result.isSucess()) {
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                }
                            }
                        } catch (Exception ex) {
                            DeviceUtil.logCrash(getActivity(), ex);
                        }
                    }
                });
            }
        }
    }

    /**
     * Both callbacks hide the progress dialog before anything else, so it closes whether the
     * request fails or later parsing throws.
     */
    private void loadData() {
        showProgressDialog("加载服务单详情...");
        RequestUrl request = new RequestUrl();
        request.setHttps(true);
        request.setControlName("Order");
        request.setActionName("GetOrderDetail");
        request.setApiVersion("1.0");

        request.put("orderListType", orderListType.getValue());
        request.put("orderType", orderType.getValue());
        // The order id is sent under the key docGuid here, while SetVisit and GetPartUsed send it
        // as orderID.
        request.put("docGuid", orderID);

        getJson(request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                onError(statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                // Parsing and filling are wrapped, so a bad reply or a failing cast in fillControl
                // is logged through DeviceUtil instead of escaping the callback.
                try{
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    orderDetail = gson.fromJson(responseString, OrderDetailInfo.class);
                    fillControl();
                }catch (Exception ex){
                    DeviceUtil.logCrash(getActivity(),ex);
                }
            }
        });
    }

    /**
     * Copies fields of orderDetail into the views and does nothing while it is null.
     */
    private void fillControl() {
        if (orderDetail != null) {
            //订单来源
            txtSource.setText(orderDetail.getSource());
            //预约时间
            //已取消的服务单显示已取消服务
            if (orderDetail.getDelType()==2){
                // Only a DelType of 2 writes the time line; any other value leaves txtTime as the
                // layout sets it.
                txtTime.setText("已取消服务");
            }
            //单号
            txtOrderId.setText(orderDetail.getDocNo());
            //客户姓名
            txtCustomerName.setText(orderDetail.getConsumerName());
            //联系电话1
            txtPhone.setText(orderDetail.getConsumerMobile());
            //联系电话2
            txtHomeTel.setText(orderDetail.getConsumerPhone());
            //安装地址
            txtAddress.setText(orderDetail.getAddress());
            //客户需求
            txtDemand.setText(orderDetail.getRemark1());
            //产品型号
            txtProductName.setText(orderDetail.getProduct());
            //产品分类
            txtProductType.setText(orderDetail.getProductType());
            //派工对象
            txtDispaching.setText(orderDetail.getDispaching());
            // TalkOn is written only when it is present and its raw string does not start with
            // 0001-01-01; otherwise the view keeps its previous text.
            if (orderDetail.getTalkOn() != null && !orderDetail.getTalkOn().getRawDateString().startsWith("0001-01-01"))
                txtTalkOn.setText(orderDetail.getTalkOn().format("YYYY-MM-DD hh:mm"));

            // When photos exist, the host must be OrderFinishDetailActivity; otherwise the cast
            // throws, loadData's catch logs it, and the rest of this method is skipped.
            if (orderDetail.getPhotos().size() > 0) {
                OrderFinishDetailActivity orderFinishDetailActivity = (OrderFinishDetailActivity) getActivity();
                // With no host attached, the method returns here, so the talk description and
                // spare numbers are not shown.
                if (orderFinishDetailActivity == null) return;
                orderFinishDetailActivity.showGalleyMenu();
            }

            // The description row is only ever made visible here, never hidden again.
            if (!StringUtil.isNullOrEmpty(orderDetail.getTalkDesc())) {
                txtTalkOnDesc.setText(orderDetail.getTalkDesc());
                rowTalkOnDesc.setVisibility(View.VISIBLE);
            }
            //填充备用电话
            displayOtherTel(orderDetail.getConsumerMobile2());
        }
    }

    /**
     * Splits a comma-separated list of spare numbers into one row each, with a number text and a
     * call button. These dial directly through PhoneUtils and never send the SetVisit report that
     * phone sends.
     */
    private void displayOtherTel(String otherTel) {
        if (otherTel != null && otherTel.length() > 0) {
            //显示电话2
            row_otherTel.setVisibility(View.VISIBLE);
            // Old rows are removed first, so a repeated fill does not duplicate them.
            linearOtherTel.removeAllViews();
            String[] arrConsumerMobile2 = otherTel.split(",");
            if (arrConsumerMobile2 != null && arrConsumerMobile2.length > 0) {
                // Walks the array from the end, so "111,222" adds the 222 row above the 111 row.
                for (int i = arrConsumerMobile2.length - 1; i >= 0; i--) {
                    LinearLayout linearLayout = new LinearLayout(getActivity());
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    TextView txtTel = new TextView(getActivity());
                    LinearLayout.LayoutParams txtTelLayout = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Weight 1 lets the number take the width the call button leaves over.
                    txtTelLayout.weight = 1;
                    txtTelLayout.gravity = Gravity.CENTER_VERTICAL;
                    txtTel.setLayoutParams(txtTelLayout);
                    txtTel.setText(arrConsumerMobile2[i]);
                    txtTel.setTextSize(16.f);
                    txtTel.setGravity(Gravity.CENTER_VERTICAL);
                    txtTel.setTextColor(Color.rgb(13, 106, 225));
                    txtTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhoneUtils.phone(getActivity(), ((TextView) view).getText().toString());
                        }
                    });
                    linearLayout.addView(txtTel);
                    ImageButton btnTel = new ImageButton(getActivity());
                    // The button keeps its number in the tag because it shows no text to read
                    // back.
                    btnTel.setTag(arrConsumerMobile2[i]);
                    btnTel.setBackgroundResource(R.drawable.icon_phone_pressed);
                    btnTel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PhoneUtils.phone(getActivity(), view.getTag().toString());
                        }
                    });
                    linearLayout.addView(btnTel);
                    linearOtherTel.addView(linearLayout);
                }
            }
        } else {
            // Null or empty input hides the whole spare-number row.
            row_otherTel.setVisibility(View.GONE);
        }
    }
}
