/*
 * Drives the trip-history screen against the test server. The first test finishes one ride for the
 * logged-in phone, picks a range from the start of the year to today, queries, and reads back the
 * plate, time and start point of the single row. The second test walks through three cases: no
 * start date, a range that crosses into the next year, and a valid range with no trips. Both tests
 * set dates only through pick, which opens a field's DatePickerDialog and confirms it as a user
 * would. In both, login runs before the activity is built.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.network.SocketRequest;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Trip history — dates from the date dialogs, cmd 15, the user's trips in the list. */
public class HistoryOrderQueryTest extends AppTest {

    @Test
    public void datesFromDialogsListTheUsersTrip() throws Exception {
        String phone = login("secret1");
        Bundle b = new Bundle();
        b.putDouble("startLatitude", 30.27415);
        b.putDouble("startLongitude", 120.15515);
        b.putDouble("endLatitude", 30.258);
        b.putDouble("endLongitude", 120.165);
        b.putString("msg", phone + "杭州市政府到湖滨步行街");
        // The ride goes straight through the socket singleton rather than the UI. The wait below
        // holds until the server counts one trip for this phone, so the later query has exactly
        // one row to find.
        SocketRequest.getInstance().sendMsg(7, b);
        waitFor("the ride to end", () -> server.trips(phone) == 1);

        HistoryOrderQueryActivity a = Robolectric.buildActivity(HistoryOrderQueryActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // The start is the first day of the current year, so the range always covers today's trip.
        // The field shows the year, then 年, the zero-padded month, 月, the zero-padded day and 日.
        pick(a, R.id.tv_query_start, today.withDayOfYear(1));
        assertEquals(today.getYear() + "年01月01日", text(a.getWindow().getDecorView(), R.id.tv_query_start));
        pick(a, R.id.tv_query_end, today);
        a.findViewById(R.id.btn_query_order).performClick();
        RecyclerView list = a.findViewById(R.id.list_order_history);
        waitFor("the trip in the list", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("车牌号：浙A12345", text(row, R.id.tv_vehicle_number));
        assertTrue(text(row, R.id.tv_order_time).startsWith("时间：" + today));
        // substring(3) strips the three-character prefix before "lat, lng". The 3e-5 degree
        // tolerance lets the shown value differ slightly from the one sent.
        String[] start = text(row, R.id.tv_start).substring(3).split(", ");
        assertEquals(30.27415, Double.parseDouble(start[0]), 3e-5);
        assertEquals(120.15515, Double.parseDouble(start[1]), 3e-5);
    }

    @Test
    public void missingStartYearsApartAndNoTripsAreToldApart() throws Exception {
        login("secret1");
        HistoryOrderQueryActivity a = Robolectric.buildActivity(HistoryOrderQueryActivity.class).setup().get();
        View query = a.findViewById(R.id.btn_query_order);
        // With no start date picked, the click is refused at once with the start-time string, so
        // toast() can read it right away.
        query.performClick();
        assertEquals(a.getString(R.string.query_order_time_start), toast());
        pick(a, R.id.tv_query_start, LocalDate.of(2023, 12, 1));
        // This range is only weeks long but crosses into the next year, so the query is refused
        // with the time-error string.
        pick(a, R.id.tv_query_end, LocalDate.of(2024, 1, 5));
        query.performClick();
        assertEquals(a.getString(R.string.query_order_time_error), toast());
        // Moving the end back into the same year passes the checks. The server has no trips for
        // this user, so its answer arrives later and needs waitForToast.
        pick(a, R.id.tv_query_end, LocalDate.of(2023, 12, 31));
        query.performClick();
        waitForToast("没有数据");
    }

    /** Opens the date dialog from the field and sets the date as a person would. */
    private static void pick(Activity a, int field, LocalDate d) {
        a.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based while LocalDate months start at one, so January becomes
        // 0.
        dialog.getDatePicker().updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending main-thread work run, so the date callback has written the field before the
        // caller reads it or clicks.
        idle();
    }

}
