/*
 * Registers a number through RegisterActivity using the code the server issued. The activity's
 * result is then fed back into the login screen, which must fill in the phone and password.
 * shownCode waits until the VerifyCode view's content description equals the server's code for
 * that phone and returns it, so the test types exactly what a user would read. The refusal test
 * walks through a taken number, mismatched passwords and a wrong code, and checks that no account
 * is created.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.weigth.VerifyCode;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Registration with the server's code, back to the login screen with the new account filled in. */
public class RegisterActivityTest extends AppTest {

    private static String shownCode(RegisterActivity reg, String phone) {
        VerifyCode code = reg.findViewById(R.id.verifyCode);
        // The code appears only after the phone is typed and the server answers, so it is polled
        // rather than read once.
        waitFor("the registration code", () -> String.valueOf(server.registrationCode(phone)).equals(code.getContentDescription()));
        return code.getContentDescription().toString();
    }

    @Test
    public void registersAndReturnsToLoginFilledIn() throws Exception {
        String phone = "13800000001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity reg = open(nextStarted(login));
        // The login screen started registration for a result with request code 1. That result is
        // handed back by hand below, from the finished RegisterActivity.
        IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        type(reg, R.id.et_user, phone);
        type(reg, R.id.et_code, shownCode(reg, phone));
        type(reg, R.id.et_psw, "secret1");
        type(reg, R.id.et_psw2, "secret1");
        reg.findViewById(R.id.checkbox).performClick();
        reg.findViewById(R.id.bt_login).performClick();
        waitFor("the registration", reg::isFinishing);
        // Passes on the result code and intent that the finished RegisterActivity set, so the
        // login screen fills its fields from them.
        shadowOf(login).receiveResult(asked.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(phone, text(login.getWindow().getDecorView(), R.id.et_user));
        assertEquals("secret1", text(login.getWindow().getDecorView(), R.id.et_psw));
        // The server keeps the MD5 of the password, compared here with md5 of the plain text.
        assertEquals(md5("secret1"), server.passwordMd5(phone));
    }

    @Test
    public void refusesTakenNumberMismatchAndWrongCode() {
        String taken = newUser("secret1"), phone = "13800000002";
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextInputLayout user = reg.findViewById(R.id.til_user);
        type(reg, R.id.et_user, taken);
        // Typing a registered number alone triggers the check. The error arrives on the user
        // layout asynchronously, hence the wait.
        waitFor("已经注册", () -> "已经注册".equals(String.valueOf(user.getError())));
        type(reg, R.id.et_user, phone);
        shownCode(reg, phone);
        type(reg, R.id.et_psw, "secret1");
        type(reg, R.id.et_psw2, "secret2");
        reg.findViewById(R.id.checkbox).performClick();
        reg.findViewById(R.id.bt_login).performClick();
        // The code shown by the server is in place at this point, so only the password mismatch is
        // refused.
        assertEquals("密码与确认密码不一致", ((TextInputLayout) reg.findViewById(R.id.til_psw2)).getError());
        type(reg, R.id.et_psw2, "secret1");
        // The passwords now match, so the typed code is the only remaining fault.
        type(reg, R.id.et_code, "0000");
        reg.findViewById(R.id.bt_login).performClick();
        assertEquals("验证码输入错误", ((TextInputLayout) reg.findViewById(R.id.til_code)).getError());
        // A refused form must neither finish the screen nor create an account on the server.
        assertFalse(reg.isFinishing());
        assertFalse(server.hasAccount(phone));
    }
}
