/*
 * Writes info-level log lines only while App.DEBUG is true, under a fixed tag unless a tag is
 * passed.
 */
package com.belmeza.carsclient.base.utils;

import android.util.Log;

import com.belmeza.carsclient.App;

public class Logger
{
    private static final String TAG = "xxx";

    public static void i(String msg)
    {
        i(TAG, msg);
    }

    public static void i(String tag, String msg)
    {
        if (App.DEBUG)
        {
            // String.valueOf turns a null message into the text "null".
            Log.i(tag, String.valueOf(msg));
        }
    }
}
