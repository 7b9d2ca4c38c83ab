/*
 * Shows a short toast with the application context, so callers need no activity.
 */
package com.belmeza.carsclient.base.utils;

import android.widget.Toast;

import com.belmeza.carsclient.App;

public class ToastUtils
{
    public static void show(String msg)
    {
        Toast.makeText(App.mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
