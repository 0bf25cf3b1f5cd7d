/*
 * Shows the signed-in employee's profile, fetched from the server as one record, and links to two
 * detail screens. onCreateView binds the views and starts loadData. loadData asks the
 * Employee/GetEmployeeDetail endpoint for the current user's record and parses the JSON into
 * employeeDetailInfo. bindValue then copies that record into the views. The dataLoading flag and
 * the null employeeDetailInfo field are shared with onResume, which uses them to retry only when
 * nothing is loaded and no request is in flight.
 */
package com.dalvaren.as.fragment.service;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.service.RatingCompareActivity;
import com.dalvaren.as.activity.service.order.OrderMapActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.model.EmployeeDetailInfo;
import com.dalvaren.as.utils.DensityUtil;
import com.dalvaren.aslib.http.RequestUrl;
import com.wefika.flowlayout.FlowLayout;

import hirondelle.date4j.DateTime;

import java.util.Random;

import org.apache.http.Header;

/*
 * 个人中心
 */
public class PersonCenterFragment extends BaseFragment {
    public static final String P_SOURCE = "Source";
    TextView txtName;
    TextView txtWorkID;
    TextView txtPhone;
    TextView txtLocation;
    TextView txtCompare;
    TextView txtJoinInDate;
    TextView txtLicenceDate;
    TextView txtOrderCount;
    ImageView imgLogo;
    RatingBar myRatingStar;

    RelativeLayout relativeCompare;
    RelativeLayout relativeMap;

    FlowLayout flowLayout;
    /**
     * Stays null until a response parses; onResume treats null as "still needs loading".
     */
    EmployeeDetailInfo employeeDetailInfo;
    /**
     * Set while a request is in flight so onResume does not start a second one; both response
     * callbacks clear it.
     */
    boolean dataLoading;

    /**
     * Labels for addTags, which reads indices 0 to 4, so each label is used once and in this
     * order.
     */
    String[] tags = {"认真", "负责", "高效", "服务态度好", "及时",};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_tab_personcenter, container, false);
        txtName = (TextView) view.findViewById(R.id.txtName);
        txtWorkID = (TextView) view.findViewById((R.id.txtWorkID));
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        txtLocation = (TextView) view.findViewById(R.id.txtLocation);
        myRatingStar = (RatingBar) view.findViewById(R.id.myRatingStar);
        txtCompare = (TextView) view.findViewById(R.id.txtCompare);
        txtJoinInDate = (TextView) view.findViewById(R.id.txtJoinInDate);
        txtLicenceDate = (TextView) view.findViewById(R.id.txtLicenceDate);
        txtOrderCount = (TextView) view.findViewById(R.id.txtOrderCount);
        flowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        relativeCompare = (RelativeLayout) view.findViewById(R.id.relativeCompare);
        // Both click handlers only launch a screen, passing no extras.
        relativeCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), RatingCompareActivity.class);
                startActivityAnimate(intent);

            }
        });
        relativeMap = (RelativeLayout) view.findViewById(R.id.relativeMap);
        relativeMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), OrderMapActivity.class);
                startActivityAnimate(intent);
            }
        });
        imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
        // Called after every view field is bound, because the response path writes into those
        // fields through bindValue.
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null while detached, and the cast below needs an activity.
        if (getActivity() != null) {
            App app = (App) getActivity().getApplicationContext();
            // The retry needs all three conditions: a connection, no loaded record, and no pending
            // request. A request started in onCreateView is still pending here, so this avoids a
            // duplicate call.
            if (app != null && app.isConnected() && employeeDetailInfo == null && !dataLoading) {
                loadData();
            }
        }
    }

    private void loadData() {
        // Silently does nothing when detached or offline; onResume may retry later.
        if (getActivity() != null) {
            App app = (App) getActivity().getApplicationContext();
            if (app.isConnected()) {
                dataLoading = true;
                RequestUrl request = new RequestUrl();
                request.setHttps(false);
                request.setControlName("Employee");
                request.setActionName("GetEmployeeDetail");
                request.setApiVersion("1.0");
                // The request is keyed by the logged-in user's id, so the profile is always the
                // current user's own.
                request.put("employeeID", app.getUserInfo().getUserId());
                getJson(request, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // Cleared before the isAdded check so a response that arrives after
                        // detaching still permits a later retry.
                        dataLoading = false;
                        // Once the fragment is detached, getResources() and the view fields cannot
                        // be used safely, so the result is dropped.
                        if (!isAdded()) return;
                        // A parse or binding error is swallowed. If parsing fails,
                        // employeeDetailInfo stays null and onResume can load again.
                        try {
                            GsonBuilder gb = new GsonBuilder();
                            // The adapter lets Gson build date4j DateTime values, which bindValue
                            // formats for the two date fields.
                            Gson gson = gb.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                            employeeDetailInfo = gson.fromJson(responseString, EmployeeDetailInfo.class);
                            bindValue();
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        dataLoading = false;
                    }
                });
            }
        }
    }

    /**
     * Requires onCreateView to have run, since it writes to the bound view fields.
     */
    private void bindValue() {
        if (employeeDetailInfo != null) {
            txtName.setText(employeeDetailInfo.getRealName());
            txtWorkID.setText(employeeDetailInfo.getCode());
            txtPhone.setText(employeeDetailInfo.getMobile());
            txtLocation.setText(employeeDetailInfo.getFullName());
            myRatingStar.setRating(employeeDetailInfo.getRate());
            // In date4j, the tokens YYYY, MM and DD give a zero-padded year-month-day. A null date
            // here throws, and loadData's catch absorbs the error.
            txtJoinInDate.setText(employeeDetailInfo.getJoinInDate().format("YYYY-MM-DD"));
            txtLicenceDate.setText(employeeDetailInfo.getLicenceDate().format("YYYY-MM-DD"));
            txtOrderCount.setText(String.valueOf(employeeDetailInfo.getOrderCount()));
            // Signed; for example, 3.456 becomes "服务评分与区域相比 +3.46%" and -1.25 "服务评分与区域相比 -1.25%".
            txtCompare.setText("服务评分与区域相比 " + String.format("%+.2f", employeeDetailInfo.getCompare()) + "%");
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The spans below style the text just set. Its length is the fixed prefix plus the
            // formatted value.
            builder.append(txtCompare.getText().toString());
            // The range from 0 to the prefix length gets the neutral color. For "+3.46%" the
            // prefix covers 9 characters and the full text is 16.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.compare_text_color)), 0, "服务评分与区域相比".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The rest of the text gets the red color: the space, the sign, the number and "%". In
            // the example that is characters 9 to 16.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.compare_red_text_color)), "服务评分与区域相比".length(), txtCompare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), "服务评分与区域相比".length(), txtCompare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtCompare.setText(builder);
            // Tags are added only after a record has bound successfully.
            addTags();
        }

    }

    private void addTags() {
        // The loop runs five times, matching tags.length, so i % 5 equals i.
        for (int i = 0; i < 5; i++) {
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            // A 5dp margin is converted to pixels for the screen density, and the same value is
            // reused for padding below.
            int margin = DensityUtil.dip2px(getActivity(), 5);
            lp.setMargins(margin, margin, margin, margin);
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(lp);
            Random random = new Random();
            // A value from 0 to 99 is appended to each label, for example "及时 42".
            int n = random.nextInt(100);
            textView.setText(tags[i % 5] + " " + String.valueOf(n));
            margin = DensityUtil.dip2px(getActivity(), 5);
            textView.setPadding(margin, margin, margin, margin);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.drawable.tag_bg);
            textView.setTextColor(getResources().getColor(R.color.tag_button_text_color));
            flowLayout.addView(textView);
        }
    }
}
