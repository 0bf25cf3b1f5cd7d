/*
 * Dialog asking for a reason to cancel a service, with the title from the P_TITLE argument shown
 * in a custom title bar. OK rejects blank input with a toast and keeps the dialog open; otherwise
 * it passes the trimmed text to onTextChanged and dismisses. Cancel calls onCancel and dismisses;
 * with no listener set the buttons just close the dialog.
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

import com.dalvaren.as.R;
import com.dalvaren.as.utils.ToastUtil;

/**
 * 输入取消服务原因
 * 
 */
public class InputReasonFragment extends DialogFragment {

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already requested the custom title and read title, so the title bar can
		// be filled here.
		getDialog().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.dialog_title);
		txtTitle = (TextView) getDialog().getWindow().findViewById(
				R.id.txtTitle);
		if (title != null) {
			txtTitle.setText(title);
		}
	}

	public static final String P_TITLE = "title";

	EditText editText;

	TextView txtTitle;

	/**
	 * InputReasonFragmentInterface
	 */
	InputReasonFragmentInterface inputReasonFragmentInterface;

	public void setInputReasonFragmentInterface(
			InputReasonFragmentInterface inputReasonFragmentInterface) {
		this.inputReasonFragmentInterface = inputReasonFragmentInterface;
	}

	/**
	 * 标题
	 */
	String title;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflatern,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_input_reason, container);
		getDialog().requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		editText = (EditText) v.findViewById(R.id.editText);

		// Read here so it is ready when onActivityCreated runs; a missing key gives null and the
		// layout's own title text stays.
		title = getArguments().getString(P_TITLE);

		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inputReasonFragmentInterface != null) {
					inputReasonFragmentInterface.onCancel();
				}
				dismiss();
			}
		});

		Button btnOK = (Button) v.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input of only spaces counts as empty, so nothing is reported and the dialog
				// stays open.
				if (editText.getText().toString().trim().length() == 0) {
					ToastUtil.show(getActivity(), "请输入取消服务原因");
				} else {
					if (inputReasonFragmentInterface != null) {
						inputReasonFragmentInterface.onTextChanged(editText
								.getText().toString().trim());
					}
					dismiss();
				}
			}
		});
		return v;
	}

	public interface InputReasonFragmentInterface {

		void onTextChanged(String text);

		void onCancel();
	}

}
