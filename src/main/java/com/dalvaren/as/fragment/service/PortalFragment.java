/*
 * Shows the service home screen: six image buttons, each opening its own activity, three of them
 * with count badges. onCreateView wires the buttons, creates a BadgeView for the order-management,
 * notice and study buttons, and calls getNewCount. getNewCount requests Order/GetNewCount for the
 * current user, parses the counts and passes them to showBadge. showBadge shows or hides each
 * badge. Tapping a badged button hides its badge locally before navigating.
 */
package com.dalvaren.as.fragment.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.readystatesoftware.viewbadger.BadgeView;
import com.dalvaren.as.App;
import com.dalvaren.as.DateTimeAdapter;
import com.dalvaren.as.R;
import com.dalvaren.as.activity.WebViewActivity;
import com.dalvaren.as.activity.service.AfterCareActivity;
import com.dalvaren.as.activity.service.OnlineStudyActivity;
import com.dalvaren.as.activity.service.PerformanceActivity;
import com.dalvaren.as.activity.service.notice.NoticeActivity;
import com.dalvaren.as.activity.service.order.OrderMangementActivity;
import com.dalvaren.as.base.BaseFragment;
import com.dalvaren.as.model.NewCountInfo;
import com.dalvaren.aslib.http.RequestUrl;

import hirondelle.date4j.DateTime;

import org.apache.http.Header;

/*
 * 服务Portal
 */
public class PortalFragment extends BaseFragment {
    /**
     * The badge fields are set near the end of onCreateView, before any click can reach them, so
     * the click handlers can hide them.
     */
    BadgeView badgeOrderManagement;
    BadgeView badgeNotice;
    BadgeView badgeStudy;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_tab_protal, container, false);
        ImageButton btnOrderManagement = (ImageButton) view.findViewById(R.id.btnOrderManagement);
        btnOrderManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The badge is hidden only on this screen; the server count is not changed here.
                badgeOrderManagement.hide();
                Intent intent = new Intent(getActivity(), OrderMangementActivity.class);
                startActivityAnimate(intent);
            }
        });
        ImageButton btnShop = (ImageButton) view.findViewById(R.id.btnShop);
        btnShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The web view takes its page title and address from the "title" and "url" extras.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("title", "网店直销");
                intent.putExtra("url", "http://shop.example/m/");
                startActivityAnimate(intent);
            }
        });
        ImageButton btnNotice = (ImageButton) view.findViewById(R.id.btnNotice);
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badgeNotice.hide();
                Intent intent = new Intent(getActivity(), NoticeActivity.class);
                startActivityAnimate(intent);
            }
        });

        ImageButton btnPerformance = (ImageButton) view.findViewById(R.id.btnPerformance);
        btnPerformance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PerformanceActivity.class);
                startActivityAnimate(intent);
            }
        });

        ImageButton btnStudy = (ImageButton) view.findViewById(R.id.btnStudy);
        btnStudy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                badgeStudy.hide();
                Intent intent = new Intent(getActivity(), OnlineStudyActivity.class);
                startActivityAnimate(intent);
            }
        });

        ImageButton btnAfterCare = (ImageButton) view.findViewById(R.id.btnAfterCare);
        btnAfterCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), AfterCareActivity.class);
                startActivityAnimate(intent);
            }
        });
        // Each badge is tied to its button view, so the buttons must already be found above.
        badgeOrderManagement = new BadgeView(getActivity(), btnOrderManagement);
        badgeNotice = new BadgeView(getActivity(), btnNotice);
        badgeStudy = new BadgeView(getActivity(), btnStudy);
        // Counts are requested once per view creation, not on every resume.
        getNewCount();
        return view;
    }

    /**
     * 获取数字提醒
     */
    private void getNewCount() {
        // Fetches the pending-order and notice counts for the signed-in user.
        RequestUrl request = new RequestUrl();
        request.setHttps(false);
        request.setControlName("Order");
        request.setActionName("GetNewCount");
        request.setApiVersion("1.0");
        // This dereferences getActivity() without a check. It is safe only because the only caller
        // is onCreateView, where the fragment is attached.
        request.put("employeeID", ((App) getActivity().getApplicationContext()).getUserInfo().getUserId());
        getJson(request, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are handed to the BaseFragment error handler. The badges keep their
                // current state.
                onError(statusCode, responseString, throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Malformed JSON is ignored, and no badge is updated.
                try {
                    GsonBuilder gb = new GsonBuilder();
                    Gson gson = gb.registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
                    NewCountInfo newCountInfo = gson.fromJson(responseString, NewCountInfo.class);
                    // The study count is always passed as 0, so this path always hides the study
                    // badge.
                    showBadge(newCountInfo.getWaitCount(), newCountInfo.getNoticeCount(), 0);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Each count uses the same rule. A positive value shows its number, for example 3 gives "3".
     * Zero or a negative value clears the text and hides the badge.
     */
    private void showBadge(int orderNum, int noticeNum, int studyNum) {
        if (orderNum > 0) {
            badgeOrderManagement.setText(String.valueOf(orderNum));
            badgeOrderManagement.show();
        } else {
            badgeOrderManagement.setText("");
            badgeOrderManagement.hide();
        }

        if (noticeNum > 0) {
            badgeNotice.setText(String.valueOf(noticeNum));
            badgeNotice.show();
        } else {
            badgeNotice.setText("");
            badgeNotice.hide();
        }
        if (studyNum > 0) {
            badgeStudy.setText(String.valueOf(studyNum));
            badgeStudy.show();
        } else {
            badgeStudy.setText("");
            badgeStudy.hide();
        }
    }
}
