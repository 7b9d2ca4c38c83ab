/*
 * Changes an existing protection question. It shows the current question passed in the "iusse"
 * extra, then collects the current answer, a new question and its answer, and sends them as
 * old_ask, new_issue and new_ask. Unlike the other settings screens, the click handler is
 * registered in initListen, while initData only fills the question label. The reply in receiveData
 * closes the screen on success and keeps it open with a toast on failure.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordSetProtectAskEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.weigth.ClearEditText;

public class SettingsFindPsw3Activity extends BaseActivity_ {
    private TextView tv_ansowk;
    private ClearEditText et_user1,et_user2,et_user3;
    private Button bt_login;

    @Override
    protected void initView() {
        tv_ansowk = findViewById(R.id.tv_ansowk);
        et_user1 = findViewById(R.id.et_user1);
        et_user2 = findViewById(R.id.et_user2);
        et_user3 = findViewById(R.id.et_user3);
        bt_login = findViewById(R.id.bt_login);
    }

    @Override
    protected void initData() {
        String iusse = getIntent().getStringExtra("iusse");
        // The extra is set by SettingsActivity; a missing extra shows "null" after the prefix.
        tv_ansowk.setText("问题："+iusse);
    }

    @Override
    protected void initListen() {

        // The listener uses bt_login, so initView must already have run when initListen is called.
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed and must be non-empty; the first empty one, in
                // field order, gets its own toast and stops the click. The new answer is entered
                // once, with no repeat field to compare.
                String old = et_user1.getText().toString().trim();
                String new_iusse = et_user2.getText().toString().trim();
                String new_ansok = et_user3.getText().toString().trim();


                if (TextUtils.isEmpty(old)) {
                    CustomToast.show(SettingsFindPsw3Activity.this,"问题答案不能为空");
                    return;
                }

                if (TextUtils.isEmpty(new_iusse)) {
                    CustomToast.show(SettingsFindPsw3Activity.this,"新问题不能为空");
                    return;
                }

                if (TextUtils.isEmpty(new_ansok)) {
                    CustomToast.show(SettingsFindPsw3Activity.this,"新问题答案不能为空");
                    return;
                }

                ProgressDialogHelper.showCanCancel(SettingsFindPsw3Activity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SocketRequest.getInstance().destroySocket();
                    }
                });
                Bundle params =new Bundle();
                params.putString("old_ask", old);
                params.putString("new_issue", new_iusse);
                params.putString("new_ask", new_ansok);
                // command 12: set protection question and answer
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_SET_PROTECT_ASK, params);



            }
        });
    }

    @Override
    protected void receiveData(Object o) {
        // The dialog closes on any event; a NetErr shows its message and leaves the form filled
        // for another try.
        ProgressDialogHelper.dismiss();
        if (o instanceof NetErr) {
            CustomToast.show(this, ((NetErr) o).getErr_msg());
        }

        if (o instanceof PasswordSetProtectAskEntity){
            PasswordSetProtectAskEntity entity = (PasswordSetProtectAskEntity) o;
            // Only CMD 0 counts as success and finishes the screen, returning to the previous one;
            // any other code keeps the entered text so the user can retry.
            if (entity.getCMD() == 0) {
                CustomToast.show(SettingsFindPsw3Activity.this,"保护密码设置成功");
                finish();
            } else {
                CustomToast.show(SettingsFindPsw3Activity.this,"保护密码设置失败");
            }
        }

    }

    @Override
    protected String SetTitile() {
        return "修改保护密码";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw3;
    }
}
