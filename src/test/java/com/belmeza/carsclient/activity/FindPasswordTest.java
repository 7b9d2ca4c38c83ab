/*
 * Follows LoginActivity's forget-password link through two screens. The first takes the phone and
 * fetches the account's protection question. The second takes the answer and the new password
 * twice. Each refusal must leave the screen in place and the server's stored password unchanged,
 * and success must return to login with the new password saved.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A forgotten password is reset by the protection answer, back to the login screen with the user filled in. */
public class FindPasswordTest extends AppTest {

    /**
     * Fills in the answer, the new password and its confirmation, then submits; the caller reads
     * the outcome from toasts and started activities.
     */
    private static void reset(SettingsFindPsw2Activity reset, String answer, String psw, String psw2) {
        type(reset, R.id.et_user, answer);
        type(reset, R.id.et_psw, psw);
        type(reset, R.id.et_psw2, psw2);
        reset.findViewById(R.id.bt_login).performClick();
    }

    @Test
    public void resetsPasswordByAnswerAndReturnsToLogin() throws Exception {
        String phone = newUser("old123");
        // Calling addAccount again with a question and an answer gives this account the protection
        // 宠物名字/旺财.
        server.addAccount(phone, "old123", "宠物名字", "旺财");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psw).performClick();
        SettingsFindPsw1Activity ask = open(nextStarted(login));
        type(ask, R.id.et_user, phone);
        ask.findViewById(R.id.bt_login).performClick();
        SettingsFindPsw2Activity reset = open(nextStarted(ask));
        // The reset screen shows the stored question with the 问题： prefix.
        assertEquals("问题：宠物名字", text(reset.getWindow().getDecorView(), R.id.tv_ansowk));
        reset(reset, "旺财", "new456", "new456");
        Intent back = nextStarted(reset);
        // FLAG_ACTIVITY_CLEAR_TOP goes back to the existing login screen and drops the reset
        // screens above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        LoginActivity again = open(back);
        View root = again.getWindow().getDecorView();
        // The login screen returns with the phone filled in, and the new password is saved as MD5
        // hex both on the phone and on the server.
        assertEquals(phone, text(root, R.id.et_user));
        assertEquals(md5("new456"), SharedPrefUtils.getString("SP_PWD"));
        assertEquals(md5("new456"), server.passwordMd5(phone));
    }

    @Test
    public void refusesBadNumberNoQuestionMismatchAndWrongAnswer() throws Exception {
        String phone = newUser("old123");
        SettingsFindPsw1Activity ask = Robolectric.buildActivity(SettingsFindPsw1Activity.class).setup().get();
        type(ask, R.id.et_user, "12345");
        ask.findViewById(R.id.bt_login).performClick();
        // A five-digit number fails the screen's own check at once, so the toast can be read
        // without waiting.
        assertEquals("请检查输入", toast());
        type(ask, R.id.et_user, phone);
        ask.findViewById(R.id.bt_login).performClick();
        // An account without a question is refused and no reset screen opens.
        waitForToast("账号没有设置密码保护,不能通过该方案找回密码");
        assertNull(shadowOf(ask).getNextStartedActivity());
        server.addAccount(phone, "old123", "宠物名字", "旺财");
        // The stored MD5 is kept to prove that the failed attempts below leave it untouched.
        String md5 = server.passwordMd5(phone);
        ask.findViewById(R.id.bt_login).performClick();
        SettingsFindPsw2Activity reset = open(nextStarted(ask));
        reset(reset, "旺财", "new456", "new457");
        // Mismatched passwords are caught before any request, so the toast is read directly.
        assertEquals("密码不一致", toast());
        reset(reset, "小强", "new456", "new456");
        waitForToast("答案错误,请重新输入");
        // A wrong answer neither changes the server's password nor leaves the reset screen.
        assertEquals(md5, server.passwordMd5(phone));
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
