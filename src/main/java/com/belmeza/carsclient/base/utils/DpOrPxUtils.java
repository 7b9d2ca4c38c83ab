/*
 * Returns the screen width in pixels from the context's display metrics.
 */
package com.belmeza.carsclient.base.utils;

import android.content.Context;

public class DpOrPxUtils
{
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
