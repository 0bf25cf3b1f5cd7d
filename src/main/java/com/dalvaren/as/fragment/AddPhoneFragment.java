/*
 * Dialog with a custom title bar and one text field. OK passes the trimmed, non-empty text to the
 * listener and dismisses; Cancel calls onCancel and dismisses. The title comes from the
 * constructor, is saved in onSaveInstanceState, is read back in onCreateView, and is written into
 * the title bar once the activity exists.
 */
package com.dalvaren.as.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaren.as.IFragmentResult;
import com.dalvaren.as.R;
import com.dalvaren.as.utils.ToastUtil;

/**
 * 添加联系电话: one number, given back through IFragmentResult.onOK.
 */
public class AddPhoneFragment extends DialogFragment {

	/**
	 * Used when the system recreates the fragment; the title is then kept in saved state.
	 */
	public AddPhoneFragment() {

	}

	public AddPhoneFragment(String title) {
		super();
		this.title = title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This works only because onCreateView, which runs earlier, already requested
		// FEATURE_CUSTOM_TITLE.
		getDialog().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.dialog_title);
		txtTitle = (TextView) getDialog().getWindow().findViewById(
				R.id.txtTitle);
		if (title != null) {
			txtTitle.setText(title);
		}
	}

	public static final String P_TITLE = "title";

	EditText editPhone;

	TextView txtTitle;

	/**
	 * 标题
	 */
	String title;

	/**
	 * It is not saved with the fragment. After recreation it stays null until setResultListener is
	 * called again, and both buttons then only dismiss.
	 */
	IFragmentResult resultListener;

	public void setResultListener(IFragmentResult resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(P_TITLE, title);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflatern,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_add_phone, container);
		// Requested here, before the dialog sets its content, as the window requires.
		getDialog().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		if (savedInstanceState != null) {
			title = savedInstanceState.getString(P_TITLE);
		}

		editPhone = (EditText) v.findViewById(R.id.editPhone);

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultListener != null) {
					resultListener.onCancel();
				}
				dismiss();
			}
		});

		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = editPhone.getText().toString().trim();
				// After trimming, input of only spaces counts as empty. The toast names the title,
				// for example 请输入手机号 for the title 手机号, or 电话号码 when there is no title.
				if (phone.length() == 0) {
					ToastUtil.show(getActivity(), "请输入" + (title != null ? title : "电话号码"));
				} else {
					if (resultListener != null) {
						resultListener.onOK(phone);
					}
					dismiss();
				}
			}
		});
		return v;
	}
}
