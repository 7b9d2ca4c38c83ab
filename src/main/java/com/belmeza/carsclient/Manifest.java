/*
 * Groups a single permission-name string under a nested permission class.
 */
package com.belmeza.carsclient;

public final class Manifest
{
    public static final class permission
    {
        //可以通过系统下拉通知栏操作
        public static final String STATUS_BAR = "android.permission.STATUS_BAR";

    }
}
