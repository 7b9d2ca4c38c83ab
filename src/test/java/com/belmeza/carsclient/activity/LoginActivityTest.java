/*
 * Exercises the login screen against the test server. The success path types a new user's phone
 * and password, ticks the agreement box and logs in. It expects MainActivity2 to be started, the
 * login screen to finish, the server to record the login, and the phone and the MD5 of the
 * password to be saved in shared preferences. The refusal path adds one input at a time, so each
 * click meets the next check in turn: empty user, empty password, unticked agreement, wrong
 * password, unknown user.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen checks its fields, shows the server's refusals and opens the map on success. */
public class LoginActivityTest extends AppTest {

    @Test
    public void logsInSavesUserAndOpensMap() throws Exception {
        String phone = newUser("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user, phone);
        type(login, R.id.et_psw, "secret1");
        // The agreement box must be ticked before the login click; otherwise the click stops at
        // the agreement toast, as the second test shows.
        login.findViewById(R.id.checkbox_login).performClick();
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(MainActivity2.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(server.loggedIn(phone));
        assertEquals(phone, SharedPrefUtils.getString("SP_USERNAME"));
        // The saved password is the MD5 of the plain text, not the plain text.
        assertEquals(md5("secret1"), SharedPrefUtils.getString("SP_PWD"));
    }

    @Test
    public void refusesEmptyFieldsUntickedAgreementAndServerRefusals() {
        String phone = newUser("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextInputLayout user = login.findViewById(R.id.til_user), psw = login.findViewById(R.id.til_psw);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("用户名不能为空", user.getError());
        type(login, R.id.et_user, phone);
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("密码不能为空", psw.getError());
        type(login, R.id.et_psw, "wrong1");
        login.findViewById(R.id.bt_login).performClick();
        // Local checks report synchronously, so toast() reads them right after the click. The
        // server's refusals below arrive later and need waitForToast.
        assertEquals("请先同意《用户协议和隐私条款》", toast());
        login.findViewById(R.id.checkbox_login).performClick();
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("密码错误");
        // This number was never registered. The wrong password is still in its field, yet the
        // server's answer for an unknown user is the one expected.
        type(login, R.id.et_user, "13700000000");
        login.findViewById(R.id.bt_login).performClick();
        waitForToast("用户名不存在");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(server.loggedIn(phone));
    }
}
