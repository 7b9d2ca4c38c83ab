/*
 * Starts, cancels and restarts the login time-out, then waits for the NetErr it posts.
 */
package com.belmeza.carsclient.utils;

import static org.junit.Assert.assertEquals;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.entity.NetErr;

import java.util.List;

import org.junit.Test;

/** The login time-out reports an error unless cancelled (the refresh and call throttles: MapHomeTest, CallCarTest). */
public class TimerUtilsTest extends AppTest {

    @Test
    public void loginTimeoutPostsErrorUnlessCancelled() {
        Events e = events();
        TimerUtils.getInstance().delayedExecuteLogin();
        TimerUtils.getInstance().cancelExecuteLogin();
        TimerUtils.getInstance().delayedExecuteLogin();
        waitFor("the time-out", () -> !e.texts(NetErr.class, NetErr::getErr_msg).isEmpty());
        // Exactly one message shows that the cancelled first time-out never fired.
        assertEquals(List.of("连接服务器失败,请重试#005"), e.texts(NetErr.class, NetErr::getErr_msg));
    }
}
