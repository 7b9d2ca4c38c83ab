/*
 * Drives the connectivity broadcast through three states with a saved user and MainActivity2 on
 * top. While connected, App.isConnect turns true and the server sees a login. With no network,
 * isConnect and MainActivity2.isLogin turn false and the server sees the socket close. When the
 * same network comes back, the user is logged in again.
 */
package com.belmeza.carsclient.network;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.activity.MainActivity2;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A lost network marks the phone offline and drops the socket; a network back logs the saved user in again. */
public class NetChangeBroadcastReceiverTest extends AppTest {

    @Test
    public void networkLossDropsSocketAndReturnLogsInAgain() {
        Application app = RuntimeEnvironment.getApplication();
        String phone = newUser("pw1234");
        saveUser(phone, "pw1234");
        topActivity(MainActivity2.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The first network and its info are kept so that exactly this network can be added back
        // after clearAllNetworks.
        Network net = cm.getAllNetworks()[0];
        NetworkInfo info = cm.getNetworkInfo(net);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The intent carries no extras, so between broadcasts only the networks held by the shadow
        // ConnectivityManager change.
        app.sendBroadcast(change);
        waitFor("the login", () -> App.isConnect && server.loggedIn(phone));

        // isLogin is set by hand so the drop can be seen clearing it.
        MainActivity2.isLogin = true;
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(change);
        idle();
        assertFalse(App.isConnect);
        assertFalse(MainActivity2.isLogin);
        waitFor("the socket to close", () -> !server.loggedIn(phone));

        shadowOf(cm).addNetwork(net, info);
        app.sendBroadcast(change);
        waitFor("the login again", () -> App.isConnect && server.loggedIn(phone));
    }
}
