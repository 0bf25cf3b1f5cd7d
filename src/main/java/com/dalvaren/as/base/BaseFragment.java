/*
 * Gives fragments shortcuts that act through their host activity: animated launches, action bar
 * visibility, JSON GET/POST/PUT/DELETE requests, progress dialogs, error handling and animated
 * finishing. Every helper first fetches getActivity() and does nothing when it is null, so calls
 * made while the fragment is detached are dropped silently. The request, dialog, error and finish
 * helpers cast the host to BaseActivity and forward to the same-named BaseActivity method, so the
 * host must extend BaseActivity; the action bar helpers need an ActionBarActivity host instead.
 */
package com.dalvaren.as.base;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dalvaren.as.R;
import com.dalvaren.aslib.http.RequestUrl;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    /**
     * 带进入，退出动画的切换Actvity
     */
    protected void startActivityAnimate(Intent intent) {
        // A detached fragment has no activity to launch from or to apply the transition to, so the
        // launch is skipped rather than failing.
        if (getActivity() == null) return;
        startActivity(intent);
        // overridePendingTransition has to follow the start call directly so the
        // push_left_in/push_left_out pair replaces the default animation for this launch only.
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }
    /**
     * 带进入，退出动画的切换Actvity
     */
    protected void startActivityAnimate(Intent intent,int requestCode) {
        if (getActivity() == null) return;
        // Starting through the fragment routes the result back to this fragment's
        // onActivityResult, not only to the activity's.
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * 隐藏显示ActionBar
     */
    protected void toggleActionBar() {
        // The cast runs before the null check; null casts without error, but a host that is not an
        // ActionBarActivity throws ClassCastException.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null) {
            if (activity.getSupportActionBar().isShowing())
                activity.getSupportActionBar().hide();
            else
                activity.getSupportActionBar().show();
        }
    }
    /**
     * 隐藏ActionBar
     */
    protected void hideActionBar() {
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null)
            activity.getSupportActionBar().hide();
    }
    /**
     * 显示ActionBar
     */
    protected void showActionBar() {
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        if (activity != null)
            activity.getSupportActionBar().show();
    }
    /**
     * Get 请求
     */
    protected void getJson(String url, RequestParams rp, TextHttpResponseHandler responseHandler) {
        // When detached the request is never sent and responseHandler is never called, so no
        // callback will clear loading state the caller set up.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) activity.getJson(url, rp, responseHandler);
    }
    /**
     * Get 请求
     */
    protected void getJson(RequestUrl requestUrl, TextHttpResponseHandler responseHandler)
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null)
            activity.getJson(requestUrl,responseHandler);
    }
    /**
     * post 请求
     */
    protected void postJson(RequestUrl requestUrl, String jdata, TextHttpResponseHandler responseHandler) {
        // The postJson overloads, like the putJson ones, differ only in body type (String,
        // JSONObject, StringEntity); each forwards to the BaseActivity overload taking the same
        // type.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.postJson(requestUrl, jdata, responseHandler);
    }
    /**
     * post 请求
     */
    protected void postJson(RequestUrl requestUrl, JSONObject jdata, TextHttpResponseHandler responseHandler) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.postJson(requestUrl, jdata, responseHandler);
    }

    /**
     * post 请求
     */
    protected void postJson(RequestUrl requestUrl, StringEntity jdata, TextHttpResponseHandler responseHandler) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.postJson(requestUrl, jdata, responseHandler);
    }

    /**
     * put 请求
     */
    protected void putJson(RequestUrl requestUrl,String jdata, TextHttpResponseHandler responseHandler)
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null)
            activity.putJson(requestUrl,jdata,responseHandler);
    }

    /**
     * put 请求
     */
    protected void putJson(RequestUrl requestUrl,JSONObject jdata, TextHttpResponseHandler responseHandler)
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null)
            activity.putJson(requestUrl,jdata,responseHandler);
    }

    /**
     * put 请求
     */
    protected void putJson(RequestUrl requestUrl,StringEntity jdata, TextHttpResponseHandler responseHandler)
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null)
            activity.putJson(requestUrl,jdata,responseHandler);
    }

    /**
     * delete 请求
     */
    protected void deleteJson(RequestUrl requestUrl,TextHttpResponseHandler responseHandler) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.deleteJson(requestUrl, responseHandler);
    }
    /**
     * 显示进度条
     */
    protected void showProgressDialog() {
        // Show and hide are both dropped while detached, so a dialog shown while attached stays up
        // if the matching hide runs after detaching.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showProgressDialog();
    }
    /**
     * 显示进度条
     */
    protected void showProgressDialog(String msg) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.showProgressDialog(msg);
    }
    /**
     * 隐藏进度条
     */
    protected void hideProgressDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.hideProgressDialog();
    }
    /**
     * 业务错误处理
     */
    protected void onError(int statusCode, String errorMessage, Throwable throwable) {
        // Errors go to the host's onError with code, message and cause unchanged, sharing one
        // handling path with the activity.
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.onError(statusCode, errorMessage, throwable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void finishAnimate()
    {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null)
            activity.finishAnimate();
    }
}
