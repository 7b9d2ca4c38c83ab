/*
 * Checks the launcher's choice of first screen. With no saved user it starts LoginActivity and
 * finishes. With a saved user it starts MainActivity2 with the From_welComeActivity extra, and the
 * map then logs in again and shows the four nearby cars. The second test opens the started intent
 * itself to follow it.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens the login screen, or the map with a new login when a user is saved. */
public class WelcomeActivityTest extends AppTest {

    @Test
    public void withoutSavedUserOpensLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withSavedUserOpensMapAndLogsInAgain() throws Exception {
        String phone = newUser("secret1");
        saveUser(phone, "secret1");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = nextStarted(welcome);
        assertTrue(next.getBooleanExtra("From_welComeActivity", false));
        MainActivity2 map = open(next);
        waitFor("the login and the nearby cars", () -> server.loggedIn(phone) && text(map.getWindow().getDecorView(), R.id.tv_car_num).equals("车辆(4)"));
        // isLogin is a static flag on MainActivity2, true here once the saved user's login went
        // through.
        assertTrue(MainActivity2.isLogin);
    }
}
