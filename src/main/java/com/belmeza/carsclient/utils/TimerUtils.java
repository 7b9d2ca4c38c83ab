/*
 * Holds java.util.Timer delays for the main and login screens: two 3-second button locks, a
 * repeating 60-second nearby-vehicle refresh and a cancellable 3-second login timeout. Each task
 * runs on its Timer's background thread. It writes static flags on MainActivity2 or App, sends a
 * request, or posts an EventBus error.
 */
package com.belmeza.carsclient.utils;

import android.util.Log;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.activity.LoginActivity;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.network.NetUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TimerUtils {

    /**
     * Created when the class loads; getInstance always returns this same object.
     */
    public static TimerUtils timerUtils = new TimerUtils(); // 工具类的静态实例
    //定时刷新计时器
    private volatile Timer refreshTimer;
    //呼叫 成功 后 正在等待中
    private volatile Timer timerCaling;
    //登录超时计时器
    private volatile Timer timerDelayedExecuteLogin;
    //定时加载 定时任务
    private static volatile Timer RefreshVehiclesTimer;

    private TimerUtils(){

    }

    public static TimerUtils getInstance(){
        return timerUtils;
    }

    /**
     * 刷新按钮点击 3秒后 恢复活动性
     */
    public synchronized void delayedExecuteRefresh() {
        // The flag is set before scheduling, and each call gets its own Timer, which the task
        // cancels after firing so its thread ends. With calls at 0 s and 2 s, the first task
        // clears the flag at 3 s.
        MainActivity2.isLockRefresh = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity2.isLockRefresh = false;
                timer.cancel();
            }
        },3*1000);
    }


    /**
     * 每60秒，自动刷新一次司机信息
     */
    public synchronized void delayedExecuteRefreshVehicles(){
        // The static timer acts as a guard, so only the first call schedules anything. The task
        // first fires 60 s after that call and then every 60 s.
        if (RefreshVehiclesTimer != null){
            return;
        }
        RefreshVehiclesTimer = new Timer();
        RefreshVehiclesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A tick sends the request only when the user is logged in and a search point
                // exists; otherwise it waits for the next tick.
                if (MainActivity2.isLogin && MainActivity2.mySearchNearbyLatLng != null){
                    Log.i("xxx刷新","每隔60秒刷新");
                    NetUtils.getNearbyVehiclesRequst();
                }
            }
        }, 60*1000, 60*1000);
    }

    /**
     * 定时器 呼叫 成功，禁用按钮 等待
     */
    public void delayedExecuteCaling() {
        App.isCallingCarsWaitting = true;  // 设置呼车按钮直接不可用
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                App.isCallingCarsWaitting = false;
                timer.cancel();
            }
        },3*1000);
    }

    /**
     * 启动一个登录超时定时器，
     * 若在间隔时间内未被取消，则提示连接失败并重新自动登录
     */
    public void delayedExecuteLogin(){
        // A pending timeout is not restarted: a second call within the 3 s does nothing, and the
        // first deadline stands.
        if (timerDelayedExecuteLogin != null){
            return;
        }
        timerDelayedExecuteLogin = new Timer();
        timerDelayedExecuteLogin.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelled and cleared first so a later delayedExecuteLogin can arm a new
                // timeout. The rest runs on the timer thread, not the UI thread.
                cancelExecuteLogin();
                EventBus.getDefault().post(new NetErr("连接服务器失败,请重试#005"));
                ProgressDialogHelper.dismiss();
                LoginActivity.autoLogin();
            }
        }, 3*1000);
    }

    /**
     * 取消登录超时计时器
     */
    public void cancelExecuteLogin(){
        // Cancelling before the 3 s pass prevents the error event, the dialog dismissal and the
        // auto login. Clearing the field lets delayedExecuteLogin arm a new timeout.
        if (timerDelayedExecuteLogin != null){
            timerDelayedExecuteLogin.cancel();
            timerDelayedExecuteLogin = null;
        }
    }




    public  interface OnTimerTaskListener{
        void onSuccess();
    }
}
