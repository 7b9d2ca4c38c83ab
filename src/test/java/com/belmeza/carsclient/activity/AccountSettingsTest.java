/*
 * Each test logs in a fresh account, opens SettingsActivity and follows the activity that a card
 * tap starts. It then types into that screen's fields and checks the toasts and what the test
 * server and SharedPreferences hold. Both tests go through refusals before the success, reusing
 * the same screen after each failed attempt.
 */
package com.belmeza.carsclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeza.carsclient.AppTest;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Account settings change the password (cmd 14) and set or change the protection question (cmd 11, 12). */
public class AccountSettingsTest extends AppTest {

    @Test
    public void changesPasswordAfterMismatchAndWrongOld() throws Exception {
        String phone = login("old123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.cardView1).performClick();
        SettingsEditePswActivity edit = open(nextStarted(settings));
        type(edit, R.id.et_user, "bad123");
        type(edit, R.id.et_psw, "new456");
        type(edit, R.id.et_psw2, "new457");
        edit.findViewById(R.id.bt_login).performClick();
        // The mismatch is reported first, even though the old password is also wrong at this
        // point.
        waitForToast("密码与确认密码不一致");
        type(edit, R.id.et_psw2, "new456");
        edit.findViewById(R.id.bt_login).performClick();
        // Now the new fields match, so the wrong old password bad123 is what gets refused.
        waitForToast("旧密码错误,请重新输入");
        type(edit, R.id.et_user, "old123");
        edit.findViewById(R.id.bt_login).performClick();
        waitForToast("密码修改成功");
        assertTrue(edit.isFinishing());
        // The saved SP_PWD and the server both hold the lowercase MD5 hex of the new password, the
        // same form saveUser writes at login.
        assertEquals(md5("new456"), SharedPrefUtils.getString("SP_PWD"));
        assertEquals(md5("new456"), server.passwordMd5(phone));
    }

    @Test
    public void setsThenChangesProtectionQuestion() throws Exception {
        String phone = login("old123");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no question set yet, cardView2 leads to SettingsFindPsw4Activity, which sets a
        // question and answer.
        settings.findViewById(R.id.cardView2).performClick();
        SettingsFindPsw4Activity set = open(nextStarted(settings));
        type(set, R.id.et_user, "宠物名字");
        type(set, R.id.et_user2, "旺财");
        set.findViewById(R.id.bt_login).performClick();
        waitForToast("保护密码设置成功");
        assertTrue(set.isFinishing());
        assertEquals("宠物名字", server.question(phone));
        // Once a question exists, the same card leads to SettingsFindPsw3Activity, which shows the
        // stored question and asks for the old answer.
        settings.findViewById(R.id.cardView2).performClick();
        SettingsFindPsw3Activity change = open(nextStarted(settings));
        assertEquals("问题：宠物名字", text(change.getWindow().getDecorView(), R.id.tv_ansowk));
        type(change, R.id.et_user1, "小强");
        type(change, R.id.et_user2, "出生城市");
        type(change, R.id.et_user3, "杭州");
        change.findViewById(R.id.bt_login).performClick();
        // 小强 is not the stored answer 旺财, so the change is refused and the server keeps the old
        // question.
        waitForToast("保护密码设置失败");
        assertEquals("宠物名字", server.question(phone));
        type(change, R.id.et_user1, "旺财");
        change.findViewById(R.id.bt_login).performClick();
        // With the right old answer, the question becomes 出生城市.
        waitForToast("保护密码设置成功");
        assertTrue(change.isFinishing());
        assertEquals("出生城市", server.question(phone));
    }
}
