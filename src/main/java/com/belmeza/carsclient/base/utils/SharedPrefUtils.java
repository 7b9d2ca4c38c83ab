/*
 * Reads and writes booleans and strings in one private preferences file named by
 * Constant.SHARED_PREFERENCES_FILE_NAME, through App.mContext. Missing keys read as false or as an
 * empty string.
 */
package com.belmeza.carsclient.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;

public class SharedPrefUtils
{
    private static SharedPreferences sp()
    {
        return App.mContext.getSharedPreferences(Constant.SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value)
    {
        // apply writes to disk in the background, but the new value is visible at once to later
        // get calls.
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key)
    {
        return sp().getBoolean(key, false);
    }

    public static void saveString(String key, String value)
    {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key)
    {
        return sp().getString(key, "");
    }
}
