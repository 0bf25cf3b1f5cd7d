/*
 * Receives connectivity-change broadcasts, registered by App, and writes the current connected and
 * Wi-Fi state into the App instance.
 */
package com.dalvaren.as;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean ret = false;

        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        App app = (App) context.getApplicationContext();

        if(mobNetInfo != null && mobNetInfo.isConnected()){
            ret = true;
            app.setWifi(false);
        }
        // Checked after mobile, so when both are up, isWifi ends true. When neither is up, isWifi
        // keeps its old value and only connected turns false.
        if( wifiNetInfo != null && wifiNetInfo.isConnected()){
            ret = true;
            app.setWifi(true);
        }

        app.setConnected(ret);



    }

}
