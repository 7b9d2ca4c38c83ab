/*
 * Reacts to connectivity broadcasts by deciding whether any network is connected and updating
 * shared static state. When offline it clears App.isConnect and MainActivity2.isLogin and destroys
 * the SocketRequest singleton's socket. When online it sets App.isConnect and, unless the welcome,
 * login or register screen is running, calls LoginActivity.autoLogin. Devices at API 21 and up
 * inspect every network from getAllNetworks; older ones check only the WIFI and mobile
 * NetworkInfo.
 */
package com.belmeza.carsclient.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.activity.LoginActivity;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.activity.RegisterActivity;
import com.belmeza.carsclient.activity.WelcomeActivity;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.base.utils.VersionUtils;

public class NetChangeBroadcastReceiver extends BroadcastReceiver {

    String TAG = "test网络广播";
    String TAG1 = "test网络广播";
    public NetChangeBroadcastReceiver() {
    }

    /**
     * The intent's action is only logged; each call re-checks connectivity from scratch.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(TAG1, "网络状态发生变化" + intent.getAction());
        // getAllNetworks needs API 21 (LOLLIPOP), hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Counts the networks the system knows that are actually connected.
            Network[] networks = connectivityManager.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            // Several connected networks just append repeatedly; below, only whether sb is empty
            // matters.
            for (int i = 0; i < networks.length; i++) {
                NetworkInfo info = connectivityManager.getNetworkInfo(networks[i]);
                if (info != null && info.isConnected()) {
                    sb.append(" 网络connect is true");
                }
            }
            // No connected network: mark offline, drop the login flag and close the socket, so a
            // later reconnect has to log in again.
            if (sb.length() == 0) {
                Log.i("xxx","API level 大于23---"+"没有网络！");
                App.isConnect = false;
                //登录 标识
                MainActivity2.isLogin = false;
                // destroySocket runs on every offline broadcast, including repeats while already
                // offline.
                SocketRequest.getInstance().destroySocket();
            } else {
                Log.i("xxx","网络连接成功");
                App.isConnect = true;
                // LoginSuccess is read and logged only; it does not gate the auto-login below.
                boolean loginSuccess = SharedPrefUtils.getBoolean("LoginSuccess");
                Log.i("xxx","网络连接成功"+"SharedPrefUtils.LoginSuccess"+loginSuccess);
                //重新连接--登录
                //连接socket
                String runningActivityName = VersionUtils.getRunningActivityName(context);
                Log.i("xxx", "RunningActivityName=" + runningActivityName);
                if (!runningActivityName.contains(WelcomeActivity.class.getName())
                        && !runningActivityName.contains(LoginActivity.class.getName())
                        && !runningActivityName.contains(RegisterActivity.class.getName())) {
                    LoginActivity.autoLogin();
                }
            }

        } else {
            // Older path: either WIFI or mobile data being connected counts as online. A device
            // without one of them gets null for it, which counts as not connected.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // TYPE_WIFI and TYPE_MOBILE are the only networks this branch considers; other kinds
            // such as Ethernet count as offline here.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiInfo == null || !wifiInfo.isConnected()) && (mobileInfo == null || !mobileInfo.isConnected())) {
                Log.i("xxx","WIFI已断开,移动数据已断开");
                App.isConnect = false;
                //登录 标识
                MainActivity2.isLogin = false;
                SocketRequest.getInstance().destroySocket();
            } else {
                Log.i("xxx","WIFI已断开,移动数据已连接");
                App.isConnect = true;
                //重新连接--登录
                //连接socket
                String runningActivityName = VersionUtils.getRunningActivityName(context);
                Log.i("xxx", "RunningActivityName=" + runningActivityName);
                // Same screen check as the newer branch.
                if (!runningActivityName.contains(WelcomeActivity.class.getName())
                        && !runningActivityName.contains(LoginActivity.class.getName())
                        && !runningActivityName.contains(RegisterActivity.class.getName())) {
                    LoginActivity.autoLogin();
                }
            }
        }

    }

}
