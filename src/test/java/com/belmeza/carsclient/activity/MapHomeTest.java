/*
 * Tests the map home MainActivity2 against the test server and a fixed location. It covers the
 * first fix and its markers, the pick-up address, the nearby car count, the refresh throttle,
 * camera moves, the drawer and back presses, the car list dialog, and the city picker from both
 * places it opens. The static helpers are shared by the tests. openMap saves a user, opens the map
 * as the welcome screen would, and waits for the login and car count. marker, dialogWith and alert
 * find things on screen by content description, view id or text, and toasted searches every toast
 * shown. All tests start from openMap except the missing-fix test and the recreate test, which
 * build the activity themselves.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.weigth.citypicker.CityPickerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map home (fix, pick-up pin, nearby cars, refresh, camera, drawer, back); the car list; the city picker. */
public class MapHomeTest extends AppTest {

    /** The map as WelcomeActivity opens it for a saved user, after the login and the given car count. */
    static MainActivity2 openMap(String phone, String cars) throws Exception {
        saveUser(phone, "secret1");
        // The extra marks this launch as coming from the welcome screen; WelcomeActivityTest
        // checks that the real launcher sets it.
        MainActivity2 map = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("From_welComeActivity", true));
        // Waits for both the server-side login and the car label, for example 车辆(4), so each test
        // begins with the cars already counted.
        waitFor("the login and " + cars, () -> server.loggedIn(phone) && textOf(map, R.id.tv_car_num).equals(cars));
        return map;
    }

    static String textOf(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static AMap amap(MainActivity2 map) {
        // The map fragment's AMap gives direct camera access, used to move the map as a drag would
        // and to read the camera target back.
        return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** The view that the map draws for the marker with this title, or null. */
    static View marker(MainActivity2 map, String title) {
        // Only direct children of the map fragment's view are searched. A child counts if it is
        // visible and its content description equals the title exactly.
        ViewGroup v = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c.getVisibility() == View.VISIBLE && title.equals(c.getContentDescription())) {
                return c;
            }
        }
        return null;
    }

    /** Whether a toast with this text was shown. */
    static boolean toasted(String s) {
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts whose view is a ViewGroup are read through toastText. Any other match is left
            // to ShadowToast.showedToast.
            if (t.getView() instanceof ViewGroup && s.equals(toastText(t))) {
                return true;
            }
        }
        return ShadowToast.showedToast(s);
    }

    /** The latest dialog on screen that holds a view with this id. */
    static Dialog dialogWith(int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog backwards, so when several showing dialogs hold the id, the
        // most recent one wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && all.get(i).findViewById(id) != null) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The showing AlertDialog whose title or message is this text. */
    static AlertDialog alert(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog) {
                TextView t = d.findViewById(androidx.appcompat.R.id.alertTitle);
                TextView m = d.findViewById(android.R.id.message);
                // The text may be in either the title or the message. contentEquals compares the
                // CharSequence directly.
                if (text.contentEquals(t.getText()) || text.contentEquals(m.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** Opens the city picker that the map asked for, checks that it marks 杭州市, and takes 深圳市. */
    private static Intent pickShenzhen(Intent request) throws Exception {
        CityPickerActivity picker = open(request);
        ListView list = picker.findViewById(R.id.lv_city);
        // The checked row must be the fix's city, 杭州市, before 深圳市 at position 1 is clicked.
        assertEquals("杭州市", list.getItemAtPosition(list.getCheckedItemPosition()));
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        // Both callers pass this result code 1 and the result intent into receiveResult on the
        // map.
        assertEquals(1, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void fixShowsMeCityPinAddressAndCars() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        assertEquals("杭州市", textOf(map, R.id.tv_city));
        assertNotNull(marker(map, "我的位置"));
        waitFor("the pick-up pin and its address", () -> marker(map, "上车位置") != null && textOf(map, R.id.tv_startLocation).equals("拱墅区政府"));
        for (String car : new String[]{"浙A12345", "浙A23456", "浙A34567", "浙A45678"}) {
            assertNotNull(car, marker(map, car));
        }
    }

    @Test
    public void withoutFixWarnsAndOffersNoCityOrFastCall() throws Exception {
        // Cleared before the map opens, which leaves it without a location fix.
        System.clearProperty("amap.location");
        String phone = newUser("secret1");
        saveUser(phone, "secret1");
        MainActivity2 map = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("From_welComeActivity", true));
        waitFor("the 定位失败 dialog", () -> alert("定位失败") != null);
        assertEquals("定位中", textOf(map, R.id.tv_city));
        // With no fix, the city label stays 定位中, the user is not logged in, and tapping the city
        // starts nothing.
        assertFalse(server.loggedIn(phone));
        map.findViewById(R.id.tv_city).performClick();
        assertNull(shadowOf(map).getNextStartedActivity());
        // The count of fast-call messages is taken before the confirm. The equality afterwards
        // shows the confirm only warned about the network and sent nothing.
        int sent = server.fastCallMessages().size();
        map.findViewById(R.id.iv_fastcalling).performClick();
        alert("极速叫车?").getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(toasted("连网错误,请检查网络"));
        assertEquals(sent, server.fastCallMessages().size());
    }

    @Test
    public void refreshAsksAgainButNotTwiceIn3s() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        map.findViewById(R.id.iv_refresh).performClick();
        // Refresh puts up a ProgressDialog that closes once the cars come back. The count stays
        // 车辆(4) because nothing moved.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        waitFor("the cars again", () -> !progress.isShowing());
        assertEquals("车辆(4)", textOf(map, R.id.tv_car_num));
        // A second refresh within three seconds is refused with a toast. Waiting for the static
        // isLockRefresh flag to drop keeps the lock from carrying into the next test.
        map.findViewById(R.id.iv_refresh).performClick();
        assertTrue(toasted("操作频繁，请稍后重试"));
        waitFor("the throttle to lift", () -> !MainActivity2.isLockRefresh);
    }

    @Test
    public void cameraMoveSearchesThereAndMyLocationComesBack() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        // a drag of the map to Nanjing, where there are no cars
        amap(map).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(32.05838, 118.79647), 15, 0, 0)));
        // The camera move alone triggers a new address search and car query around the new centre,
        // where the server has no cars.
        waitFor("Nanjing's address and no cars", () -> textOf(map, R.id.tv_startLocation).equals("玄武区政府") && textOf(map, R.id.tv_car_num).equals("车辆(0)"));
        map.findViewById(R.id.iv_myLocation).performClick();
        waitFor("home again", () -> textOf(map, R.id.tv_startLocation).equals("拱墅区政府") && textOf(map, R.id.tv_car_num).equals("车辆(4)"));
        // The my-location button returns the camera to the fix latitude within 1e-6 degrees.
        assertEquals(30.27415, amap(map).getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void drawerOpensAndBackTwiceExits() throws Exception {
        String phone = newUser("secret1");
        MainActivity2 map = openMap(phone, "车辆(4)");
        DrawerLayout drawer = map.findViewById(R.id.drawer_layout);
        map.findViewById(R.id.iv_mine).performClick();
        // Robolectric draws no frames: the drawer's scroll steps run as a frame would run them
        waitFor("the drawer", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        assertEquals(phone, textOf(map, R.id.tv_name));
        // The first back only closes the drawer. The second shows the press-again toast, and only
        // the third finishes the activity.
        map.onBackPressed();
        waitFor("the drawer closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertEquals("再按一次返回退出", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
    }

    @Test
    public void carListShowsCountAndDistances() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        map.findViewById(R.id.tv_car_num).performClick();
        Dialog list = dialogWith(R.id.recyclerView);
        // The dialog title repeats the count, so it reads 在线车辆(4).
        assertEquals("在线车辆(4)", text(list.getWindow().getDecorView(), R.id.tv_title));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The rows appear only after the adapter is filled and laid out, hence the wait.
        waitFor("4 rows", () -> rows.getChildCount() == 4);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            shown.append(text(rows.getChildAt(i), R.id.tv_car_number)).append(' ').append(text(rows.getChildAt(i), R.id.tv_distance)).append(';');
        }
        // Rows come sorted by distance, each with one decimal and km, not by plate. 浙A34567, at
        // 1.8km, therefore moves to the end.
        assertEquals("浙A12345 0.9km;浙A23456 1.5km;浙A45678 1.5km;浙A34567 1.8km;", shown.toString());
        // Tapping the count again while the list is up must not open a second dialog, so the
        // number of shown dialogs is unchanged.
        int dialogs = ShadowDialog.getShownDialogs().size();
        map.findViewById(R.id.tv_car_num).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void carListShowsAgainAfterTheMapIsRecreated() throws Exception {
        // Built without openMap because no login or cars are needed here; only which activity owns
        // the dialog matters.
        ActivityController<MainActivity2> map = Robolectric.buildActivity(MainActivity2.class).setup();
        map.get().findViewById(R.id.tv_car_num).performClick();
        map.recreate();
        map.get().findViewById(R.id.tv_car_num).performClick();
        // After recreation the list dialog must belong to the new activity, not the destroyed one.
        // The dialog's context wraps the activity, hence getBaseContext.
        assertSame(map.get(), ((ContextWrapper) dialogWith(R.id.recyclerView).getContext()).getBaseContext());
    }

    @Test
    public void cityPickerMovesMapAndSetsSearchCity() throws Exception {
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        map.findViewById(R.id.ll_pick_up).performClick();
        // The pick-up tap opens a dialog with an address field. Its city asks for the picker with
        // request code 2, while the map's own city uses code 1, so each result reaches the right
        // place.
        Dialog pick = dialogWith(R.id.et_address);
        pick.findViewById(R.id.tv_city).performClick();
        ShadowActivity.IntentForResult req = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(2, req.requestCode);
        shadowOf(map).receiveResult(req.intent, 1, pickShenzhen(req.intent));
        RecyclerView rows = pick.findViewById(R.id.recyclerView);
        // With the dialog's city set to 深圳市, the place search lists only 深圳市政府.
        waitFor("places in 深圳市", () -> rows.getChildCount() == 1 && text(rows.getChildAt(0), R.id.tv_name).equals("深圳市政府"));
        assertEquals("深圳市", text(pick.getWindow().getDecorView(), R.id.tv_city));
        pick.findViewById(R.id.tv_cancel).performClick();
        // Cancelling the dialog leaves the map's city at 杭州市, so the dialog's city choice stays
        // local to it.
        assertEquals("杭州市", textOf(map, R.id.tv_city));

        map.findViewById(R.id.tv_city).performClick();
        req = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(1, req.requestCode);
        shadowOf(map).receiveResult(req.intent, 1, pickShenzhen(req.intent));
        assertEquals("深圳市", textOf(map, R.id.tv_city));
        // Choosing the city from the map moves the camera to 深圳市政府. Its address resolves to 福田区政府
        // and its latitude to 22.54310.
        waitFor("the map at 深圳市政府", () -> textOf(map, R.id.tv_startLocation).equals("福田区政府"));
        assertEquals(22.54310, amap(map).getCameraPosition().target.latitude, 1e-6);
    }
}
