/*
 * Opens the system dialer or SMS composer with a number filled in through implicit intents, and
 * shows a toast when no installed activity can handle the intent.
 */
package com.dalvaren.as.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

    public static void phone(Context c, String phone)
    {
        try {
            // Null or empty numbers return silently, so no activity starts and no toast appears.
            if((phone == null) || (phone.length() == 0)) return;

            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            c.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            ToastUtil.show(c,"没有找到能打电话的软件");
        }
    }

    public static void sms(Context c, String phone){
        try {
            if((phone == null) || (phone.length() == 0)) return;

            // The smsto: scheme with ACTION_VIEW opens a composer addressed to the number; nothing
            // is sent here.
            Uri smsToUri = Uri.parse("smsto:" + phone);
            Intent sendIntent = new Intent(Intent.ACTION_VIEW,smsToUri);
            c.startActivity(sendIntent);

        }
        catch (ActivityNotFoundException e)
        {

            ToastUtil.show(c,"没有找到能发短信的软件");
        }
    }
}
