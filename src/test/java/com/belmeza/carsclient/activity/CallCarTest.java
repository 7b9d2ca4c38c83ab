/*
 * Drives the ride flow on MainActivity2 against the test server. choose picks an address from the
 * search dialog, and call sets the drop-off and confirms. Each test then waits on toasts, dialogs
 * and panels while the server's step time paces the ride. The step time set at the start of a test
 * decides how far the ride has gone when the test acts, so tests that cancel or call twice slow it
 * down.
 */
package com.belmeza.carsclient.activity;

import static com.belmeza.carsclient.activity.MapHomeTest.alert;
import static com.belmeza.carsclient.activity.MapHomeTest.dialogWith;
import static com.belmeza.carsclient.activity.MapHomeTest.marker;
import static com.belmeza.carsclient.activity.MapHomeTest.openMap;
import static com.belmeza.carsclient.activity.MapHomeTest.textOf;
import static com.belmeza.carsclient.activity.MapHomeTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Pick-up and drop-off, the call, the ride and its car moving on the map, cancelling, errors 6 and 8. */
public class CallCarTest extends AppTest {

    /** Takes the row named so in the place search that the view opens (type 1: pick-up, 2: drop-off), typing the keyword first. */
    private static void choose(MainActivity2 map, int view, String keyword, String row) {
        map.findViewById(view).performClick();
        Dialog d = dialogWith(R.id.et_address);
        // With a null keyword, the list is taken as the dialog fills it, without a search.
        if (keyword != null) {
            ((TextView) d.findViewById(R.id.et_address)).setText(keyword);
        }
        RecyclerView rows = d.findViewById(R.id.recyclerView);
        View[] hit = new View[1];
        // Rows may arrive later, so waitFor keeps running the main looper until a row's tv_name
        // equals the wanted text; if several rows match, the last one scanned is tapped.
        waitFor("the row " + row, () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (text(rows.getChildAt(i), R.id.tv_name).equals(row)) {
                    hit[0] = rows.getChildAt(i);
                }
            }
            return hit[0] != null;
        });
        hit[0].performClick();
        // Picking a row must close the search dialog.
        assertFalse(d.isShowing());
    }

    /** Drop-off 断桥残雪, then 确认呼叫 on the confirm panel; the waiting dialog that follows. */
    private static Dialog call(MainActivity2 map) {
        // Typing 断桥 makes the search list 断桥残雪.
        choose(map, R.id.ll_drop_off, "断桥", "断桥残雪");
        View panel = map.findViewById(R.id.fl_ensure_view);
        // Choosing a drop-off shows the confirm panel, and confirming must hide it again.
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("断桥残雪", text(panel, R.id.tv_endLocation));
        panel.findViewById(R.id.bt_ensure).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // After confirming, the waiting dialog with its cancel button must be up; it is returned
        // for the caller to inspect or cancel.
        return dialogWith(R.id.bt_calling_cancle);
    }

    @Test
    public void callRideArrivesAndIsRecorded() throws Exception {
        String phone = newUser("secret1");
        MainActivity2 map = openMap(phone, "车辆(4)");
        choose(map, R.id.ll_pick_up, null, "武林广场");
        // The pick-up field updates after the pick, showing the row name with a district prefix.
        waitFor("the pick-up address", () -> textOf(map, R.id.tv_startLocation).equals("拱墅区武林广场"));
        Dialog waiting = call(map);
        assertEquals("拱墅区武林广场", text(waiting.getWindow().getDecorView(), R.id.tv_startLocation));
        assertEquals("断桥残雪", text(waiting.getWindow().getDecorView(), R.id.tv_endLocation));
        // The grab is announced by a toast, and the driver details come in a dialog, found by
        // scanning every shown dialog.
        waitFor("the driver", () -> toasted("司机已抢单"));
        boolean result = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a tv_msg view are skipped, so the text is only read where that field
            // exists.
            result |= d.findViewById(R.id.tv_msg) != null && text(d.getWindow().getDecorView(), R.id.tv_msg).equals("司机信息:浙A23456");
        }
        assertTrue(result);
        // The map title turns to 到达目的地 when the ride ends, and the panel still shows the driver's
        // car and phone.
        waitFor("the arrival", () -> textOf(map, R.id.tv_title).equals("到达目的地"));
        assertEquals("司机信息:浙A23456", textOf(map, R.id.tv_car_num2));
        assertEquals("司机电话:13800000002", textOf(map, R.id.tv_tel2));
        // The server must list exactly one trip for this phone.
        waitFor("the trip on the server", () -> server.trips(phone) == 1);
        map.findViewById(R.id.tv_cancel_order).performClick(); // a tap while the panel fades out: no order left
        // The server answers this cancel with error 7, which the app shows as 取消失败.
        waitFor("error 7", () -> toasted("取消失败"));
    }

    @Test
    public void rideMovesTheCarToThePickUp() throws Exception {
        // A 500 ms step slows the ride enough to watch the car move toward the pick-up.
        server.setStepMillis(500);
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        call(map);
        View holdOn = map.findViewById(R.id.ll_holdon);
        waitFor("the waiting panel", () -> holdOn.getVisibility() == View.VISIBLE);
        // The car number after the 司机信息: prefix is also the label of the car's marker.
        String car = textOf(map, R.id.tv_car_num2).substring("司机信息:".length());
        View pin = marker(map, "上车位置");
        float before = gap(marker(map, car), pin);
        // The car must start more than 100 px from the pin, which leaves room for a 30 px approach
        // to be measured.
        assertTrue(before > 100);
        // not to the end: the app's 60 s refresh may put the cars back where the server lists them
        waitFor("the car nearer the pick-up", () -> gap(marker(map, car), pin) < before - 30);
    }

    /**
     * Markers are placed by translation, so each centre is translation plus half the size. For
     * example, 20×20 markers at (0,0) and (90,40) give |10−100| + |10−50| = 130.
     */
    private static float gap(View a, View b) {
        return Math.abs(a.getTranslationX() + a.getWidth() / 2f - b.getTranslationX() - b.getWidth() / 2f)
                + Math.abs(a.getTranslationY() + a.getHeight() / 2f - b.getTranslationY() - b.getHeight() / 2f);
    }

    @Test
    public void cancelFromWaitingDialog() throws Exception {
        // With a 60 s step, the call is still waiting for a driver when the cancel is tapped.
        server.setStepMillis(60000);
        String phone = newUser("secret1");
        MainActivity2 map = openMap(phone, "车辆(4)");
        Dialog waiting = call(map);
        waiting.findViewById(R.id.bt_calling_cancle).performClick();
        // The dialog closes at once, before the server answers; the toast follows.
        assertFalse(waiting.isShowing());
        waitFor("the cancel", () -> toasted("取消叫车成功!"));
        // After the cancel, the address bar is back and the drop-off is empty.
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_address).getVisibility());
        assertEquals("", textOf(map, R.id.tv_endLocation));
        // idle runs the work still posted after the toast, so a late switch to the waiting panel
        // would show here.
        idle();
        assertEquals("the waiting panel of a cancelled call", View.GONE, map.findViewById(R.id.ll_holdon).getVisibility());
    }

    @Test
    public void cancelFromPanel() throws Exception {
        // A 2 s step leaves time to close the driver dialog and tap cancel before the ride moves
        // on.
        server.setStepMillis(2000);
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        call(map);
        waitFor("the driver", () -> toasted("司机已抢单"));
        ShadowDialog.getLatestDialog().cancel(); // a tap beside the driver's details
        View holdOn = map.findViewById(R.id.ll_holdon);
        waitFor("the waiting panel", () -> holdOn.getVisibility() == View.VISIBLE);
        // While the driver is on the way, the panel title reads 司机接单.
        assertEquals("司机接单", textOf(map, R.id.tv_title));
        map.findViewById(R.id.tv_cancel_order).performClick();
        waitFor("the cancel", () -> toasted("取消叫车成功!") && holdOn.getVisibility() == View.GONE);
    }

    @Test
    public void noCarNearNanjing() throws Exception {
        // With the location in Nanjing, the map lists no cars, so the call is answered with error
        // 8.
        System.setProperty("amap.location", NANJING);
        MainActivity2 map = openMap(newUser("secret1"), "车辆(0)");
        choose(map, R.id.ll_drop_off, "玄武", "玄武湖公园");
        // The confirm panel's button is tapped directly because call always picks 断桥残雪.
        map.findViewById(R.id.bt_ensure).performClick();
        Dialog waiting = dialogWith(R.id.bt_calling_cancle);
        waitFor("error 8", () -> toasted("周围没有车"));
        // Error 8 closes the waiting dialog and returns to the address bar with the drop-off
        // cleared.
        assertFalse(waiting.isShowing());
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_address).getVisibility());
        assertEquals("", textOf(map, R.id.tv_endLocation));
    }

    @Test
    public void secondCallWhileOneIsOpenOffersToCancelIt() throws Exception {
        // A 3 s step keeps the first order open while the second call is made.
        server.setStepMillis(3000);
        MainActivity2 map = openMap(newUser("secret1"), "车辆(4)");
        call(map);
        waitFor("the driver", () -> toasted("司机已抢单"));
        ShadowDialog.getLatestDialog().cancel();
        // The second call is sent only after App.isCallingCarsWaitting is false again, so it
        // reaches the server.
        waitFor("the waiting panel and the call throttle over", () -> map.findViewById(R.id.ll_holdon).getVisibility() == View.VISIBLE && !App.isCallingCarsWaitting);
        call(map);
        waitFor("error 6", () -> toasted("上个订单未完成") && alert("上个订单未完成") != null);
        // Error 6 is shown both as a toast and as an alert; the alert's positive button cancels
        // the open order.
        alert("上个订单未完成").getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the cancel", () -> toasted("取消叫车成功!"));
    }
}
