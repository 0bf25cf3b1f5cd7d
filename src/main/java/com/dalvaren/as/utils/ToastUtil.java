/*
 * Shows a long-duration toast with the given text in the given context.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context c, String s){
        Toast.makeText(c,s, Toast.LENGTH_LONG).show();
    }
}
