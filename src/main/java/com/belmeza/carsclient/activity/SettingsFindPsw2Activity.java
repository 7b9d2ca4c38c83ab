/*
 * Second step of password recovery: it shows the protection question received from the previous
 * screen, then collects the answer and a new password typed twice. It sends a reset request with
 * old_ask, userName and new_psw. On a successful reply it saves the username and the hashed new
 * password in preferences. It then starts LoginActivity with flags that close any activities above
 * an existing login screen.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordResetEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.weigth.ClearEditText;
import com.belmeza.carsclient.weigth.PasswordEditText;

public class SettingsFindPsw2Activity extends BaseActivity_ {
    private String userName;
    private TextView tv_ansowk;
    private ClearEditText et_user;
    private PasswordEditText et_psw, et_psw2;
    private Button bt_login;
    /**
     * The new password, saved at click time because receiveData needs it to store the hash after
     * the server confirms.
     */
    private String psw1;

    @Override
    protected void initView() {
        tv_ansowk = findViewById(R.id.tv_ansowk);
        et_user = findViewById(R.id.et_user);
        et_psw = findViewById(R.id.et_psw);
        et_psw2 = findViewById(R.id.et_psw2);
        bt_login = findViewById(R.id.bt_login);
    }

    @Override
    protected void initData() {
        // Both extras come from SettingsFindPsw1Activity; if they are absent they are null, and
        // the label then shows the question prefix followed by "null".
        String iusse = getIntent().getStringExtra("iusse");
        userName = getIntent().getStringExtra("userName");
        tv_ansowk.setText("问题：" + iusse);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, and the checks stop at the first failure: empty answer,
                // empty new password, empty repeat, then mismatch. For example, "pw1" and "pw2"
                // pass the empty checks but stop at the mismatch toast.
                String oldAsk = et_user.getText().toString().trim();
                psw1 = et_psw.getText().toString().trim();
                String psw2 = et_psw2.getText().toString().trim();
                if (TextUtils.isEmpty(oldAsk)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "问题答案不能为空");
                    return;
                }

                if (TextUtils.isEmpty(psw1)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "新密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(psw2)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "重复密码不能为空");
                    return;
                }

                if (!psw1.equals(psw2)) {
                    CustomToast.show(SettingsFindPsw2Activity.this, "密码不一致");
                    return;
                }

                ProgressDialogHelper.showCanCancel(SettingsFindPsw2Activity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SocketRequest.getInstance().destroySocket();
                    }
                });
                Bundle params = new Bundle();
                params.putString("old_ask", oldAsk);
                params.putString("userName", userName);
                params.putString("new_psw", psw1);
                // command 13: reset password by protection answer
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_RESET, params);

            }
        });

    }

    @Override
    protected void receiveData(Object o) {
        ProgressDialogHelper.dismiss();
        if (o instanceof NetErr) {
            CustomToast.show(this, ((NetErr) o).getErr_msg());
        }
        if (o instanceof PasswordResetEntity) {
            PasswordResetEntity entity = (PasswordResetEntity) o;
            // CMD 0 means the answer was accepted; the username and hashed password are written
            // before navigating, replacing whatever credentials were stored.
            if (entity.getCMD() == 0) {
                SharedPrefUtils.saveString("SP_USERNAME",userName);
                SharedPrefUtils.saveString("SP_PWD",Md5Utils.MD5Encode(psw1, true));
                Intent intent2 = new Intent(SettingsFindPsw2Activity.this, LoginActivity.class);
                // setFlags replaces any flags on the intent and addFlags then adds CLEAR_TOP, so
                // if a LoginActivity is already in the task the activities above it are closed;
                // finish also removes this screen.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
                return;
            } else {
                CustomToast.show(this, "答案错误,请重新输入");
            }
        }
    }


    @Override
    protected String SetTitile() {
        return "设置密码";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw2;
    }

    @Override
    protected void initListen() {

    }
}
