/*
 * Drives a repair-order completion form: it fetches the order's finish details from the server, or
 * restores them after recreation, and fills the controls. The user identifies the product by a
 * typed or scanned barcode or by picking it from a list, and that choice reloads the
 * fault-phenomenon and fault-cause spinners. The shared repairFinishOrderDetailResult model is
 * filled from the controls by getValue before saveData (isSave 1) or submitData. submitData
 * validates the model and may first fetch the photo location and plan a driving route to fill in
 * mileage. Editing the barcode box by hand clears the product, because this fragment is also the
 * box's TextWatcher.
 */
package com.dalvaren.as.fragment.service.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.ProtectCallBackListener;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.CaptureActivity;
import com.dalvaren.as.activity.service.order.ProductActivity;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.enumerate.OrderListTypeEnum;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.fragment.DateTimePickerFragment;
import com.dalvaren.as.model.ConkOutCauseInfo;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.OrganizationLatLng;
import com.dalvaren.as.model.PhenomenonInfo;
import com.dalvaren.as.model.ProductInfo;
import com.dalvaren.as.model.ProductListItem;
import com.dalvaren.as.model.RepairFinishOrderDetail;
import com.dalvaren.as.model.RepairFinishOrderDetailApp;
import com.dalvaren.as.model.RepairFinishOrderDetailResult;
import com.dalvaren.as.model.db.OrderImageLocation;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Serves as the date-picker callback for the buy date and as the TextWatcher on editBarCode. The
 * watcher is attached in onResume and detached in onPause. It is also removed around every
 * programmatic setText on editBarCode, so only user edits reset the product.
 */
public class RepairFinishFragment extends BaseFragment implements DateTimePickerFragment.DateIimerPickerInterface, TextWatcher {

    /**
     * Product identity from the last barcode lookup, product pick or loaded detail; an empty
     * string means none. getValue copies it, with productType, productMold and productionDate,
     * into the detail, and afterTextChanged wipes all four.
     */
    String productID = "";
    public String productType = "";
    public String productMold = "";
    /**
     * A null value means unknown. getProductDate and getValue then use 0001-01-01, and
     * onSaveInstanceState stores it as an empty string.
     */
    DateTime productionDate;

    /**
     * When true, checkValue requires a non-empty barcode. It becomes false when a product is
     * picked from the list or the loaded detail already has a product GUID, and true again after a
     * successful barcode lookup.
     */
    boolean isCheckBarCode = true;
    /**
     * Consumes the first selection event of spin_fault_appearance after bindControl installs its
     * listener. The initial automatic selection therefore does not reload, and so empty, the cause
     * list that was just loaded. It is saved and restored across recreation.
     */
    boolean isFirstLoad = true;

    TableRow row_protect;
    Spinner spin_protect;

    // 购买日期
    TableRow row_buy_date;
    EditText editBuyDate;

    // 机器条码
    TableRow row_machine_barcode;
    EditText editBarCode;
    ImageButton btnMachineBarcode;

    // 产品名称
    TableRow row_product_name;
    EditText editProductName;
    ImageButton btnProduct;

    /**
     * Returns null for a null, empty or all-zero GUID string, so checkValue treats all three as no
     * product selected.
     */
    public String getProductID() {
        if (productID == null || productID.equals("") || productID.equals("00000000-0000-0000-0000-000000000000")) {
            return null;
        }
        return productID;
    }

    // 故障现象
    TableRow row_fault_appearance;
    Spinner spin_fault_appearance;

    // 故障原因
    TableRow row_fault_reason;
    Spinner spin_fault_reason;

    // 故障说明
    TableRow row_fault_desc;
    EditText editFaultDesc;

    // 返利说明
    TableRow row_feedback;
    EditText editFeedback;

    // 是否计算里程
    TableRow row_calculate;
    RadioButton radio_button_calculate_yes;
    RadioButton radio_button_calculate_no;

    TextView txtOrderID;

    // 完工类型 上门 送修
    Spinner spin_finish_type;
    EditText editRemark02;

    /**
     * Shared model, set by loadData or rebuilt on restore and null until then. getProductInfo and
     * onSaveInstanceState check for null; getValue, checkValue, submit and bindControl assume it
     * is set.
     */
    RepairFinishOrderDetailResult repairFinishOrderDetailResult;

    /**
     * Argument keys read in onCreateView. A missing list type falls back to Grab, a missing order
     * type to Install, and a missing Editable to true.
     */
    public static final String P_ORDER_LIST_TYPE = "OrderListType";
    public static final String P_ORDER_ID = "OrderID";
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_EDITABLE = "Editable";

    OrderListTypeEnum orderListType;
    OrderTypeEnum orderType;
    String orderID;

    /**
     * Driving route planner, created in onCreateView and destroyed in onDestroy. Its listener
     * passes the route distance on to submit.
     */
    RoutePlanSearch mSearch;

    // 当前坐标
    double currentLatitude;
    /**
     * End point of the mileage route: the order's photo location, taken from the local
     * OrderImageLocation record or from the server. submit also writes these coordinates into the
     * detail. They stay 0 if neither source sets them.
     */
    double currentLongitude;

    // 接口类
    ProtectCallBackListener callBack;

    /*
     * 获取购买日期
     */
    public String getBuyDate() {
        // A blank or whitespace-only box returns 0001-01-01, the same "not set" date that getValue
        // writes and checkValue rejects. Otherwise the raw text is returned untrimmed.
        if (editBuyDate.getText().toString().trim().length() == 0) {
            return "0001-01-01";
        } else {
            return editBuyDate.getText().toString();
        }
    }

    /*
     * 获取生产日期
     */
    public String getProductDate() {
        // Returns the same 0001-01-01 marker as getValue when no production date is known.
        if (productionDate == null) {
            return "0001-01-01";
        } else {
            return productionDate.getRawDateString();
        }
    }

    /*
     * 获取机器条码
     */
    public String getBarCode() {
        return editBarCode.getText().toString();
    }

    /*
     * 获取机器名
     */
    public String getProduct() {
        return editProductName.getText().toString();
    }

    /*
     * 获取保内保外
     */
    public int getPeriod() {
        // The spinner position doubles as the warranty code: 0 is the prompt, 1 is in warranty, 2
        // is out of warranty. getValue stores the same number as IsPeriod, and checkValue rejects
        // 0.
        return spin_protect.getSelectedItemPosition();
    }

    public boolean isProtect() {
        return spin_protect.getSelectedItemPosition() == 1;
    }

    /**
     * The null check makes this return false before the view has been created. Position 0 is the
     * prompt, so any other position counts as chosen.
     */
    public boolean isChooseProtect() {
        return spin_protect != null && spin_protect.getSelectedItemPosition() != 0;
    }

    /**
     * Reads the arguments, binds the widgets, applies read-only mode and installs the route
     * listener. It then either rebuilds state from savedInstanceState, when that holds
     * RepairDetail, or starts loadData. On both paths bindControl runs only after the fault
     * spinners have adapters, because it casts and iterates them.
     */
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_repair_finish, container, false);

        Bundle bundle = getArguments();
        // The fragment must be created with arguments, because the bundle is used without a null
        // check.
        orderListType = OrderListTypeEnum.valueOf(bundle.getInt(P_ORDER_LIST_TYPE, OrderListTypeEnum.Grab.getValue()));
        orderType = OrderTypeEnum.valueOf(bundle.getInt(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = bundle.getString(P_ORDER_ID);

        boolean editable = bundle.getBoolean(P_EDITABLE, true);

        // 保修期
        row_protect = (TableRow) v.findViewById(R.id.row_protect);
        spin_protect = (Spinner) v.findViewById(R.id.spin_protect);
        // Item order matters: 0 prompt, 1 in warranty, 2 out of warranty. This matches isProtect,
        // getPeriod and the IsPeriod values that bindControl maps back.
        ArrayAdapter<String> adapter_protect = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        adapter_protect.add("请选择...");
        adapter_protect.add("保修期内");
        adapter_protect.add("已过保修期");
        adapter_protect.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_protect.setAdapter(adapter_protect);
        // Every selection reaches the host activity through callBack, with true only for position
        // 1. That includes the prompt and the programmatic setSelection calls made after product
        // lookups. callBack is set in onAttach, which runs before this view exists.
        spin_protect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                boolean isProtect = false;
                if (position == 1) {
                    isProtect = true;
                }
                callBack.onProtectChanged(isProtect);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        row_buy_date = (TableRow) v.findViewById(R.id.row_buy_date);

        row_machine_barcode = (TableRow) v.findViewById(R.id.row_machine_barcode);
        row_product_name = (TableRow) v.findViewById(R.id.row_product_name);
        row_fault_appearance = (TableRow) v.findViewById(R.id.row_fault_appearance);
        row_fault_reason = (TableRow) v.findViewById(R.id.row_fault_reason);
        row_fault_desc = (TableRow) v.findViewById(R.id.row_fault_desc);
        row_feedback = (TableRow) v.findViewById(R.id.row_feedback);
        row_calculate = (TableRow) v.findViewById(R.id.row_calculate);

        radio_button_calculate_yes = (RadioButton) v.findViewById(R.id.radio_button_calculate_yes);
        radio_button_calculate_no = (RadioButton) v.findViewById(R.id.radio_button_calculate_no);

        txtOrderID = (TextView) v.findViewById(R.id.txtOrderID);

        spin_finish_type = (Spinner) v.findViewById(R.id.spin_finish_type);
        // getValue maps position 0 (on-site) and position 1 (sent in) to ServerType and
        // ClosedCause. bindControl maps ServerType back to a position.
        ArrayAdapter<String> finish_type_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        finish_type_adapter.add("上门");
        finish_type_adapter.add("送修");
        finish_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_finish_type.setAdapter(finish_type_adapter);

        editRemark02 = (EditText) v.findViewById(R.id.editRemark02);

        editBuyDate = (EditText) v.findViewById(R.id.editBuyDate);
        ImageButton btnBuyDate = (ImageButton) v.findViewById(R.id.btnBuyDate);
        btnBuyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date-only picker. The chosen date comes back through onDateSelected, which
                // writes it into editBuyDate.
                DateTimePickerFragment dialog = new DateTimePickerFragment();
                dialog.setDateIimerPickerInterface(RepairFinishFragment.this);
                dialog.setShowTimePicker(false);
                Bundle dataBundle = new Bundle();
                dataBundle.putString("title", "选择购买日期");
                dialog.setArguments(dataBundle);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                dialog.show(fm, "0");
            }
        });

        editBarCode = (EditText) v.findViewById(R.id.editBarCode);
        // Reacts to Enter on ACTION_DOWN. Empty input shows a prompt toast; otherwise the keyboard
        // is hidden and the trimmed barcode is looked up. Returning true for Enter consumes the
        // key, so the default action does not follow.
        editBarCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // 处理事件
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        if (TextUtils.isEmpty(editBarCode.getText().toString())) {
                            ToastUtil.show(getActivity(), "请输入机器条码");
                        } else {
                            // hideSoftkeyBoard =====================================================================================
                            if (getActivity() != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editBarCode.getWindowToken(), 0); //强制隐藏键盘
                            }

                            // The barcode is trimmed for the lookup, but getValue later stores the
                            // untrimmed box text as BarCode.
                            getProductInfo(editBarCode.getText().toString().trim());
                        }
                        result = true;
                    }
                }
                return result;
            }
        });
        btnMachineBarcode = (ImageButton) v.findViewById(R.id.btnMachineBarcode);
        // Both product buttons start disabled; only changeProduct enables them, together with the
        // barcode box.
        btnMachineBarcode.setEnabled(false);
        btnMachineBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // The scanned code comes back in onActivityResult under RequestCodeGetBarCode.
                startActivityAnimate(intent, Config.RequestCodeGetBarCode);
            }
        });

        editProductName = (EditText) v.findViewById(R.id.editProductName);
        btnProduct = (ImageButton) v.findViewById(R.id.btnProduct);
        btnProduct.setEnabled(false);
        btnProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                // The chosen product comes back in onActivityResult under RequestCodeGetProduct as
                // a serialized ProductListItem.
                startActivityAnimate(intent, Config.RequestCodeGetProduct);
            }
        });

        editFeedback = (EditText) v.findViewById(R.id.editFeedback);

        spin_fault_appearance = (Spinner) v.findViewById(R.id.spin_fault_appearance);
        spin_fault_reason = (Spinner) v.findViewById(R.id.spin_fault_reason);
        editFaultDesc = (EditText) v.findViewById(R.id.editFaultDesc);

        // Read-only mode disables or hides every input and the mileage row. Buttons hidden here
        // stay hidden even if changeProduct later enables them.
        if (editable == false) {
            spin_finish_type.setEnabled(false);
            spin_fault_appearance.setEnabled(false);
            spin_fault_reason.setEnabled(false);
            btnBuyDate.setVisibility(View.GONE);
            btnMachineBarcode.setVisibility(View.GONE);
            editFeedback.setEnabled(false);
            editRemark02.setEnabled(false);
            row_calculate.setVisibility(View.GONE);

            editBarCode.setEnabled(false);
            editProductName.setEnabled(false);
            editBuyDate.setEnabled(false);
            spin_protect.setEnabled(false);
            editFaultDesc.setEnabled(false);
            btnProduct.setVisibility(View.GONE);
        }

        mSearch = RoutePlanSearch.newInstance();
        // Only the driving result is used; walking and transit callbacks do nothing.
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                // 获取步行线路规划结果
            }

            public void onGetTransitRouteResult(TransitRouteResult result) {
                // 获取公交换乘路径规划结果
            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {

                // Any failure, including a null result, hides the progress dialog shown by
                // calculate and returns, so nothing is submitted.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    hideProgressDialog();

                    Toast.makeText(getActivity(), "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    List<DrivingRouteLine> plans = result.getRouteLines();
                    int totalMeters = 0;
                    // Only the first route line is used. With no lines the distance stays 0 metres
                    // and submit still runs with 0.
                    if (plans != null && plans.size() > 0) {
                        totalMeters = plans.get(0).getDistance();
                    }

                    // Converts metres to kilometres as a float; for example, 12345 m becomes
                    // 12.345 km, which submit stores as RemoteMiles.
                    float kms = (float) (totalMeters) / (float) 1000;

                    submit(kms);
                }
            }
        };
        mSearch.setOnGetRoutePlanResultListener(listener);

        // A RepairDetail key means onSaveInstanceState ran with a loaded model, so every other key
        // it writes is present as well.
        if (savedInstanceState != null && savedInstanceState.containsKey("RepairDetail")) {
            productID = savedInstanceState.getString("productID");
            productType = savedInstanceState.getString("productType");
            productMold = savedInstanceState.getString("productMold");

            String strProductionDate = savedInstanceState.getString("productionDate");
            // onSaveInstanceState writes an empty string for a null date, so this check maps it
            // back to null.
            if (strProductionDate.equals("")) {
                productionDate = null;
            } else {
                productionDate = new DateTime(strProductionDate);
            }

            isCheckBarCode = savedInstanceState.getBoolean("isCheckBarCode");
            isFirstLoad = savedInstanceState.getBoolean("isFirstLoad");

            // Rebuilds the model from its three serialized parts. The fault lists live only in the
            // spinner adapters, which are refilled from the saved lists with their prompt entries
            // included.
            repairFinishOrderDetailResult = new RepairFinishOrderDetailResult();
            RepairFinishOrderDetail repairFinishOrderDetail = (RepairFinishOrderDetail) savedInstanceState.getSerializable("RepairDetail");
            repairFinishOrderDetailResult.setRepairDetail(repairFinishOrderDetail);

            RepairFinishOrderDetailApp repairFinishOrderDetailApp = (RepairFinishOrderDetailApp) savedInstanceState.getSerializable("RepairDetailApp");
            repairFinishOrderDetailResult.setRepairDetailApp(repairFinishOrderDetailApp);

            OrganizationLatLng organizationLatLng = (OrganizationLatLng) savedInstanceState.getSerializable("LatLng");
            repairFinishOrderDetailResult.setLatLng(organizationLatLng);

            ArrayList<PhenomenonInfo> conkOutType = savedInstanceState.getParcelableArrayList("ConkOutType");
            ArrayAdapter<PhenomenonInfo> adapterPhenomenon = new ArrayAdapter<PhenomenonInfo>(getActivity(), android.R.layout.simple_spinner_item);
            for (PhenomenonInfo dic : conkOutType) {
                adapterPhenomenon.add(dic);
            }
            adapterPhenomenon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_fault_appearance.setAdapter(adapterPhenomenon);

            ArrayList<ConkOutCauseInfo> conkOutCause = savedInstanceState.getParcelableArrayList("ConkOutCause");
            ArrayAdapter<ConkOutCauseInfo> adapterCause = new ArrayAdapter<ConkOutCauseInfo>(getActivity(), android.R.layout.simple_spinner_item);
            for (ConkOutCauseInfo dic : conkOutCause) {
                adapterCause.add(dic);
            }
            adapterCause.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spin_fault_reason.setAdapter(adapterCause);

            // With fromRestore true the barcode is set without detaching the watcher. Nothing is
            // reset here because onResume attaches the watcher only after onCreateView.
            bindControl(true);
        } else {
            loadData();
        }

        return v;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves only when a model has been loaded. Otherwise the recreated fragment finds no
        // RepairDetail key and calls loadData again.
        if (repairFinishOrderDetailResult != null) {
            outState.putString("productID", productID);
            outState.putString("productType", productType);
            outState.putString("productMold", productMold);

            if (productionDate == null) {
                outState.putString("productionDate", "");
            } else {
                outState.putString("productionDate", productionDate.getRawDateString());
            }

            outState.putBoolean("isCheckBarCode", isCheckBarCode);
            outState.putBoolean("isFirstLoad", isFirstLoad);

            outState.putSerializable("RepairDetail", repairFinishOrderDetailResult.getRepairDetail());
            outState.putSerializable("RepairDetailApp", repairFinishOrderDetailResult.getRepairDetailApp());
            outState.putSerializable("LatLng", repairFinishOrderDetailResult.getLatLng());

            // Copies every adapter item, including the prompt at position 0, so item positions are
            // the same after restore.
            ArrayAdapter<PhenomenonInfo> adapterPhenomenon = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance.getAdapter();
            ArrayList<PhenomenonInfo> phenomenons = new ArrayList<PhenomenonInfo>();
            for (int i = 0; i < adapterPhenomenon.getCount(); i++) {
                phenomenons.add(adapterPhenomenon.getItem(i));
            }
            outState.putParcelableArrayList("ConkOutType", phenomenons);

            ArrayAdapter<ConkOutCauseInfo> adapterCause = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason.getAdapter();
            ArrayList<ConkOutCauseInfo> causes = new ArrayList<ConkOutCauseInfo>();
            for (int i = 0; i < adapterCause.getCount(); i++) {
                causes.add(adapterCause.getItem(i));
            }
            outState.putParcelableArrayList("ConkOutCause", causes);
        }
    }

    /**
     * Copies every control into the shared RepairDetail and RepairDetailApp. saveData and
     * submitData call it first because checkValue and the JSON body read only the model, not the
     * controls. Requires repairFinishOrderDetailResult to have been set by loadData or restore.
     */
    private void getValue() {

        RepairFinishOrderDetail repairFinishOrderDetail = repairFinishOrderDetailResult.getRepairDetail();

        // Position 0 stores the served-on-site cause with the on-site type; any other position
        // stores the not-on-site pair. ClosedCause is therefore never empty after this method, so
        // checkValue's first check always passes.
        if (spin_finish_type.getSelectedItemPosition() == 0) { // 订单状态
            repairFinishOrderDetail.setClosedCause("已上门服务");
            repairFinishOrderDetail.setServerType("上门");
        } else {
            repairFinishOrderDetail.setClosedCause("未上门服务");
            repairFinishOrderDetail.setServerType("送修");
        }

        repairFinishOrderDetail.setRemark2(editRemark02.getText().toString());

        repairFinishOrderDetail.setIsPeriod(spin_protect.getSelectedItemPosition());

        // A blank buy date becomes the 0001-01-01 marker that checkValue rejects. Non-blank text
        // is parsed as typed.
        if (editBuyDate.getText().toString().trim().length() == 0) {
            repairFinishOrderDetail.setBuyDate(new DateTime("0001-01-01"));
        } else {
            repairFinishOrderDetail.setBuyDate(new DateTime(editBuyDate.getText().toString()));
        }

        repairFinishOrderDetail.setBarCode(editBarCode.getText().toString());

        repairFinishOrderDetail.setProduct(editProductName.getText().toString());
        repairFinishOrderDetail.setProductGuid(productID);
        repairFinishOrderDetail.setProductType(productType);
        repairFinishOrderDetail.setProductMold(productMold);

        // Also replaces a null productionDate field with the marker. Later getProductDate calls
        // then return 0001-01-01 from the stored date, and onSaveInstanceState saves that text
        // instead of an empty string.
        if (productionDate == null) {
            productionDate = new DateTime("0001-01-01");
        }

        repairFinishOrderDetail.setProductionDate(productionDate);

        repairFinishOrderDetail.setFaultDescription(editFaultDesc.getText().toString());

        ArrayAdapter<PhenomenonInfo> adapterPhenomenon = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance.getAdapter();
        // An empty adapter or position 0 (the prompt) clears the phenomenon and cause fields; a
        // real choice stores its DocGuid as ConkOut. The cause block below sets CauseName and
        // CauseType again in every case.
        if (adapterPhenomenon.getCount() > 0) {
            if (spin_fault_appearance.getSelectedItemPosition() == 0) {
                repairFinishOrderDetail.setConkOut("");
                repairFinishOrderDetail.setCauseName("");
                repairFinishOrderDetail.setCauseType("");
                repairFinishOrderDetail.setPhenomenon("");
            } else {
                PhenomenonInfo dic = adapterPhenomenon.getItem(spin_fault_appearance.getSelectedItemPosition());
                repairFinishOrderDetail.setConkOut(dic.getDocGuid());
                repairFinishOrderDetail.setPhenomenon(dic.getPhenomenon());
            }
        } else {
            repairFinishOrderDetail.setConkOut("");
            repairFinishOrderDetail.setCauseName("");
            repairFinishOrderDetail.setCauseType("");
            repairFinishOrderDetail.setPhenomenon("");
        }

        // Same rule for causes: the prompt or an empty list leaves ConkOutCause empty, which
        // checkValue reports as missing.
        ArrayAdapter<ConkOutCauseInfo> adapterCause = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason.getAdapter();

        if (adapterCause.getCount() > 0) {
            if (spin_fault_reason.getSelectedItemPosition() == 0) {
                repairFinishOrderDetail.setConkOutCause("");
                repairFinishOrderDetail.setCauseName("");
                repairFinishOrderDetail.setCauseType("");
            } else {
                ConkOutCauseInfo dic = adapterCause.getItem(spin_fault_reason.getSelectedItemPosition());
                repairFinishOrderDetail.setConkOutCause(dic.getDocGuid());
                repairFinishOrderDetail.setCauseName(dic.getCauseName());
                repairFinishOrderDetail.setCauseType(dic.getCauseType());
            }
        } else {
            repairFinishOrderDetail.setConkOutCause("");
            repairFinishOrderDetail.setCauseName("");
            repairFinishOrderDetail.setCauseType("");

        }

        // Links the app-side record to the detail's DocGuid and carries the feedback text.
        repairFinishOrderDetailResult.getRepairDetailApp().setMainGuid(repairFinishOrderDetail.getDocGuid());
        repairFinishOrderDetailResult.getRepairDetailApp().setFeekBack(editFeedback.getText().toString());
    }

    /**
     * Intermediate save: sends the model with isSave 1, without validation, route planning or
     * coordinates. On success only a dialog is shown and the screen stays open.
     */
    public void saveData() {
        getValue();

        showProgressDialog("保存中...");

        RequestUrl requestUrl = new RequestUrl();
        requestUrl.setHttps(false);
        requestUrl.setControlName("Order");
        requestUrl.setActionName("SaveRepairFinishInfo2");
        requestUrl.setApiVersion("1.0");
        requestUrl.put("orderID", orderID);

        // The employee ID comes from the logged-in user held by App, reached through the attached
        // activity.
        requestUrl.put("employeeID", ((App) getActivity().getApplicationContext()).getUserInfo().getUserId());
        requestUrl.put("isSave", 1);

        GsonBuilder builder = new GsonBuilder();
        // DateTimeAdapter is registered so the DateTime fields in the model serialize. The reply
        // handlers build the same Gson setup to parse responses.
        Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
        String model = gson.toJson(repairFinishOrderDetailResult);

        postJson(requestUrl, model, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(statusCode, responseString, throwable);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                final MessageResult saveFinish = gson.fromJson(responseString, MessageResult.class);
                // MessageResult carries the server's verdict: success shows its message in a
                // dialog, failure shows it in a long toast.
                if (saveFinish.isSucess()) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(saveFinish.getMessage())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    dlg.dismiss();
                                }
                            })
                            .setTitle("提示")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .create()
                            .show();

                } else {
                    Toast.makeText(getActivity(), saveFinish.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Checks in a fixed order and reports only the first problem: finish type, barcode (when
     * isCheckBarCode), product, buy date, warranty, phenomenon, cause. It reads the model, so
     * getValue must run first. Example: a list-picked product with no barcode passes the barcode
     * check because isCheckBarCode is false, then passes the product check because productID is
     * set.
     */
    private boolean checkValue() {
        boolean result = false;
        RepairFinishOrderDetail repairFinishOrderDetail = repairFinishOrderDetailResult
                .getRepairDetail();

        if (repairFinishOrderDetail.getClosedCause().trim().length() == 0) {
            ToastUtil.show(getActivity(), "请选择完工类型");
        } else if (isCheckBarCode && repairFinishOrderDetail.getBarCode().trim().length() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("请扫描产品条码或手输条码来查询产品信息;如果没有条码,请点击“产品名称”右边的“查询”图标手动查询产品信息。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                        }
                    })
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .create();
            alertDialog.show();
        } else if (getProductID() == null) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("请扫描产品条码或手输条码来查询产品信息;如果没有条码,请点击“产品名称”右边的“查询”图标手动查询产品信息。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dlg, int which) {
                            dlg.dismiss();
                        }
                    })
                    .setTitle("提示")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .create();
            alertDialog.show();
        } else if (repairFinishOrderDetail.getBuyDate().getRawDateString().equals("0001-01-01")) {
            ToastUtil.show(getActivity(), "请选择购买日期");
        } else if (repairFinishOrderDetail.getIsPeriod() == 0) {
            ToastUtil.show(getActivity(), "请选择保内保外");
        } else if (repairFinishOrderDetail.getConkOut().trim().length() == 0) {
            ToastUtil.show(getActivity(), "请选择故障现象");
        } else if (repairFinishOrderDetail.getConkOutCause().trim().length() == 0) {
            ToastUtil.show(getActivity(), "请选择故障原因");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Final completion: writes the photo coordinates and distance into the detail and posts with
     * isSave 0 and the order type. On success the dialog's button returns RESULT_OK to the host
     * and closes it. remoteMiles is 0 when mileage is not calculated.
     */
    private void submit(float remoteMiles) {
        showProgressDialog("完工中...");

        repairFinishOrderDetailResult.getRepairDetail().setLatitude(currentLatitude);
        repairFinishOrderDetailResult.getRepairDetail().setLongitude(currentLongitude);
        repairFinishOrderDetailResult.getRepairDetail().setRemoteMiles(remoteMiles);

        RequestUrl requestUrl = new RequestUrl();
        requestUrl.setHttps(false);
        requestUrl.setControlName("Order");
        requestUrl.setActionName("SaveRepairFinishInfo2");
        requestUrl.setApiVersion("1.0");

        requestUrl.put("orderType", orderType.getValue());
        requestUrl.put("orderID", orderID);

        requestUrl.put("employeeID", ((App) getActivity().getApplicationContext()).getUserInfo()
                .getUserId());
        requestUrl.put("isSave", 0);

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
        String model = gson.toJson(repairFinishOrderDetailResult);

        postJson(requestUrl, model, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(statusCode, responseString, throwable);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();

                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                final MessageResult saveFinish = gson.fromJson(responseString, MessageResult.class);
                if (saveFinish.isSucess()) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(saveFinish.getMessage())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dlg, int which) {
                                    // getActivity can return null if the fragment was detached
                                    // while the dialog was open, so the host is used only when
                                    // present.
                                    BaseActionBarActivity parent = (BaseActionBarActivity) getActivity();
                                    if (parent != null) {
                                        parent.setResult(Activity.RESULT_OK);
                                        parent.finishAnimate();
                                    }
                                }
                            })
                            .setTitle("提示")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .create()
                            .show();

                } else {
                    Toast.makeText(getActivity(), saveFinish.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reports the mileage radio choice; submitData reads the same button directly.
     */
    public boolean calculateChecked() {
        return radio_button_calculate_yes.isChecked();
    }

    /**
     * Validates, then takes a mileage path. With mileage on, the loaded organisation coordinates
     * must be non-zero, and the end point comes from the local OrderImageLocation cache or the
     * server. That path continues through calculate and the route callback to submit. With mileage
     * off, cached coordinates are used when present and 0 km is submitted at once.
     */
    public void submitData() {
        getValue();
        if (checkValue()) {
            // 计算迄今里程
            if (radio_button_calculate_yes.isChecked()) {

                // A zero latitude or longitude is treated as no coordinate set for the area, and
                // the submit stops here.
                if (repairFinishOrderDetailResult.getLatLng().getLatitude() == 0) {
                    ToastUtil.show(getActivity(), "所属于区域没有设置坐标");
                    return;
                }

                if (repairFinishOrderDetailResult.getLatLng().getLongitude() == 0) {
                    ToastUtil.show(getActivity(), "所属于区域没有设置坐标");
                    return;
                }

                // Local record keyed by order ID and order type. Null means no stored photo
                // location, so the server is asked instead.
                OrderImageLocation orderImageLocation = OrderImageLocation.single(orderID, orderType);
                if (orderImageLocation == null) {
                    // 从服务器上获取
                    getImageLocationFromServer();
                } else {

                    currentLatitude = orderImageLocation.Latitude;
                    currentLongitude = orderImageLocation.Longitude;
                    calculate();
                }
            } else {

                // Without a cached record the coordinates keep their earlier values, which are 0
                // unless an earlier lookup set them.
                OrderImageLocation orderImageLocation = OrderImageLocation.single(orderID, orderType);
                if (orderImageLocation != null) {
                    currentLatitude = orderImageLocation.Latitude;
                    currentLongitude = orderImageLocation.Longitude;
                }

                submit(0);
            }
        }
    }

    /**
     * Fetches this order's photo location. A null reply or a zero coordinate stops with a toast;
     * otherwise calculate starts the route search, which leads to submit.
     */
    private void getImageLocationFromServer() {
        showProgressDialog("从服务器上获取照片坐标...");

        RequestUrl requestUrl = new RequestUrl();
        requestUrl.setHttps(false);
        requestUrl.setControlName("Upload");
        requestUrl.setActionName("GetPhotoLocation");
        requestUrl.setApiVersion("1.0");
        requestUrl.put("orderType", orderType.getValue());
        requestUrl.put("docGuid", orderID);

        getJson(requestUrl, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                onError(statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                OrganizationLatLng result = gson.fromJson(responseString,
                        OrganizationLatLng.class);

                if (result != null) {
                    currentLatitude = result.getLatitude();
                    currentLongitude = result.getLongitude();

                    if (currentLatitude == 0 || currentLongitude == 0) {
                        ToastUtil.show(getActivity(), "服务器上的照片没有相关坐标");
                    } else {
                        calculate();
                    }

                } else {
                    ToastUtil.show(getActivity(), "获取照片坐标,请再试一次");
                }
            }
        });
    }

    /**
     * Plans a driving route from the organisation coordinates to the photo location with the
     * distance-first policy. The result arrives in the listener installed in onCreateView, which
     * calls submit with the distance in kilometres.
     */
    private void calculate() {
        showProgressDialog("计算距离...");

        PlanNode stNode = PlanNode.withLocation(new LatLng(repairFinishOrderDetailResult
                .getLatLng().getLatitude(), repairFinishOrderDetailResult.getLatLng()
                .getLongitude()));
        PlanNode enNode = PlanNode.withLocation(new LatLng(currentLatitude, currentLongitude));

        mSearch.drivingSearch((new DrivingRoutePlanOption())
                .policy(DrivingRoutePlanOption.DrivingPolicy.ECAR_DIS_FIRST).from(stNode).to(enNode));
    }

    /**
     * Pushes the model into the controls. The fault spinners must already have their adapters,
     * because their selections are matched by DocGuid against ConkOut and ConkOutCause. With
     * fromRestore false the TextWatcher is detached around the barcode setText, so filling the box
     * does not wipe the product just loaded.
     */
    private void bindControl(boolean fromRestore) {
        if (repairFinishOrderDetailResult != null) {

            RepairFinishOrderDetail repairFinishOrderDetail = repairFinishOrderDetailResult
                    .getRepairDetail();

            txtOrderID.setText(repairFinishOrderDetail.getDocNo() == null ? ""
                    : repairFinishOrderDetail.getDocNo());

            if (repairFinishOrderDetail.getServerType() != null) {
                if (repairFinishOrderDetail.getServerType().equals("送修")) {
                    spin_finish_type.setSelection(1);
                } else if (repairFinishOrderDetail.getServerType().equals("上门")) {
                    spin_finish_type.setSelection(0);
                }
            }

            editRemark02.setText(repairFinishOrderDetail.getRemark2() == null ? ""
                    : repairFinishOrderDetail.getRemark2());

            // IsPeriod 1 or 2 selects the matching row; any other value leaves the current
            // selection unchanged.
            if (repairFinishOrderDetail.getIsPeriod() == 1) {
                spin_protect.setSelection(1);
            } else if (repairFinishOrderDetail.getIsPeriod() == 2) {
                spin_protect.setSelection(2);
            }

            // A formatted value of "1-01-01" leaves the box empty; any other date fills it as
            // YYYY-MM-DD.
            if (!repairFinishOrderDetail.getBuyDate().getRawDateString().equals("")) {
                editBuyDate.setText(repairFinishOrderDetail.getBuyDate().format("YYYY-MM-DD")
                        .equals("1-01-01") ? "" : repairFinishOrderDetail.getBuyDate().format(
                        "YYYY-MM-DD"));
            }

            if (fromRestore) {
                // orientation changed
                editBarCode.setText(repairFinishOrderDetail.getBarCode() == null ? ""
                        : repairFinishOrderDetail.getBarCode());
            } else {
                editBarCode.removeTextChangedListener(this);
                editBarCode.setText(repairFinishOrderDetail.getBarCode() == null ? ""
                        : repairFinishOrderDetail.getBarCode());
                editBarCode.addTextChangedListener(this);
            }

            editProductName.setText(repairFinishOrderDetail.getProduct() == null ? ""
                    : repairFinishOrderDetail.getProduct());


            // 故障现象
            if (repairFinishOrderDetail.getConkOut() != null && repairFinishOrderDetail.getConkOut().length() > 0) {
                // Matches DocGuid case-insensitively and stops at the first hit. With no match the
                // spinner keeps its default selection.
                ArrayAdapter<PhenomenonInfo> pAdapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance.getAdapter();
                for (int i = 0; i < pAdapter.getCount(); i++) {

                    if (pAdapter.getItem(i).getDocGuid().equalsIgnoreCase(repairFinishOrderDetail.getConkOut())) {
                        spin_fault_appearance.setSelection(i);
                        break;
                    }
                }
            }

            // 故障原因
            if (repairFinishOrderDetail.getConkOutCause() != null && repairFinishOrderDetail.getConkOutCause().length() > 0) {
                ArrayAdapter<ConkOutCauseInfo> adapterC = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason.getAdapter();
                for (int i = 0; i < adapterC.getCount(); i++) {

                    if (adapterC.getItem(i).getDocGuid().equalsIgnoreCase(repairFinishOrderDetail.getConkOutCause())) {
                        spin_fault_reason.setSelection(i);
                        break;
                    }
                }
            }

            editFaultDesc.setText(repairFinishOrderDetail.getFaultDescription() == null ? ""
                    : repairFinishOrderDetail.getFaultDescription());

            // 故障现象
            spin_fault_appearance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    ArrayAdapter<PhenomenonInfo> adapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                            .getAdapter();
                    // An empty adapter means there is no product phenomenon list, so there is
                    // nothing to reload.
                    if (adapter.getCount() == 0) {
                        return;
                    }

                    if (isFirstLoad) {
                        isFirstLoad = false;
                    } else {
                        PhenomenonInfo dic = adapter.getItem(pos);
                        getOutCause(dic.getPhenomenonGuid(), dic.getDocGuid());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            RepairFinishOrderDetailApp repairFinishOrderDetailApp = repairFinishOrderDetailResult
                    .getRepairDetailApp();

            // Feedback comes from the app-side record, not from the repair detail.
            editFeedback.setText(repairFinishOrderDetailApp.getFeekBack());
        }
    }

    /**
     * Reloads fault phenomena for a product. An empty GUID only clears the list. Otherwise the
     * list is cleared at once and, on success, refilled with a prompt at position 0 followed by
     * the server items. The cause spinner is not changed here.
     */
    private void getConkOutType(String productGuid) {
        if (productGuid.equals("")) {
            // 故障现象
            ArrayAdapter<PhenomenonInfo> adapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                    .getAdapter();
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else {
            showProgressDialog("加载故障现象...");

            // 故障现象
            ArrayAdapter<PhenomenonInfo> adapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                    .getAdapter();
            // Cleared before the request so a stale list is not shown while loading; on failure it
            // stays empty.
            adapter.clear();

            RequestUrl requestUrl = new RequestUrl();
            requestUrl.setHttps(false);
            requestUrl.setControlName("Order");
            requestUrl.setActionName("GetConkOutType2");
            requestUrl.setApiVersion("1.0");
            requestUrl.put("productGuid", productGuid);

            getJson(requestUrl, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    onError(statusCode, responseString, throwable);
                    ArrayAdapter<PhenomenonInfo> adapterPhenomenon = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                            .getAdapter();
                    adapterPhenomenon.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    final List<PhenomenonInfo> phenomenons = gson.fromJson(responseString, new TypeToken<List<PhenomenonInfo>>() {
                    }.getType());

                    ArrayAdapter<PhenomenonInfo> adapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                            .getAdapter();
                    adapter.clear();

                    PhenomenonInfo dic = new PhenomenonInfo();
                    dic.setPhenomenon("请选择...");
                    adapter.add(dic);

                    // Adding the prompt first keeps position 0 meaning nothing chosen, which
                    // getValue and checkValue rely on.
                    for (int i = 0; i < phenomenons.size(); i++) {
                        adapter.add(phenomenons.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Same pattern for fault causes, keyed by the phenomenon GUID and the selected phenomenon's
     * DocGuid. If either is empty the list is cleared and no request is sent.
     */
    private void getOutCause(String phenomenonGuid, String mainGuid) {
        if (phenomenonGuid.equals("") || mainGuid.equals("")) {
            ArrayAdapter<ConkOutCauseInfo> adapter = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                    .getAdapter();
            adapter.clear();

            adapter.notifyDataSetChanged();
        } else {
            showProgressDialog("加载故障原因...");

            ArrayAdapter<ConkOutCauseInfo> adapter = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                    .getAdapter();
            adapter.clear();

            RequestUrl requestUrl = new RequestUrl();
            requestUrl.setHttps(false);
            requestUrl.setControlName("Order");
            requestUrl.setActionName("GetOutCause2");
            requestUrl.setApiVersion("1.0");
            requestUrl.put("phenomenonGuid", phenomenonGuid);
            requestUrl.put("mainGuid", mainGuid);

            getJson(requestUrl, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    onError(statusCode, responseString, throwable);
                    ArrayAdapter<ConkOutCauseInfo> adapterCause = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                            .getAdapter();
                    adapterCause.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    hideProgressDialog();

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    final List<ConkOutCauseInfo> outCause = gson.fromJson(responseString, new TypeToken<List<ConkOutCauseInfo>>() {
                    }.getType());

                    ArrayAdapter<ConkOutCauseInfo> adapter = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                            .getAdapter();
                    adapter.clear();

                    ConkOutCauseInfo dic = new ConkOutCauseInfo();
                    dic.setCauseName("请选择...");
                    adapter.add(dic);

                    for (int i = 0; i < outCause.size(); i++) {
                        adapter.add(outCause.get(i));
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Fetches the finish info for this order, list type and employee. On success it sets the
     * product fields and builds both fault adapters, then binds the controls. The getActivity
     * check skips all of this if the fragment has been detached in the meantime.
     */
    private void loadData() {
        showProgressDialog("加载完工信息...");
        RequestUrl requestUrl = new RequestUrl();
        requestUrl.setHttps(false);
        requestUrl.setControlName("Order");
        requestUrl.setActionName("GetFinishInfo2");
        requestUrl.setApiVersion("1.0");
        requestUrl.put("orderListType", orderListType.getValue());
        requestUrl.put("orderType", orderType.getValue());
        requestUrl.put("orderID", orderID);
        requestUrl.put("employeeID", ((App) getActivity().getApplicationContext()).getUserInfo().getUserId());

        getJson(requestUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(statusCode, responseString, throwable);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();
                if (getActivity() != null) {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    // The whole reply is parsed into the shared model, replacing any earlier one.
                    repairFinishOrderDetailResult = gson.fromJson(responseString,
                            RepairFinishOrderDetailResult.class);

                    productID = repairFinishOrderDetailResult.getRepairDetail().getProductGuid();
                    // A product already linked to the order means no barcode is required.
                    if (productID != null && !productID.isEmpty()) {
                        isCheckBarCode = false;
                    }

                    productType = repairFinishOrderDetailResult.getRepairDetail().getProductType();
                    productMold = repairFinishOrderDetailResult.getRepairDetail().getProductMold();
                    productionDate = repairFinishOrderDetailResult.getRepairDetail().getProductionDate();

                    ArrayAdapter<PhenomenonInfo> adapterPhenomenon = new ArrayAdapter<PhenomenonInfo>(getActivity(), android.R.layout.simple_spinner_item);
                    ArrayList<PhenomenonInfo> conkOutType = repairFinishOrderDetailResult.getConkOutType();
                    // An empty server list gets no prompt, so the adapter stays empty and getValue
                    // stores empty fault fields.
                    if (conkOutType.size() > 0) {
                        PhenomenonInfo dic = new PhenomenonInfo();
                        dic.setPhenomenon("请选择...");
                        adapterPhenomenon.add(dic);

                        for (int i = 0; i < conkOutType.size(); i++) {
                            adapterPhenomenon.add(conkOutType.get(i));
                        }
                    }
                    adapterPhenomenon.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_fault_appearance.setAdapter(adapterPhenomenon);

                    ArrayAdapter<ConkOutCauseInfo> adapterCause = new ArrayAdapter<ConkOutCauseInfo>(getActivity(), android.R.layout.simple_spinner_item);
                    ArrayList<ConkOutCauseInfo> conkOutCause = repairFinishOrderDetailResult.getConkOutCause();
                    if (conkOutCause.size() > 0) {
                        ConkOutCauseInfo dicCauseInfo = new ConkOutCauseInfo();
                        dicCauseInfo.setCauseName("请选择...");
                        adapterCause.add(dicCauseInfo);

                        for (int i = 0; i < conkOutCause.size(); i++) {
                            adapterCause.add(conkOutCause.get(i));
                        }
                    }
                    adapterCause.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin_fault_reason.setAdapter(adapterCause);
                    // The result's own lists are emptied after copying. From here on the spinner
                    // adapters are the only source, and onSaveInstanceState saves from them.
                    conkOutType.clear();
                    conkOutCause.clear();

                    bindControl(false);
                }
            }
        });
    }

    /**
     * Scan result: the barcode is set with the watcher detached, so the current product is not
     * wiped before getProductInfo replaces it. Product pick: the barcode is cleared without firing
     * the watcher and the product fields come from the chosen item. The dates and warranty are
     * then reset and the phenomena reloaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Config.RequestCodeGetBarCode) { // 扫描机器条码
                String barCode = data.getStringExtra("BarCode");
                editBarCode.removeTextChangedListener(this);
                editBarCode.setText(barCode);
                editBarCode.addTextChangedListener(this);
                getProductInfo(barCode);
            } else if (requestCode == Config.RequestCodeGetProduct) { // 选择产品
                // A list-picked product needs no barcode, so checkValue skips the barcode check.
                isCheckBarCode = false;

                ProductListItem productListItem = (ProductListItem) data.getSerializableExtra("ProductInfo");

                editBarCode.removeTextChangedListener(this);
                editBarCode.setText("");
                editBarCode.addTextChangedListener(this);

                productID = productListItem.getDocGuid();
                productType = productListItem.getProductType();
                productMold = productListItem.getType();

                editProductName.setText(productListItem.getName());

                productionDate = null;
                editBuyDate.setText("");
                spin_protect.setSelection(0);

                getConkOutType(productID);
            }
        }
    }

    /**
     * Looks up a barcode at the carrier- and line-specific URL from Config, sending the detail's
     * ID as PK. A non-empty trade name fills the product fields, dates and warranty and reloads
     * the phenomena. An empty name or any exception resets the same state and clears both fault
     * lists; the two cases differ only in their toast.
     */
    private void getProductInfo(String barCode) {

        showProgressDialog("查询产品信息...");

        RequestParams params = new RequestParams();
        params.put("mode", "M_BarCode");
        params.put("BarCode", barCode);

        // With no model there is no PK to send, so the dialog is hidden and nothing is requested.
        if (repairFinishOrderDetailResult == null) {
            hideProgressDialog();
            return;
        }

        params.put("PK", repairFinishOrderDetailResult.getRepairDetail().getID());

        if (getActivity() == null) {
            return;
        }

        App app = (App) getActivity().getApplicationContext();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginLine",
                Context.MODE_PRIVATE);
        // The line name comes from the LoginLine preferences, with a default value when none is
        // stored.
        String ownLineName = sharedPreferences.getString("LineName", "自动");

        getJson(Config.getBarCodeUrl(app.getCarrier(), ownLineName), params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hideProgressDialog();
                onError(statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();

                try {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    ProductInfo product = gson.fromJson(responseString, ProductInfo.class);

                    // A non-empty trade name marks a found product. A null reply or a null field
                    // throws, and the catch below handles it as a wrong barcode.
                    if (!product.getTradeName().equals("")) {
                        // Set back to true because the product now comes from a barcode.
                        isCheckBarCode = true;

                        productID = product.getProductGuid();
                        productType = product.getProductType();
                        productMold = product.getM_Type();

                        // The production date is taken only when the reply has one; otherwise the
                        // previous value stays.
                        if (!product.getBarDateStr().getRawDateString().equals("")) {
                            productionDate = product.getBarDateStr();
                        }

                        if (!product.getBUYdate().getRawDateString().equals("")) {
                            DateTime pDate = product.getBUYdate();
                            // A buy date of 1900-01-01 is ignored, and the box keeps its current
                            // text.
                            if (!pDate.format("YYYY-MM-DD").equals("1900-01-01")) {
                                editBuyDate.setText(pDate.format("YYYY-MM-DD"));
                            }
                        }

                        editProductName.setText(product.getTradeName());

                        // Overdue with 0 overdue days resets to the prompt, overdue with days
                        // selects out of warranty, and not overdue selects in warranty. Each
                        // setSelection also reaches the host through callBack.
                        if (product.isOverdue()) {
                            if (product.getOverdueDay() == 0) {
                                spin_protect.setSelection(0);
                            } else {
                                spin_protect.setSelection(2);
                            }
                        } else {
                            spin_protect.setSelection(1);
                        }

                        getConkOutType(productID);
                    } else {
                        productID = "";
                        productType = "";
                        productMold = "";

                        productionDate = null;
                        editBuyDate.setText("");
                        editProductName.setText("");
                        // The barcode is cleared with the watcher detached so afterTextChanged
                        // does not repeat this reset.
                        editBarCode.removeTextChangedListener(RepairFinishFragment.this);
                        editBarCode.setText("");
                        editBarCode.addTextChangedListener(RepairFinishFragment.this);
                        spin_protect.setSelection(0);

                        // 故障现象
                        ArrayAdapter<PhenomenonInfo> pAdapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                                .getAdapter();
                        pAdapter.clear();
                        pAdapter.notifyDataSetChanged();

                        // 故障原因
                        ArrayAdapter<ConkOutCauseInfo> adapterC = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                                .getAdapter();
                        adapterC.clear();
                        adapterC.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "没有产品信息", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    productID = "";
                    productType = "";
                    productMold = "";

                    productionDate = null;
                    editBuyDate.setText("");
                    editProductName.setText("");
                    editBarCode.removeTextChangedListener(RepairFinishFragment.this);
                    editBarCode.setText("");
                    editBarCode.addTextChangedListener(RepairFinishFragment.this);
                    spin_protect.setSelection(0);

                    // 故障现象
                    ArrayAdapter<PhenomenonInfo> pAdapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance
                            .getAdapter();
                    pAdapter.clear();
                    pAdapter.notifyDataSetChanged();

                    // 故障原因
                    ArrayAdapter<ConkOutCauseInfo> adapterC = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason
                            .getAdapter();
                    adapterC.clear();
                    adapterC.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "条码不正确", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDateSelected(int which, int year, int month, int day, int hour, int minute) {

        // Zero-pads month and day to two digits, the YYYY-MM-DD form that getValue parses back.
        // month is written as received, with no offset added.
        editBuyDate.setText(String.format("%d-%02d-%02d", year, month, day));
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ProtectCallBackListener, or this cast throws. The
        // warranty spinner's listener uses this reference.
        callBack = (ProtectCallBackListener) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the route planner created in onCreateView.
        mSearch.destroy();
    }

    /**
     * Enables or disables the barcode box and both product buttons together.
     */
    public void changeProduct(boolean isFreeProduct) {
        editBarCode.setEnabled(isFreeProduct);
        btnMachineBarcode.setEnabled(isFreeProduct);
        btnProduct.setEnabled(isFreeProduct);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A user edit of the barcode invalidates a found or picked product. The product fields,
        // dates, name and warranty are reset and both fault lists emptied, so a new lookup is
        // needed. Programmatic barcode changes avoid this by detaching the watcher first. Clearing
        // editProductName here does not trigger this method again, because the watcher is attached
        // only to editBarCode.
        if (editProductName.getText().length() != 0 || (productID != null && !productID.equals(""))) {
            productID = "";
            productType = "";
            productMold = "";

            productionDate = null;
            editBuyDate.setText("");
            editProductName.setText("");
            spin_protect.setSelection(0);

            // 故障现象
            ArrayAdapter<PhenomenonInfo> pAdapter = (ArrayAdapter<PhenomenonInfo>) spin_fault_appearance.getAdapter();
            pAdapter.clear();
            pAdapter.notifyDataSetChanged();

            // 故障原因
            ArrayAdapter<ConkOutCauseInfo> adapterC = (ArrayAdapter<ConkOutCauseInfo>) spin_fault_reason.getAdapter();
            adapterC.clear();
            adapterC.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Attached on resume and removed on pause, so user typing reaches afterTextChanged while
        // the fragment is in the foreground.
        editBarCode.addTextChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        editBarCode.removeTextChangedListener(this);
    }
}
