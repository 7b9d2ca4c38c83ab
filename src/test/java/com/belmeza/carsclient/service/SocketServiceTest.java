/*
 * Drives SocketService against the test server and over raw loopback sockets. One connection is
 * followed from the first send through heartbeats to teardown and a fresh login. A further test
 * hides the service to check the login screen's error. assertReads feeds a ReadThread chosen byte
 * pieces to show how frames are joined and split across reads, and the last test sends with no
 * server listening.
 */
package com.belmeza.carsclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.App;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.activity.LoginActivity;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordProtectAskEntity;
import com.belmeza.carsclient.network.SocketRequest;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The socket service connects on the first send, resends, beats, reconnects, and cuts frames out of the stream. */
public class SocketServiceTest extends AppTest {

    @Test
    public void sendConnectsResendsBeatsAndReconnects() {
        String phone = newUser("pw1234");
        SocketService svc = App.getSocketService();
        LoginActivity.Login(phone, "pw1234");
        Bundle near = new Bundle();
        near.putParcelable("LatLng", new LatLng(30.27415, 120.15515));
        near.putByte("Scale", (byte) 1);
        SocketRequest.getInstance().sendMsg(5, near); // a second send while the first connects: both go out
        // Message 1 on the service handler is the queued heartbeat; the four cars answer the
        // type-5 request sent above.
        waitFor("the login, its heartbeat and the cars", () -> server.loggedIn(phone) && svc.mHandler.hasMessages(1)
                && App.nearbyVehiclesEntities.size() == 4);
        // Advancing the main looper ten seconds lets the queued heartbeat run; it must queue the
        // next one and keep the login alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("the heartbeat is queued again", svc.mHandler.hasMessages(1));
        assertTrue(server.loggedIn(phone));
        svc.destroySocket();
        // Destroying the socket drops the pending heartbeat and the server then sees the
        // connection close, so the next Login has to open a new one.
        assertFalse(svc.mHandler.hasMessages(1));
        waitFor("the server to see the socket closed", () -> !server.loggedIn(phone));
        LoginActivity.Login(phone, "pw1234");
        waitFor("a new connection and login", () -> server.loggedIn(phone));
    }

    @Test
    public void loginWithoutServiceShowsNetError() throws Exception {
        String phone = newUser("pw1234");
        saveUser(phone, "pw1234");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.et_psw, "pw1234");
        ((CheckBox) screen.findViewById(R.id.checkbox_login)).setChecked(true);
        // The static socketService field is nulled by reflection to imitate a missing service. It
        // is restored in finally so that a failed click cannot leave later tests without it.
        Field f = App.class.getDeclaredField("socketService");
        f.setAccessible(true);
        Object svc = f.get(null);
        f.set(null, null);
        try {
            screen.findViewById(R.id.bt_login).performClick();
            idle();
        } finally {
            f.set(null, svc);
        }
        assertEquals("连网失败,请检查网络", toast());
    }

    /** A reply of type 11 carrying this question text. */
    static byte[] question(String text) {
        // From the cut points below, a question frame is its text plus 10 bytes: question("e") is
        // 11 bytes and the 20-letter d frame is 30.
        return frame(11, cat(text), false);
    }

    static byte[] cut(byte[] b, int from, int to) {
        return Arrays.copyOfRange(b, from, to);
    }

    /** Feeds the pieces, one read each, to a ReadThread of a fresh service and expects these question texts. */
    private static void assertReads(List<String> want, byte[]... pieces) throws Exception {
        Events t = events();
        // Port 0 on loopback takes a free port. mine is the client end that the ReadThread reads;
        // peer is the accepted end that the test writes to.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket mine = new Socket(ss.getInetAddress(), ss.getLocalPort()); Socket peer = ss.accept()) {
            new SocketService().new ReadThread(mine).start();
            for (byte[] p : pieces) {
                peer.getOutputStream().write(p);
                // After each write the test waits until mine has no unread bytes, so the
                // ReadThread takes each piece in a read of its own before the next piece arrives.
                Thread.sleep(60);
                while (mine.getInputStream().available() > 0) {
                    Thread.sleep(10);
                }
            }
            waitFor(want + " (so far " + t.got + ")", () -> t.texts(PasswordProtectAskEntity.class, PasswordProtectAskEntity::getIssue).equals(want));
        } finally {
            EventBus.getDefault().unregister(t);
        }
    }

    @Test
    public void readThreadJoinsAndSplitsFrames() throws Exception {
        byte[] c = question("cccccccc"), d = question("dddddddddddddddddddd"), e = question("e"), f = question("ffff");
        assertReads(List.of("a", "bb"), cat(question("a"), question("bb")));
        assertReads(List.of("cccccccc"), cut(c, 0, 8), cut(c, 8, c.length));
        // d is cut inside its text. Its last 20 bytes then arrive together with the first 6 bytes
        // of e, and e's remaining 5 bytes come last.
        assertReads(List.of("dddddddddddddddddddd", "e"), cut(d, 0, 10), cat(cut(d, 10, 30), cut(e, 0, 6)), cut(e, 6, 11));
        assertReads(List.of("ffff"), cut(f, 0, 3), cut(f, 3, f.length));
        // One read finishes d and carries two whole frames after it.
        assertReads(List.of("dddddddddddddddddddd", "e", "ffff"), cut(d, 0, 10), cat(cut(d, 10, 30), e, f));
    }

    @Test
    public void refusedConnectionReportsNetError() {
        // With the server stopped the connect is refused, and that must surface as a NetErr event.
        server.stop();
        server = null; // the next test starts a new one
        Events t = events();
        LoginActivity.Login("13900001234", "pw1234");
        waitFor("a net error", () -> !t.texts(NetErr.class, NetErr::getErr_msg).isEmpty());
    }
}
