/*
 * Lets the user pick which parts were used on a service order, set their quantity and price, and
 * save that choice with the order's product details. onCreate reads the order and product from
 * intent extras, builds the service-fee spinner and the list, and then loadData fetches the full
 * part list and any used parts already recorded, through the GetAllParts action. Three lists hold
 * the shared state: parts holds everything loaded, filterParts holds the filtered and sorted rows
 * that MyAdapter shows, and usedParts holds the selection that row checkboxes and text watchers
 * edit by part GUID. calculate turns usedParts and the chosen fee into totals, and the submit
 * button posts usedParts plus the product data as JSON to SavePartUsed3, doing nothing until
 * loading has set usedParts.
 */
package com.dalvaren.as.activity.service.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.base.BaseActionBarActivity;
import com.dalvaren.as.enumerate.OrderTypeEnum;
import com.dalvaren.as.model.MessageResult;
import com.dalvaren.as.model.PartInfo;
import com.dalvaren.as.model.PartResult;
import com.dalvaren.as.model.SubmitUsedPartInfo;
import com.dalvaren.as.model.UsedPartInfo;
import com.dalvaren.as.model.holder.AddMaterialsItemHolder;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * Screen for one order, whose type (Install or otherwise) decides the row layout, whether prices
 * are editable, which fees are offered and whether rows lock after saving.
 */
public class AddMaterialsActivity extends BaseActionBarActivity {

    ListView lsMaterials;
    //服务单类型
    OrderTypeEnum orderType;
    //保单Id
    private String orderID;
    //购买日期
    private DateTime buyDate;
    //生产日期
    private DateTime productionDate;
    // True-窗口在保；False-窗口不在保
    boolean isProtect;
    //商品Guid
    private String productGuid;
    //产品条码
    private String barCode;
    //产品分类
    private String product;
    //产品品类
    private String productType;
    //产品型号
    private String productMold;
    //质保期（月）
    private int period;
    //true-已提交
    boolean isSaved;
    /**
     * Full part list from GetAllParts; it stays null until the load succeeds, and filter() does
     * nothing while it is null.
     */
    List<PartInfo> parts;
    /**
     * Rows shown by MyAdapter: the parts that match the filter text, in the current sort order. It
     * is created empty in onCreate, so the list shows no rows before the load.
     */
    List<PartInfo> filterParts;
    /**
     * Parts chosen for this order, seeded with what the server already recorded. Row checkboxes
     * add and remove entries matched by part GUID, and both calculate and submit read it, so it
     * must be set before any row is shown.
     */
    List<UsedPartInfo> usedParts;
    MyAdapter adapter;

    /**
     * Material-price and total rows; for Repair orders they are hidden on load when nothing is
     * saved yet and shown again after the first successful save.
     */
    TableRow tableRow_materials_price;
    TableRow tableRow_total_cost;
    TextView txtMaterialsPrice;
    /**
     * Service-fee choices held as strings; calculate and submit turn the selected item into a
     * float, so every entry must be numeric text.
     */
    Spinner spin_server_cost;
    TextView txt_total_cost;
    EditText edit_real_cost;
    TextView txtTitlePrice;

    /**
     * Filter box, its clear button and the two header buttons that switch sorting between part
     * code and part name.
     */
    EditText editTextFilter;
    ImageButton btnClearFiter;
    Button btnCode;
    Button btnName;
    //编号升序？0-不进行编号排序 1-升序 2-降序
    int codeOrder = 0;
    //名称升序？0-不进行名称排序 1-升序 2-降序
    int nameOrder = 1;

    /**
     * Intent extra keys read in onCreate; when absent, OrderType falls back to Install,
     * RepairProtect to true and Period to 0, while the string extras come back as null.
     */
    public static final String P_ORDER_TYPE = "OrderType";
    public static final String P_Order_ID = "OrderID";
    public static final String P_RepairProtect = "RepairProtect";
    public static final String P_BarCode = "BarCode";
    public static final String P_Product = "Product";
    public static final String P_ProductType = "ProductType";
    public static final String P_ProductMold = "ProductMold";
    public static final String P_Period = "Period";
    public static final String P_BuyDate = "BuyDate";
    public static final String P_ProductionDate = "ProductionDate";
    public static final String P_Product_Guid = "ProductGuid";

    /**
     * Reads the extras, wires every view and listener, and only then calls loadData, because the
     * load callback fills filterParts and notifies the adapter created just before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_materials);

        // The order type arrives as an int and is mapped back through OrderTypeEnum.valueOf.
        orderType = OrderTypeEnum.valueOf(getIntent().getIntExtra(P_ORDER_TYPE, OrderTypeEnum.Install.getValue()));
        orderID = getIntent().getStringExtra(P_Order_ID);
        isProtect = getIntent().getBooleanExtra(P_RepairProtect, true);
        productGuid = getIntent().getStringExtra(P_Product_Guid);
        // Both dates are parsed from strings into date4j DateTime values and are sent back
        // unchanged in the submit body.
        buyDate = new DateTime(getIntent().getStringExtra(P_BuyDate));
        productionDate = new DateTime(getIntent().getStringExtra(P_ProductionDate));
        barCode = getIntent().getStringExtra(P_BarCode);
        product = getIntent().getStringExtra(P_Product);
        productType = getIntent().getStringExtra(P_ProductType);
        productMold = getIntent().getStringExtra(P_ProductMold);
        period = getIntent().getIntExtra(P_Period, 0);

        // Created before the adapter so getCount and filter have a list to work with.
        filterParts = new ArrayList<PartInfo>();

        tableRow_materials_price = (TableRow) findViewById(R.id.tableRow_materials_price);
        tableRow_total_cost = (TableRow) findViewById(R.id.tableRow_total_cost);

        editTextFilter = (EditText) findViewById(R.id.editTextFilter);
        // Every edit of the filter text reruns filter(), including the empty text set by the clear
        // button.
        editTextFilter.addTextChangedListener(fiterWatcher);
        btnClearFiter = (ImageButton) findViewById(R.id.btnClearFiter);
        btnClearFiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextFilter.setText("");
            }
        });

        txtMaterialsPrice = (TextView) findViewById(R.id.txtMaterialsPrice);
        spin_server_cost = (Spinner) findViewById(R.id.spin_server_cost);
        // The fee choices depend on the order type, so the adapter is filled in the branch below
        // before it is attached to the spinner.
        ArrayAdapter<String> adapterServerCost = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        txtTitlePrice = (TextView) findViewById(R.id.txtTitlePrice);

        // Install orders and in-warranty orders get a single disabled fee of "0". Other
        // out-of-warranty orders offer 40, 50, 60 or 80, and loadData later selects the entry that
        // matches the saved fee.
        if (orderType == OrderTypeEnum.Install) {
            adapterServerCost.add("0");
            spin_server_cost.setEnabled(false);
            txtTitlePrice.setVisibility(View.VISIBLE);
        } else {
            if (isProtect) {
                adapterServerCost.add("0");

                spin_server_cost.setEnabled(false);
            } else {
                adapterServerCost.add("40");
                adapterServerCost.add("50");
                adapterServerCost.add("60");
                adapterServerCost.add("80");
            }
            txtTitlePrice.setVisibility(View.INVISIBLE);
        }

        adapterServerCost.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_server_cost.setAdapter(adapterServerCost);
        // Changing the fee only changes the total, so calculate is rerun each time an item is
        // selected.
        spin_server_cost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });
        txt_total_cost = (TextView) findViewById(R.id.txt_total_cost);

        edit_real_cost = (EditText) findViewById(R.id.edit_real_cost);

        btnCode = (Button) findViewById(R.id.btnCode);
        btnCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //加下划线
        btnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable;
                // Each tap flips code sorting between ascending and descending; the first tap, or
                // a tap after descending, gives ascending. Setting nameOrder to 0 lets the
                // comparator in filter() switch to code order.
                if (codeOrder == 0 || codeOrder == 2) {
                    codeOrder = 1;
                    drawable = getResources().getDrawable(R.drawable.order_asc);
                } else {
                    codeOrder = 2;
                    drawable = getResources().getDrawable(R.drawable.order_desc);
                }
                // Only the active sort button keeps an arrow icon; the other button's icon is
                // cleared.
                btnCode.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                // 0-不进行名称排序 1-升序 2-降序
                nameOrder = 0;
                btnName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                filter();
            }
        });
        btnName = (Button) findViewById(R.id.btnName);
        btnName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //加下划线
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable;
                // Mirrors the code button: it toggles name order and clears codeOrder, so the
                // comparator falls back to sorting by name.
                if (nameOrder == 0 || nameOrder == 2) {
                    nameOrder = 1;
                    drawable = getResources().getDrawable(R.drawable.order_asc);
                } else {
                    nameOrder = 2;
                    drawable = getResources().getDrawable(R.drawable.order_desc);
                }
                btnName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                //0-不进行编号排序 1-升序 2-降序
                codeOrder = 0;
                btnCode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                filter();
            }
        });

        // Submit handler. It does nothing until loadData has set usedParts, checks each selected
        // part, then posts the selection together with fees and product data.
        addRightMenuTextButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usedParts != null) {
                    List<UsedPartInfo> submitPart = new ArrayList<UsedPartInfo>();
                    boolean checked = true;
                    // One pass both checks and prepares entries. For an Install order, any part
                    // with price 0 stops the whole submit with a toast. A quantity of 0 is changed
                    // to 1 in place on the usedParts entry before it is sent.
                    for (int i = 0; i < usedParts.size(); i++) {
                        UsedPartInfo usedPartInfo = usedParts.get(i);
                        if (orderType == OrderTypeEnum.Install && usedPartInfo.getPrice() == 0) {
                            checked = false;
                            ToastUtil.show(AddMaterialsActivity.this, "配件单价不能为空");
                            break;
                        }
                        if (usedPartInfo.getQTY() == 0) {
                            usedPartInfo.setQTY(1);
                        }
                        submitPart.add(usedPartInfo);

                    }

                    if (checked) {
                        // Repair orders must send at least one part, while Install orders may send
                        // an empty list.
                        if (orderType == OrderTypeEnum.Repair && submitPart.size() == 0) {
                            Toast.makeText(AddMaterialsActivity.this, "请选择配件", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The progress dialog is shown before the request is built, so every early
                        // return after this point must hide it, as the number-format catch below
                        // does.
                        showProgressDialog("保存中...");
                        RequestUrl request = new RequestUrl();
                        request.setHttps(false);
                        request.setControlName("Order");
                        request.setActionName("SavePartUsed3");
                        request.setApiVersion("1.0");
                        // The order type, order id and employee id travel as request parameters;
                        // everything else goes in the JSON body built below.
                        request.put("orderType", orderType.getValue());
                        request.put("orderID", orderID);
                        request.put("employeeID", ((App) getApplicationContext()).getUserInfo().getUserId());

                        SubmitUsedPartInfo submitUsedPartInfo = new SubmitUsedPartInfo();
                        float serveCost = 0;
                        // A fee is sent only for out-of-warranty Repair orders, read from the
                        // selected spinner text; for example, "60" becomes 60.0f. All other cases
                        // send 0.
                        if (orderType == OrderTypeEnum.Repair) {
                            if (!isProtect) {
                                ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_server_cost.getAdapter();
                                String strServeCost = adapter.getItem(spin_server_cost.getSelectedItemPosition());
                                serveCost = Float.valueOf(strServeCost);
                            }
                        }
                        submitUsedPartInfo.setServeCost(serveCost);

                        // A blank actual cost sends 0. Any other text goes through Float.valueOf;
                        // text that is not a number sends nothing.
                        try {
                            submitUsedPartInfo.setRealCost(edit_real_cost.getText().toString().trim().length() > 0 ? Float.valueOf(edit_real_cost.getText().toString().trim()) : 0);
                        } catch (NumberFormatException e) {
                            hideProgressDialog();
                            ToastUtil.show(AddMaterialsActivity.this, "请输入数字");
                            return;
                        }
                        submitUsedPartInfo.setUsedParts(submitPart);
                        submitUsedPartInfo.setBuyDate(buyDate);
                        submitUsedPartInfo.setProductionDate(productionDate);
                        submitUsedPartInfo.setBarCode(barCode);
                        submitUsedPartInfo.setProduct(product);
                        submitUsedPartInfo.setProductGuid(productGuid);
                        submitUsedPartInfo.setProductType(productType);
                        submitUsedPartInfo.setProductMold(productMold);
                        submitUsedPartInfo.setPeriod(period);
                        // The DateTimeAdapter is registered so that Gson can serialize the two
                        // DateTime fields of the submit object.
                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                        String json = gson.toJson(submitUsedPartInfo);
                        // Both callbacks hide the progress dialog; on failure the error is passed
                        // to onError and the screen stays open.
                        postJson(request, json, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                onError(statusCode, responseString, throwable);
                                hideProgressDialog();
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                GsonBuilder builder = new GsonBuilder();
                                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                                MessageResult result = gson.fromJson(responseString, MessageResult.class);
                                hideProgressDialog();

                                // On the first successful save of a Repair order, isSaved turns
                                // true, the price rows reappear and the list redraws so getView
                                // locks each row. The dialog's OK button then returns RESULT_OK
                                // and closes the screen. A server-side rejection only shows its
                                // message.
                                if (result.isSucess()) {
                                    if (orderType == OrderTypeEnum.Repair && !isSaved) {
                                        isSaved = true;
                                        tableRow_materials_price.setVisibility(View.VISIBLE);
                                        tableRow_total_cost.setVisibility(View.VISIBLE);
                                        adapter.notifyDataSetChanged();
                                    }
                                    new AlertDialog.Builder(AddMaterialsActivity.this)
                                            .setMessage(result.getMessage())
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    setResult(RESULT_OK);
                                                    finishAnimate();
                                                }
                                            }).create().show();
                                } else {
                                    Toast.makeText(AddMaterialsActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
            }
        });

        lsMaterials = (ListView) findViewById(R.id.lsMaterials);

        // The adapter reads filterParts and usedParts directly, so it reflects any change once
        // notifyDataSetChanged is called.
        adapter = new MyAdapter();

        lsMaterials.setAdapter(adapter);

        loadData();
    }

    /**
     * Reruns the filter after each edit and shows the clear button only while the trimmed filter
     * text is non-empty. It is a field, so it exists before onCreate assigns editTextFilter, but
     * it only reads that view inside callbacks.
     */
    TextWatcher fiterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            filter();
            if (editTextFilter.getText().toString().trim().isEmpty()) {
                btnClearFiter.setVisibility(View.GONE);
            } else {
                btnClearFiter.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rebuilds filterParts from parts using the current filter text and sort state, then redraws
     * the list.
     */
    private void filter() {
        // Code order is used only when codeOrder is set and nameOrder is 0; otherwise names are
        // compared, with nameOrder 1 ascending and any other value descending. The comparison is
        // plain String.compareTo, so it is case-sensitive and character by character; for example,
        // "A10" sorts before "A9".
        Comparator<PartInfo> comp = new Comparator<PartInfo>() {
            @Override
            public int compare(PartInfo lhs, PartInfo rhs) {
                //编号排序
                if (codeOrder != 0 && nameOrder == 0) {
                    if (codeOrder == 1) {
                        return lhs.getPartNum().compareTo(rhs.getPartNum());
                    } else {
                        return rhs.getPartNum().compareTo(lhs.getPartNum());
                    }
                } else {
                    //名称排序
                    if (nameOrder == 1) {
                        return lhs.getPartName().compareTo(rhs.getPartName());
                    } else {
                        return rhs.getPartName().compareTo(lhs.getPartName());
                    }
                }
            }
        };

        // The filter is lowercased with Locale.CHINA and trimmed, then matched as a substring of
        // either the part code or the name. The else-if adds each part at most once; for example,
        // "ab" matches code "XAB-1". Empty text keeps every part.
        if (parts != null) {
            filterParts.clear();
            String filterString = editTextFilter.getText().toString().toLowerCase(Locale.CHINA).trim();
            if (!filterString.isEmpty()) {
                for (PartInfo partInfo : parts) {
                    if (partInfo.getPartNum().toLowerCase(Locale.CHINA).contains(filterString)) {
                        filterParts.add(partInfo);
                    } else if (partInfo.getPartName().toLowerCase(Locale.CHINA).contains(filterString)) {
                        filterParts.add(partInfo);
                    }
                }
            } else {
                filterParts.addAll(parts);
            }

            // Sorting happens only here, after filtering, so the list is in the chosen order only
            // once filter() has run.
            Collections.sort(filterParts, comp);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches every part available for this order and product, plus the parts already recorded as
     * used, and the saved fee and actual cost.
     */
    private void loadData() {
        showProgressDialog("加载配件信息...");
        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Order");
        request.setActionName("GetAllParts");
        request.setApiVersion("1.0");
        request.put("orderType", orderType.getValue());
        request.put("orderID", orderID);
        request.put("productGuid", productGuid);

        getJson(request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onError(statusCode, responseString, throwable);
                hideProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                hideProgressDialog();

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

                PartResult result = gson.fromJson(responseString, PartResult.class);

                // parts keeps the loaded list for later filtering, filterParts is appended with
                // the same items, and usedParts becomes the server's selection list that the row
                // listeners edit.
                parts = result.getPartInfo();

                filterParts.addAll(result.getPartInfo());
                usedParts = result.getUsedPartInfo();

                // The order counts as saved when the server already holds used parts; for Repair
                // orders this locks the rows in getView.
                isSaved = usedParts.size() != 0 ? true : false;

                // An unsaved Repair order hides the price and total rows until its first save.
                if (orderType == OrderTypeEnum.Repair && !isSaved) {
                    tableRow_materials_price.setVisibility(View.GONE);
                    tableRow_total_cost.setVisibility(View.GONE);
                }
                // Selects the fee entry whose numeric value exactly equals the saved fee; for
                // example, 50 picks index 1 of 40, 50, 60 and 80. With no match, the spinner keeps
                // its current selection.
                ArrayAdapter<String> adapterServerCost = (ArrayAdapter<String>) spin_server_cost.getAdapter();
                for (int i = 0; i < adapterServerCost.getCount(); i++) {
                    if (Float.valueOf(adapterServerCost.getItem(i)) == result.getServeCost()) {
                        spin_server_cost.setSelection(i);
                        break;
                    }
                }
                // Runs after usedParts is set, so the totals include parts saved earlier.
                calculate();

                // The saved actual cost is shown as a float string, for example "0.0", which the
                // submit handler can parse back.
                edit_real_cost.setText(String.valueOf(result.getRealCost()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Material price is the sum of price times quantity over usedParts, and the total adds the
     * selected fee. For example, 12.5×2 + 30×1 = 55, and with fee 40 the result shows "55.00" and
     * "95.00", formatted in the default locale.
     */
    private void calculate() {
        float price = 0;
        if (usedParts != null) {
            for (UsedPartInfo usedPartInfo : usedParts) {
                price += usedPartInfo.getPrice() * usedPartInfo.getQTY();
            }
        }
        txtMaterialsPrice.setText(String.format(Locale.getDefault(), "%.2f", price));
        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin_server_cost.getAdapter();
        float serveCost = 0;
        // The fee is read only when the spinner has entries, otherwise it stays 0.
        if (adapter.getCount() > 0) {
            String strServeCost = adapter.getItem(spin_server_cost.getSelectedItemPosition());
            serveCost = Float.valueOf(strServeCost);
        }
        txt_total_cost.setText(String.format(Locale.getDefault(), "%.2f", price + serveCost));
    }

    /**
     * List adapter over filterParts; getItem and getItemId both return the position, not the part.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filterParts == null ? 0 : filterParts.size();
        }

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
            AddMaterialsItemHolder addMaterialsItemHolder;
            final PartInfo partInfo = filterParts.get(position);
            // A new row inflates the layout for the order type and builds a holder. The holder is
            // tagged on the row and on each input so listeners can find it, and the listeners are
            // attached once per row view, even when it is reused.
            if (convertView == null) {
                if (orderType == OrderTypeEnum.Install) {
                    convertView = getLayoutInflater().inflate(R.layout.item_add_materials, parent, false);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.item_add_repair_materials, parent, false);
                }
                addMaterialsItemHolder = new AddMaterialsItemHolder();
                convertView.setTag(addMaterialsItemHolder);

                CheckBox chkSelected = (CheckBox) convertView.findViewById(R.id.chkSelected);
                chkSelected.setTag(addMaterialsItemHolder);
                addMaterialsItemHolder.setChkSelected(chkSelected);

                addMaterialsItemHolder.setTxtCode((TextView) convertView.findViewById(R.id.txtCode));

                addMaterialsItemHolder.setTxtName((TextView) convertView.findViewById(R.id.txtName));

                // Install rows have an editable price with its own watcher; other rows show a
                // read-only price, inventory, available quantity and a selection icon.
                if (orderType == OrderTypeEnum.Install) {
                    EditText editPrice = (EditText) convertView.findViewById(R.id.editPrice);
                    editPrice.setTag(addMaterialsItemHolder);
                    editPrice.addTextChangedListener(new MyTextWatcher2(editPrice));
                    addMaterialsItemHolder.setEditPrice(editPrice);
                    addMaterialsItemHolder.getEditPrice().setVisibility(View.VISIBLE);
                } else {
                    addMaterialsItemHolder.setTxtPrice((TextView) convertView.findViewById(R.id.txtPrice));
                    addMaterialsItemHolder.getTxtPrice().setVisibility(View.VISIBLE);

                    TextView txtInventory = (TextView) convertView.findViewById(R.id.txtInventory);
                    txtInventory.setTag(addMaterialsItemHolder);
                    addMaterialsItemHolder.setTxtInventory(txtInventory);

                    ImageView imvSelected = (ImageView) convertView.findViewById(R.id.imvSelected);
                    imvSelected.setTag(addMaterialsItemHolder);
                    addMaterialsItemHolder.setImvSelected(imvSelected);

                    EditText editAvailableQTY = (EditText) convertView.findViewById(R.id.editAvailableQTY);
                    editAvailableQTY.setTag(addMaterialsItemHolder);
                    addMaterialsItemHolder.setEditAvailableQTY(editAvailableQTY);
                }

                EditText editNum = (EditText) convertView.findViewById(R.id.editNum);
                editNum.setTag(addMaterialsItemHolder);
                editNum.addTextChangedListener(new MyTextWatcher(editNum));
                addMaterialsItemHolder.setEditNum(editNum);




                // Also fires when getView calls setChecked and the state changes. By then the
                // holder's GUID and fields have been rebound, so an existing entry is found and
                // refreshed rather than added twice.
                addMaterialsItemHolder.getChkSelected().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AddMaterialsItemHolder holder = (AddMaterialsItemHolder) buttonView.getTag();
                        //外观外壳，并且 库存数为0时，不允许勾选，提示“【外观外壳件】库存数为 0 不能录入！”
                        if (holder.getAppearance()) {
                            if (Integer.valueOf(holder.getTxtInventory().getText().toString()) == 0) {
                                isChecked = false;
                                holder.getChkSelected().setChecked(false);
                                ToastUtil.show(AddMaterialsActivity.this,  "【外观外壳件】库存数为 0 不能录入！");
                            }
                        }

                        // A blank quantity is filled with "1" and a blank Install price with "0",
                        // so the Integer.valueOf and Float.valueOf calls below have text to parse.
                        if (holder.getEditNum().getText().toString().trim().length() == 0) {
                            holder.getEditNum().setText("1");
                        }
                        holder.getEditNum().setEnabled(isChecked);
                        if (orderType == OrderTypeEnum.Install) {
                            holder.getEditPrice().setEnabled(isChecked);
                        }

                        if (orderType == OrderTypeEnum.Install && holder.getEditPrice().getText().toString().trim().length() == 0) {
                            holder.getEditPrice().setText("0");
                        }
                        // Checking a part updates the entry with the same GUID, or adds a new
                        // entry with id 0, using the row's code, name, quantity and price;
                        // non-Install rows also switch to the selected icon.
                        if (isChecked) {
                            UsedPartInfo usedPartInfo = getUsedPartByPartID(holder.getPartGuid());
                            if (usedPartInfo != null) {
                                usedPartInfo.setPartName(holder.getTxtName().getText().toString());
                                usedPartInfo.setPartNum(holder.getTxtCode().getText().toString());
                                usedPartInfo.setQTY(Integer.valueOf(holder.getEditNum().getText().toString()));
                                if (orderType == OrderTypeEnum.Install) {
                                    usedPartInfo.setPrice(Float.valueOf(holder.getEditPrice().getText().toString()));
                                } else {
                                    usedPartInfo.setPrice(Float.valueOf(holder.getTxtPrice().getText().toString()));
                                    holder.getImvSelected().setImageResource(R.drawable.ic_repair_materia);
                                }
                            } else {
                                usedPartInfo = new UsedPartInfo();
                                usedPartInfo.setId(0); //主键
                                usedPartInfo.setPartGuid(holder.getPartGuid()); //配件id
                                usedPartInfo.setPartName(holder.getTxtName().getText().toString()); //配件名
                                usedPartInfo.setPartNum(holder.getTxtCode().getText().toString()); //配件编号
                                usedPartInfo.setQTY(Integer.valueOf(holder.getEditNum().getText().toString())); //耗用数量
                                if (orderType == OrderTypeEnum.Install) {
                                    usedPartInfo.setPrice(Float.valueOf(holder.getEditPrice().getText().toString())); //单价
                                } else {
                                    usedPartInfo.setPrice(Float.valueOf(holder.getTxtPrice().getText().toString()));
                                    holder.getImvSelected().setImageResource(R.drawable.ic_repair_materia);
                                }
                                usedParts.add(usedPartInfo);
                            }

                        } else {
                            //移除配件
                            UsedPartInfo usedPartInfo = getUsedPartByPartID(holder.getPartGuid());
                            // Entries are matched by part GUID, so unchecking a part that is not
                            // in usedParts changes nothing.
                            if (usedPartInfo != null) {
                                usedParts.remove(usedPartInfo);
                            }

                            if (orderType != OrderTypeEnum.Install) {
                                holder.getImvSelected().setImageResource(R.drawable.ic_repair_materia_p);
                            }
                        }
                        // Totals are recomputed after every check or uncheck.
                        calculate();
                    }
                });

            } else {
                addMaterialsItemHolder = (AddMaterialsItemHolder) convertView.getTag();
            }
            // The GUID is rebound before any setChecked call below, so a reused row's listeners
            // act on the part now shown, not the one shown before.
            addMaterialsItemHolder.setPartGuid(partInfo.getDocGuid());
            addMaterialsItemHolder.getTxtCode().setText(partInfo.getPartNum());
            addMaterialsItemHolder.getTxtName().setText(partInfo.getPartName());
            // Only non-Install rows show stock figures and carry the appearance-part flag that the
            // quantity watcher and checkbox listener read.
            if (orderType != OrderTypeEnum.Install) {
                //可用数
                addMaterialsItemHolder.getEditAvailableQTY().setText(partInfo.getAvailableQTY() + "");
                //库存数
                addMaterialsItemHolder.getTxtInventory().setText(partInfo.getUserStock() + "");
                //外观？
                addMaterialsItemHolder.setAppearance(partInfo.getIsWaiguanWaikejian());
            }

            // Selected parts show their stored quantity and price and start checked. Unselected
            // parts show quantity 1, the part's list price and a disabled quantity field until
            // checked.
            UsedPartInfo usedPartInfo = getUsedPartByPartID(partInfo.getDocGuid());
            if (usedPartInfo != null) {
                addMaterialsItemHolder.getEditNum().setText(String.valueOf(usedPartInfo.getQTY()));
                addMaterialsItemHolder.getEditNum().setEnabled(true);

                if (orderType == OrderTypeEnum.Install) {
                    addMaterialsItemHolder.getEditPrice().setText(String.valueOf(usedPartInfo.getPrice()));
                    addMaterialsItemHolder.getEditPrice().setEnabled(true);
                } else {
                    //价格
                    addMaterialsItemHolder.getTxtPrice().setText(String.valueOf(usedPartInfo.getPrice()));
                }

                addMaterialsItemHolder.getChkSelected().setChecked(true);

                //维修配件返回重新加载列表
                if (orderType == OrderTypeEnum.Repair) {
                    // Before the first save, a selected Repair row stays editable; after it, both
                    // the checkbox and the quantity are locked, and the price stays visible either
                    // way.
                    if (!isSaved) {
                        addMaterialsItemHolder.getEditNum().setEnabled(true);
                        addMaterialsItemHolder.getChkSelected().setEnabled(true);
                        addMaterialsItemHolder.getTxtPrice().setVisibility(View.VISIBLE);
                    } else {
                        addMaterialsItemHolder.getEditNum().setEnabled(false);
                        addMaterialsItemHolder.getChkSelected().setEnabled(false);
                        addMaterialsItemHolder.getTxtPrice().setVisibility(View.VISIBLE);
                    }
                }

            } else {
                addMaterialsItemHolder.getChkSelected().setChecked(false);
                addMaterialsItemHolder.getEditNum().setText("1");
                addMaterialsItemHolder.getEditNum().setEnabled(false);

                if (orderType == OrderTypeEnum.Install) {
                    addMaterialsItemHolder.getEditPrice().setEnabled(false);
                    addMaterialsItemHolder.getEditPrice().setText(String.valueOf(partInfo.getUserPrice()));
                } else {
                    addMaterialsItemHolder.getTxtPrice().setText(String.valueOf(partInfo.getUserPrice()));
                }

                // Unselected Repair rows can still be checked before saving, but after saving they
                // cannot.
                if (orderType == OrderTypeEnum.Repair) {
                    if (!isSaved) {
                        addMaterialsItemHolder.getEditNum().setEnabled(false);
                        addMaterialsItemHolder.getChkSelected().setEnabled(true);
                        addMaterialsItemHolder.getTxtPrice().setVisibility(View.VISIBLE);
                    } else {
                        addMaterialsItemHolder.getEditNum().setEnabled(false);
                        addMaterialsItemHolder.getChkSelected().setEnabled(false);
                        addMaterialsItemHolder.getTxtPrice().setVisibility(View.VISIBLE);
                    }

                }
            }

            return convertView;
        }
    }

    /**
     * Linear search by part GUID that returns the first matching entry or null. usedParts must
     * already be loaded, which holds for row callbacks because rows exist only after loadData
     * fills the list.
     */
    private UsedPartInfo getUsedPartByPartID(String partID) {
        UsedPartInfo usedPartInfo = null;
        for (int i = 0; i < usedParts.size(); i++) {
            if (usedParts.get(i).getPartGuid().equals(partID)) {
                usedPartInfo = usedParts.get(i);
                break;
            }
        }
        return usedPartInfo;
    }

    /**
     * Keeps the selected part's quantity in step with the row's quantity field and caps it for
     * non-Install orders. It acts only when the text is non-blank and the part is selected.
     */
    private class MyTextWatcher implements TextWatcher {

        EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                AddMaterialsItemHolder holder = (AddMaterialsItemHolder) editText.getTag();
                UsedPartInfo usedPartInfo = getUsedPartByPartID(holder.getPartGuid());
                if (usedPartInfo != null) {
                    usedPartInfo.setPartName(holder.getTxtName().getText().toString());
                    usedPartInfo.setPartNum(holder.getTxtCode().getText().toString());
                    int EditNum;
                    int maxqty;
                    int maxinventory;
                    try {
                        EditNum = Integer.valueOf(holder.getEditNum().getText().toString());
                        //Check QTY
                        if (orderType != OrderTypeEnum.Install) {
                            // The available quantity is the cap, except that for appearance parts
                            // a lower inventory caps instead. For example, with available 5 and
                            // inventory 3, typing 4 becomes 3 for an appearance part and stays 4
                            // for any other part.
                            maxqty = Integer.valueOf(holder.getEditAvailableQTY().getText().toString());

                            if (holder.getAppearance()) { //外观外壳
                                maxinventory = Integer.valueOf(holder.getTxtInventory().getText().toString());
                                if (maxqty > maxinventory) { //可用数是否比库存数大，即库存数限制
                                    if (EditNum > maxinventory) { //比库存数大
                                        EditNum = maxinventory;
                                        ToastUtil.show(AddMaterialsActivity.this, "【外观外壳件】数量超过库存数！（库存数:" + maxinventory + "）");
                                        // Writing the capped value back re-enters this watcher,
                                        // which then passes the check; setSelection keeps the
                                        // cursor at the end of the new text.
                                        holder.getEditNum().setText(String.valueOf(maxinventory));
                                        holder.getEditNum().setSelection(String.valueOf(maxinventory).length());
                                    }
                                } else { //可用数限制
                                    if (EditNum > maxqty) { //比可用数大
                                        EditNum = maxqty;
                                        ToastUtil.show(AddMaterialsActivity.this, "数量最多为：" + maxqty);
                                        holder.getEditNum().setText(String.valueOf(maxqty));
                                        holder.getEditNum().setSelection(String.valueOf(maxqty).length());
                                    }
                                }
                            } else { //非外观外壳
                                if (EditNum > maxqty) { //比可用数大
                                    EditNum = maxqty;
                                    ToastUtil.show(AddMaterialsActivity.this, "数量最多为：" + maxqty);
                                    holder.getEditNum().setText(String.valueOf(maxqty));
                                    holder.getEditNum().setSelection(String.valueOf(maxqty).length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Text that does not parse as an integer records a quantity of 1 and shows
                        // a toast, but leaves the field's text as typed.
                        EditNum = 1;
                        ToastUtil.show(AddMaterialsActivity.this, "请输入数字");
                    }

                    // The quantity is stored on the usedParts entry, and the totals are refreshed
                    // at once.
                    usedPartInfo.setQTY(EditNum);
                    calculate();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Price watcher, attached only to the editable price field of Install rows; it copies the
     * typed price into the selected part's entry and refreshes the totals.
     */
    private class MyTextWatcher2 implements TextWatcher {

        EditText editText;

        public MyTextWatcher2(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().length() > 0) {
                AddMaterialsItemHolder holder = (AddMaterialsItemHolder) editText.getTag();
                UsedPartInfo usedPartInfo = getUsedPartByPartID(holder.getPartGuid());
                if (usedPartInfo != null) {
                    usedPartInfo.setPartName(holder.getTxtName().getText().toString());
                    usedPartInfo.setPartNum(holder.getTxtCode().getText().toString());
                    float price = 0;
                    try {
                        if (orderType == OrderTypeEnum.Install) {
                            price = Float.valueOf(holder.getEditPrice().getText().toString());
                        } else {
                            price = Float.valueOf(holder.getTxtPrice().getText().toString());
                        }

                    } catch (Exception e) {
                        price = 1;
                        ToastUtil.show(AddMaterialsActivity.this, "请输入数字");
                    }
                    usedPartInfo.setPrice(price);
                    calculate();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Resume and pause are forwarded to the analytics agent so it can track time spent on this
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
