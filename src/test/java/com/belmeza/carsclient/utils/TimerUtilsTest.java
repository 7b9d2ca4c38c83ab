package com.belmeza.carsclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.activity.MainActivity2;
import com.belmeza.carsclient.entity.NetErr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/** Job 16: the refresh and call throttles lift after 3 s; the login time-out reports an error unless cancelled. */
public class TimerUtilsTest extends AppTest {

    public static class Errors {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(NetErr e) {
            got.add(e.getErr_msg());
        }
    }

    @Test
    public void refreshAndCallLocksLift() {
        TimerUtils.getInstance().delayedExecuteRefresh();
        TimerUtils.getInstance().delayedExecuteCaling();
        assertTrue(MainActivity2.isLockRefresh && App.isCallingCarsWaitting);
        waitFor("the locks to lift", () -> !MainActivity2.isLockRefresh && !App.isCallingCarsWaitting);
    }

    @Test
    public void loginTimeoutPostsErrorUnlessCancelled() {
        Errors e = new Errors();
        EventBus.getDefault().register(e);
        TimerUtils.getInstance().delayedExecuteLogin();
        TimerUtils.getInstance().cancelExecuteLogin();
        TimerUtils.getInstance().delayedExecuteLogin();
        waitFor("the time-out", () -> !e.got.isEmpty());
        assertEquals(List.of("连接服务器失败,请重试#005"), e.got);
    }
}
