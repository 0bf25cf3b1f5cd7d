/*
 * Shows a dialog in which the user picks a cancellation reason from a list passed in the arguments
 * and one of two completion-type radio buttons, then reports both to a registered listener.
 * onCreateView reads the title and DicItemInfo list and wires the list and buttons;
 * onActivityCreated then fills the custom title bar. selectIndex, shared by the click handler, the
 * OK button and MyAdapter, records the chosen row. Picking the row whose name equals a fixed label
 * opens an InputReasonFragment whose callbacks fill reason or undo the choice.
 */
package com.dalvaren.as.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvaren.as.R;
import com.dalvaren.as.model.DicItemInfo;
import com.dalvaren.as.model.holder.CancelServiceItemHolder;
import com.dalvaren.as.utils.ToastUtil;

import java.util.ArrayList;

public class CancelServiceFragment extends DialogFragment implements InputReasonFragment.InputReasonFragmentInterface {
    public static final String P_TITLE = "title";
    public static final String P_REASON = "reason";


    ListView lstView;
    ArrayList<DicItemInfo> arrReson;
    MyAdapter adapter;
    /**
     * -1 means no row chosen; OK refuses to go on while it holds this value.
     */
    int selectIndex = -1;
    TextView txtTitle;
    String title;
    /**
     * Typed text from InputReasonFragment; it keeps the last text even if another row is chosen
     * later, since only onCancel clears it.
     */
    String reason = "";
    RadioButton radio_button_service;
    RadioButton radio_button_no_service;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Works only because onCreateView already requested FEATURE_CUSTOM_TITLE; setFeatureInt
        // installs dialog_title so txtTitle can be found in it.
        getDialog().getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_title);
        txtTitle = (TextView) getDialog().getWindow().findViewById(R.id.txtTitle);
        if (title != null) {
            txtTitle.setText(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_cancel_service, container);
        radio_button_service = (RadioButton)v.findViewById(R.id.radio_button_service);
        radio_button_no_service = (RadioButton)v.findViewById(R.id.radio_button_no_service);

        // Window features must be requested before content is set, which is why this happens here,
        // before the view is returned and attached.
        getDialog().requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE);
        // Arguments are required: a Bundle holding P_TITLE and P_REASON, the latter a Parcelable
        // list of DicItemInfo.
        Bundle bundle = getArguments();
        title = bundle.getString(P_TITLE);
        arrReson = bundle.getParcelableArrayList(P_REASON);

        adapter = new MyAdapter(getActivity());
        lstView = (ListView) v.findViewById(R.id.lstView);
        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row already chosen does nothing, so the input dialog does not reopen
                // for it.
                if(selectIndex != position)
                {
                    selectIndex = position;
                    adapter.notifyDataSetChanged();

                    DicItemInfo info = arrReson.get(position);
                    if (info.getItemName().equals("其它原因")) {
                        InputReasonFragment inputReasonFragment = new InputReasonFragment();
                        inputReasonFragment.setInputReasonFragmentInterface(CancelServiceFragment.this);
                        Bundle arg = new Bundle();
                        arg.putString("title", "请输入原因：");
                        inputReasonFragment.setArguments(arg);
                        // Shown with the child fragment manager; its onTextChanged and onCancel
                        // callbacks come back to this class.
                        inputReasonFragment.show(getChildFragmentManager(), "0");
                    }
                }
            }
        });

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button btnOK = (Button) v.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a completion type first, then a row; each failure shows a
                // toast and keeps the dialog open.
                if(radio_button_service.isChecked() || radio_button_no_service.isChecked())
                {
                    if (selectIndex == -1)
                    {
                        ToastUtil.show(getActivity(), "请选择取消服务原因");
                    }else {
                        // With no listener registered the choice is discarded, yet the dialog
                        // still closes.
                        if(cancelServiceFragmentInterface != null)
                        {
                            DicItemInfo info = arrReson.get(selectIndex);
                            String closedCauseType = "";
                            if(radio_button_service.isChecked())
                            {
                                closedCauseType = "已上门服务";
                            }else if(radio_button_no_service.isChecked())
                            {
                                closedCauseType = "未上门服务";
                            }
                            // Sends the completion-type text, the chosen row's name and the typed
                            // reason, empty if none was entered.
                            cancelServiceFragmentInterface.onReasonChoosed(closedCauseType,info.getItemName(), reason);
                        }
                        dismiss();
                    }
                }else
                {
                    ToastUtil.show(getActivity(), "请选择取完工类型");
                }
            }
        });
        return v;
    }

    CancelServiceFragmentInterface cancelServiceFragmentInterface;

    public void setCancelServiceFragmentInterface(CancelServiceFragmentInterface cancelServiceFragmentInterface) {
        this.cancelServiceFragmentInterface = cancelServiceFragmentInterface;
    }

    @Override
    public void onTextChanged(String text) {
        reason = text;
    }

    @Override
    public void onCancel() {
        reason = "";
        // Clearing the row too means the row that opened the input dialog no longer shows as
        // chosen and OK again demands a choice.
        selectIndex = -1;
        adapter.notifyDataSetChanged();
    }

    public interface CancelServiceFragmentInterface {
        void onReasonChoosed(String closedCause, String reason, String otherReason);
    }

    private class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrReson == null ? 0 : arrReson.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DicItemInfo; rows are read from arrReson
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            CancelServiceItemHolder holder;
            // Recycled rows reuse the CancelServiceItemHolder stored in the tag instead of looking
            // views up again.
            if (v == null) {
                holder = new CancelServiceItemHolder();
                v = inflater.inflate(R.layout.item_notvisit_reason, parent, false);
                TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
                holder.setTxtTitle(txtTitle);
                RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);
                holder.setRadioButton(radioButton);
                v.setTag(holder);
            } else {
                holder = (CancelServiceItemHolder) v.getTag();
            }
            DicItemInfo info = arrReson.get(position);
            holder.getTxtTitle().setText(info.getItemName());
            // The check mark is derived from selectIndex on every bind, so notifyDataSetChanged
            // alone moves it.
            holder.getRadioButton().setChecked(selectIndex == position);
            return v;
        }
    }
}
