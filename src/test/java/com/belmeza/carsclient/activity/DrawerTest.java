/*
 * Covers the drawer actions and their neighbours: fast call, log-out, the service-centre and
 * download screens, and the path taken when location permission is denied. Server lists are sized
 * before acting, so only the entries this test adds are compared. Log-out runs eight times, so an
 * automatic login after it shows up even if it only happens sometimes.
 */
package com.belmeza.carsclient.activity;

import static com.belmeza.carsclient.activity.MapHomeTest.alert;
import static com.belmeza.carsclient.activity.MapHomeTest.openMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Fast call to the nearest cars; log out, the service and download screens, the denied location permission. */
public class DrawerTest extends AppTest {

    @Test
    public void fastCallNotifiesNearestCarsWithMyAddress() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        // The server's lists grow over the whole run, so these sizes mark where this tap's entries
        // begin.
        int sns = server.notifiedSns().size();
        int sent = server.fastCallMessages().size();
        map.findViewById(R.id.iv_fastcalling).performClick();
        alert("极速叫车?").getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the fast call on the server", () -> server.fastCallMessages().size() > sent);
        // With the Hangzhou location from startHost, four cars are notified, in exactly this
        // order.
        assertEquals(List.of("HZ0000001", "HZ0000002", "HZ0000004", "HZ0000003"), server.notifiedSns().subList(sns, server.notifiedSns().size()));
        // The fast-call message carries the app's current address text.
        assertEquals("拱墅区政府", server.fastCallMessages().get(sent));
    }

    @Test
    public void logOutEndsTheSession() throws Exception {
        String phone = newUser("secret1");
        // Each round opens a fresh MainActivity2 for the same phone, so a re-login that only
        // sometimes follows log-out is still caught.
        for (int i = 0; i < 8; i++) {
            MainActivity2 map = openMap(phone, "车辆(4)");
            map.findViewById(R.id.iv_mine).performClick();
            topActivity(MainActivity2.class); // as the phone reports it at the tap
            map.findViewById(R.id.ll_nav_exit).performClick();
            Intent next = nextStarted(map);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(map.isFinishing());
            assertFalse(MainActivity2.isLogin);
            // LoginActivity is set up from the very intent the log-out started.
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, next).setup();
            waitFor("the server's log out " + i, () -> !server.loggedIn(phone));
            // After the log-out is seen, 300 ms of real time plus an idle give delayed login work
            // a chance to run before the checks.
            Thread.sleep(300);
            idle();
            assertFalse("logged in again after log-out " + i, server.loggedIn(phone));
            // The login screen must stay where it is and not move on by itself.
            assertNull(shadowOf(login.get()).getNextStartedActivity());
            // The login screen is torn down so the next round starts clean.
            login.pause().stop().destroy();
        }
    }

    @Test
    public void serviceCentreAndDownloadScreensOpen() throws Exception {
        // A bare intent is enough here, since only the drawer rows are used.
        MainActivity2 map = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        map.findViewById(R.id.ll_nav_service_center).performClick();
        Activity service = open(nextStarted(map));
        assertEquals("客服中心", service.getTitle().toString());
        map.findViewById(R.id.ll_nav_scan_download).performClick();
        Activity download = open(nextStarted(map));
        assertEquals("二维码下载", download.getTitle().toString());
    }

    @Test
    public void deniedLocationExplainsAndLeadsToSettings() throws Exception {
        // startHost granted coarse location; denying it here makes MainActivity2 ask for it when
        // created.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity2 map = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
        // Robolectric does not answer the request, so the denial is fed back by hand with the
        // activity's own request code.
        map.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        alert("应用缺少定位权限，部分功能无法使用，请前往设置打开。").getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // The alert's positive button opens the app details settings screen and closes the map.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(map).getAction());
        assertTrue(map.isFinishing());
        // With no location, the city label stays at 定位中.
        assertEquals("定位中", MapHomeTest.textOf(map, R.id.tv_city));
    }
}
