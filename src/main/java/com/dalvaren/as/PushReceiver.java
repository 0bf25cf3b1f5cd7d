/*
 * Handles JPush broadcasts but acts only on notification-opened ones. The JSON string in
 * EXTRA_EXTRA is read for the three order keys, which are copied under the same key names into an
 * intent for OrderDetailActivity and marked as coming from a notification.
 */
package com.dalvaren.as;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvaren.as.activity.service.order.OrderDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 打开推送通知: the notification's extras (JSON with OrderListType, OrderType and OrderID) open
 * that order's detail, which then goes back into the app.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Other actions, such as a message arriving, are ignored.
            return;
        }
        try {
            JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            Intent i = new Intent(context, OrderDetailActivity.class);
            i.putExtra(OrderDetailActivity.P_ORDER_LIST_TYPE, extras.getInt(OrderDetailActivity.P_ORDER_LIST_TYPE));
            i.putExtra(OrderDetailActivity.P_ORDER_TYPE, extras.getInt(OrderDetailActivity.P_ORDER_TYPE));
            i.putExtra(OrderDetailActivity.P_ORDER_ID, extras.getString(OrderDetailActivity.P_ORDER_ID));
            i.putExtra(OrderDetailActivity.P_FROM_NOTIFICATION, true);
            // A receiver's context is not an activity, so starting one needs a new task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (JSONException e) {
            // Missing keys or malformed JSON end here, and no screen opens.
            e.printStackTrace();
        }
    }
}
