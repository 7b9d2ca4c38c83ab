/*
 * Changes the logged-in account's password over the socket connection. A click reads the old, new
 * and repeated password, validates them, shows a cancellable progress dialog and sends old_psw and
 * new_psw. The server reply comes back through receiveData, which on success stores the hashed new
 * password in the SP_PWD preference and closes the screen. The new password is kept in a field
 * between the click and that reply because receiveData runs later and has no other access to it.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordModifyEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.weigth.ClearEditText;
import com.belmeza.carsclient.weigth.PasswordEditText;

public class SettingsEditePswActivity extends BaseActivity_ {

    private Button bt_login;
    private ClearEditText et_user;
    private PasswordEditText et_psw,et_psw2;
    /**
     * Set on each click and read in receiveData; a second click before the reply overwrites it, so
     * the hash saved is that of the latest attempt.
     */
    private String newPsw;

    @Override
    protected void initView() {
        bt_login = findViewById(R.id.bt_login);
        et_user = findViewById(R.id.et_user);
        et_psw = findViewById(R.id.et_psw);
        et_psw2 = findViewById(R.id.et_psw2);
    }

    @Override
    protected void initData() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed, so surrounding spaces are dropped: "abc " and "abc"
                // count as the same password, and "   " fails the empty check.
                String oldPsw = et_user.getText().toString().trim();
                newPsw = et_psw.getText().toString().trim();
                String newPsw2 = et_psw2.getText().toString().trim();
                // Checks run in order and stop at the first failure with a toast, so when the old
                // password is empty nothing else is reported and no request is sent.
                if (TextUtils.isEmpty(oldPsw)) {
                    CustomToast.show(SettingsEditePswActivity.this,"旧密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(newPsw)) {
                    CustomToast.show(SettingsEditePswActivity.this,"新密码不能为空");
                    return;
                }

                if (TextUtils.isEmpty(newPsw2)) {
                    CustomToast.show(SettingsEditePswActivity.this,"重复密码不能为空");
                    return;
                }

                if (!newPsw.equals(newPsw2)) {
                    CustomToast.show(SettingsEditePswActivity.this,"密码与确认密码不一致");
                    return;
                }

                ProgressDialogHelper.showCanCancel(SettingsEditePswActivity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SocketRequest.getInstance().destroySocket();
                    }
                });
                Bundle params =new Bundle();
                params.putString("old_psw", oldPsw);
                params.putString("new_psw", newPsw);
                // command 14: change password
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_MODIFY, params);

            }
        });
    }

    @Override
    protected void receiveData(Object o) {

        ProgressDialogHelper.dismiss();
        if (o instanceof NetErr) {
            CustomToast.show(this, ((NetErr) o).getErr_msg());
        }
        if (o instanceof PasswordModifyEntity){
            PasswordModifyEntity entity = (PasswordModifyEntity) o;
            // A CMD of 0 is the only success case; any other value is shown as a wrong old
            // password.
            if (entity.getCMD()==0){
                CustomToast.show(SettingsEditePswActivity.this,"密码修改成功");
                // The stored credential is replaced only after the server accepts the change, and
                // it is hashed with Md5Utils rather than kept as typed.
                SharedPrefUtils.saveString("SP_PWD",Md5Utils.MD5Encode(newPsw, true));
                finish();
            } else {
                CustomToast.show(SettingsEditePswActivity.this,"旧密码错误,请重新输入");
            }
        }

    }


    @Override
    protected String SetTitile() {
        return "修改密码";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edite_psw;
    }

    @Override
    protected void initListen() {

    }
}
