/*
 * Small helpers: the app's version code, big-endian conversion between ints or shorts and bytes,
 * reading zero-padded text, checking a mobile number pattern, and fetching string resources
 * through App.mContext.
 */
package com.belmeza.carsclient.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belmeza.carsclient.App;

import java.nio.charset.StandardCharsets;

public class ToolsUtils
{
    public static int getAppVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            // 0 is returned when the package info cannot be found.
            return 0;
        }
    }

    //4 bytes, big-endian
    public static byte[] intToByteArray(int value)
    {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static int byteArrayToInt(byte[] b)
    {
        // Masking stops sign extension: bytes 0, 0, 1, 0xFF give 511, not -1; at least four bytes
        // are needed and any extra ones are ignored.
        return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
    }

    //2 bytes, big-endian
    public static short byteToShort(byte[] b)
    {
        return (short) ((b[0] & 0xff) << 8 | (b[1] & 0xff));
    }

    //text up to its zero padding
    public static String STR(byte[] b)
    {
        int len = 0;
        // Stops at the first zero byte or the array end, so 65, 66, 0, 0 gives "AB"; bytes after
        // the first zero are ignored.
        while (len < b.length && b[len] != 0)
        {
            len++;
        }
        return new String(b, 0, len, StandardCharsets.UTF_8);
    }

    public static boolean isMobileNO(String mobile)
    {
        // matches needs the whole string to fit: 11 digits starting with 1 then 3 to 9, so
        // "13800000000" passes and "12800000000" does not.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    public static String getString(int resId)
    {
        return App.mContext.getString(resId);
    }
}
