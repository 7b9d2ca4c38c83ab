/*
 * Exercises the smaller helpers under Robolectric: the exit dialog's three buttons, the progress
 * dialog moving to a new activity, and location fixes that AMapLocationClient reads from a system
 * property. It also covers reverse and city geocoding, BCD packing, and the GCJ-02 to WGS-84
 * conversion.
 */
package com.belmeza.carsclient.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.activity.MainActivity;
import com.belmeza.carsclient.dialog.ExiteDialog;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.network.Str2Bcd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The helpers other code may call — ExiteDialog, LocationUtil, MapUtils, Str2Bcd, GCJ2WGSUtil. */
public class HelpersTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void exitDialogButtonsCallCloseExitOrNothing() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ExiteDialog.OnClickListener l = new ExiteDialog.OnClickListener() {
            public void onClickClose() {
                calls.add("close");
            }

            public void onClickExite() {
                calls.add("exit");
            }
        };
        String[] names = {"关闭", "退出", "取消"};
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // A new dialog is shown for each button, because every click dismisses the one before.
        for (int i = 0; i < 3; i++) {
            new ExiteDialog(a).show(l);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(names[i], d.getButton(buttons[i]).getText().toString());
            d.getButton(buttons[i]).performClick();
            idle();
            assertFalse(d.isShowing());
        }
        // The neutral 取消 button closes the dialog without calling the listener.
        assertEquals(List.of("close", "exit"), calls);
    }

    @Test
    public void progressOfADestroyedActivityGivesWayToTheNextOne() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        ProgressDialogHelper.showNoCancel(first.get());
        // The first activity is destroyed while its dialog is still up. The helper must then open
        // a new dialog whose base context is the next activity, not reuse the old one.
        first.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressDialogHelper.showNoCancel(next);
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        ProgressDialogHelper.dismiss();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationUtilReportsTheCityThenAFailedFix() {
        LocationUtil lu = LocationUtil.getInstance();
        String[] got = new String[2];
        lu.setOnLocationResultListener(new LocationUtil.OnLocationResultListener() {
            public void setSuccess(AMapLocation l) {
                got[0] = l.getCity();
            }

            public void setErr(String err) {
                got[1] = err;
            }
        });
        try {
            // AMapLocationClient reads the amap.location property at each fix, so this first fix
            // reports 杭州市 for the position the property holds at this point.
            lu.startInitLocation(app);
            waitFor("a fix", () -> got[0] != null);
            assertEquals("杭州市", got[0]);
            assertNull(got[1]);
            lu.destroyLocation();
            // Without the property the fix carries an error code, which LocationUtil must pass to
            // setErr.
            System.clearProperty("amap.location");
            lu.startInitLocation(app);
            waitFor("a failed fix", () -> got[1] != null);
        } finally {
            // Stopping again in finally keeps a repeating fix from running into later tests.
            lu.destroyLocation();
        }
    }

    @Test
    public void mapUtilsFindAddressesAndTheCityHall() {
        List<String> found = new ArrayList<>();
        MapUtils.searchAddressByLatLng(app, new LatLng(30.2718, 120.1628), (ok, s) -> found.add(ok + " " + s));
        // A point with no known place nearby reports false and 未知位置.
        MapUtils.searchAddressByLatLng(app, new LatLng(31.0, 119.5), (ok, s) -> found.add(ok + " " + s));
        LatLng[] hall = new LatLng[1];
        MapUtils.searchLatLngByCityName(app, "深圳市", ll -> hall[0] = ll);
        // Results come back through the main looper, so nothing is checked until it has been
        // idled.
        idle();
        assertEquals(List.of("true 拱墅区武林广场", "false 未知位置"), found);
        assertNotNull(hall[0]);
        assertEquals(22.5431, hall[0].latitude, 1e-9);
        assertEquals(114.05787, hall[0].longitude, 1e-9);
        // With no active network the lookup fails the same way as an unknown place.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MapUtils.searchAddressByLatLng(app, new LatLng(30.2718, 120.1628), (ok, s) -> found.add(ok + " " + s));
        idle();
        assertEquals("false 未知位置", found.get(2));
    }

    @Test
    public void str2BcdPacksPairsAndPadsOddLength() {
        // An odd-length string gets a leading 0, so 123 packs as 0x01 0x23, and hex letters are
        // accepted in either case. bcd2Str gives upper-case digits and keeps that leading 0.
        assertArrayEquals(new byte[]{0x01, 0x23}, Str2Bcd.str2Bcd("123"));
        assertArrayEquals(new byte[]{(byte) 0xA9, (byte) 0xF0}, Str2Bcd.str2Bcd("a9F0"));
        assertEquals("0123", Str2Bcd.bcd2Str(Str2Bcd.str2Bcd("123")));
        assertEquals("A9F0", Str2Bcd.bcd2Str(new byte[]{(byte) 0xA9, (byte) 0xF0}));
    }

    @Test
    public void gcjToWgsUndoesTheMapOffset() {
        // Tian'anmen, reference computed separately (Python) from the published GCJ-02 formulas
        Map<String, Double> tam = GCJ2WGSUtil.delta(39.90923, 116.39742);
        assertEquals(39.90782649539511, tam.get("lat"), 1e-9);
        assertEquals(116.39117637564512, tam.get("lon"), 1e-9);
    }
}
