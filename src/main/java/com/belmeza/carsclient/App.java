/*
 * Application subclass that starts the app's shared infrastructure. onCreate stores a static
 * self-reference, records in isConnect whether any network is connected, and binds SocketService
 * asynchronously, caching its instance in a static field. It then initializes Bugly crash
 * reporting. Static synchronized lists hold nearby-vehicle and order-history entities for other
 * screens, and static getters expose the context and the socket service. Callers of
 * getSocketService or startSocketheartBeat must wait until the binding has connected, because the
 * cached service stays null until then.
 */
package com.belmeza.carsclient;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.belmeza.carsclient.base.utils.Logger;
import com.belmeza.carsclient.entity.NearbyVehiclesEntity;
import com.belmeza.carsclient.entity.VehiclesOrderHistory;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.service.SocketService;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class App extends Application
{
    public static boolean DEBUG = true;
    public static App mContext;
    /**
     * Within this class only checkNetConnect writes this, and it runs once from onCreate, so here
     * it reflects connectivity at process start.
     */
    public static boolean isConnect = false;//判断网络链接
    /**
     * Non-null means a bind was already requested, which keeps bindSocketService from binding
     * twice.
     */
    private ServiceConnection connNet = null;
    private ServiceConnection connPlayer = null;

    /**
     * The synchronized wrapper guards single calls such as add or get; iterating still requires
     * synchronizing on the list itself.
     */
    public static List<NearbyVehiclesEntity> nearbyVehiclesEntities = Collections.synchronizedList(new ArrayList<>());

    public static List<VehiclesOrderHistory> VehiclesOrderHistoryLists = Collections.synchronizedList(new ArrayList<>());
    public static boolean isCallingCarsWaitting = false;//是否为约车等待
    // Bugly ID 这里填写再Bugly上创建的，与budly官网App Id 一致
    private String BUGLY_ID = "YOUR_BUGLY_APP_ID";

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance()
    {
        return mContext;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before the remaining startup steps so anything they trigger can already call
        // getInstance.
        mContext = this;
        Log.i("xxx", "检查网络连接");
        checkNetConnect();

        Log.i("xxx", "绑定服务");
        bindSocketService();

        Log.i("xxx", "绑定Crash回收");
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_ID, false);
    }

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Runs before onCreate and installs the secondary dex files, so their classes can load on
        // devices older than API 21.
        MultiDex.install(base);
    }


    /**
     * Both branches set isConnect and return true as soon as at least one network reports
     * connected. Below API 21 only the Wi-Fi and mobile networks are checked, while newer versions
     * enumerate every network. The StringBuilder serves only as a marker: one connected Wi-Fi
     * network appends one entry, the length is above zero, so the result is true.
     */
    private boolean checkNetConnect()
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((netWorkInfo == null || !netWorkInfo.isConnected()) && (mobNetInfo == null || !mobNetInfo.isConnected()))
            {
                App.isConnect = false;
                return false;
            } else
            {
                App.isConnect = true;
                return true;
            }
        } else
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < networks.length; i++)
            {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);
                if (networkInfo != null && networkInfo.isConnected())
                {
                    sb.append(networkInfo.getTypeName() + " connect is " + networkInfo.isConnected());
                }
            }
            if (sb.length() == 0)
            {
                App.isConnect = false;
                return false;
            } else
            {
                App.isConnect = true;
                return true;
            }
        }
    }

    private static SocketService socketService;

    /**
     * Binding is asynchronous, and socketService is filled in later by onServiceConnected.
     * setPackage makes the intent explicit, which bindService requires from API 21 on, and
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindSocketService()
    {
        if (connNet == null)
        {
            connNet = new ServiceConnection()
            {
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    Logger.i("onSocketServiceConnected连接");
                    // The cast holds only when the service runs in this process and returns a
                    // SocketService.LocalBinder.
                    socketService = ((SocketService.LocalBinder) service).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };
            Intent serviceSocket = new Intent(Constant.SERVICE_SOCKET_ACTION);
            serviceSocket.setPackage(getPackageName());
            bindService(serviceSocket, connNet, Context.BIND_AUTO_CREATE);
        }
    }

    public static SocketService getSocketService()
    {
        return socketService;
    }

    /**
     * Precondition: the service must be connected; before that socketService is null and this
     * throws NullPointerException.
     */
    public static void startSocketheartBeat()
    {
        socketService.sendHeartBeat();
    }

    @Override
    public void onTerminate()
    {
        // Sends the CMD_EXITE command with no payload before the application ends.
        SocketRequest.getInstance().sendMsg(Constant.CMD_EXITE, null);
        Log.i("xxx", "程序终止的时候执行:onTerminate");
        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        Log.i("xxx", "低内存的时候执行:onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level)
    {
        Log.i("xxx", "程序在内存清理的时候执行:onTrimMemory");
        super.onTrimMemory(level);
    }

    //配置信息改变的时候执行
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i("xxx", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Applies to the calling thread only: every detectable violation is logged, and penaltyDeath
     * then terminates the process on the first one.
     */
    private static void enabledStrictMode()
    {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDeath()
                .build());
    }
}
