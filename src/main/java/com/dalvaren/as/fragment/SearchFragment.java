/*
 * Builds an alert dialog with a keyword field for searching an order list, prefilled from
 * setKeyString. The list type in the arguments picks the hint, and Grab lists leave out the
 * customer phone. This fragment is the click listener for both buttons: OK hands the trimmed
 * keyword to ISearchResult.onOK, Cancel calls onCancel.
 */
package com.dalvaren.as.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.dalvaren.as.ISearchResult;
import com.dalvaren.as.R;
import com.dalvaren.as.enumerate.OrderListTypeEnum;

/**
 * 搜索Fragment
 */
public class SearchFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/**
	 * The argument holds an int code for OrderListTypeEnum.valueOf. When the key is absent, Wait is
	 * used.
	 */
	public static final String ListType = "ListType";

	/**
	 * 构造函数
	 */
	public SearchFragment() {
		
	}

	/**
	 * KeyWord
	 */
	String keyString;
	/**
	 * 搜索结果回调方法
	 */
	ISearchResult searchResult;

	/**
	 * 订单类型，默认为Wait
	 */
	OrderListTypeEnum orderListTypeEnum = OrderListTypeEnum.Wait;

	/**
	 * 设置关键字
	 * 
	 * @param keyString
	 */
	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}

	public void setSearchResult(ISearchResult searchResult) {
		this.searchResult = searchResult;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_search, null, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Read only when arguments exist; otherwise the field keeps its Wait default.
			orderListTypeEnum = OrderListTypeEnum.valueOf(getArguments()
					.getInt(ListType, OrderListTypeEnum.Wait.getValue()));
		}

		txtKey = (EditText) view.findViewById(R.id.txtKey);
		// setKeyString has to be called before the dialog is built for the key to appear here.
		if (keyString != null) {
			txtKey.setText(keyString);
		}

		String msg = "请输入工单号、客户姓名、客户电话";
		if (orderListTypeEnum == OrderListTypeEnum.Grab) {
			msg = "请输入工单号、客户姓名";
		}

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
				.setTitle("查询").setMessage(msg)
				.setView(view)
				.setPositiveButton("确定", this)
				.setNegativeButton("取消", this);
		return b.create();
	}

	/**
	 * 输入框
	 */
	EditText txtKey;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Other buttons such as neutral are ignored, and with no ISearchResult set nothing is
		// reported.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (searchResult != null) {
				searchResult.onOK(txtKey.getText().toString().trim());
				dismiss();
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (searchResult != null) {
				searchResult.onCancel();
				dismiss();
			}
		}
	}
}
