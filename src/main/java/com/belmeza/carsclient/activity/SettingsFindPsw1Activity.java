/*
 * First step of password recovery: the user types a username, which must pass
 * ToolsUtils.isMobileNO, and the screen asks the server for that account's protection question.
 * The reply in receiveData either ends the flow with a toast when no question is set, or opens
 * SettingsFindPsw2Activity with the question and the username.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordProtectAskEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.utils.ToolsUtils;
import com.belmeza.carsclient.weigth.ClearEditText;

public class SettingsFindPsw1Activity extends BaseActivity_ {
    Button bt_login;
    ClearEditText et_user;
    /**
     * Kept from the click so receiveData can forward the same username to the next step; it holds
     * the last value submitted, not the field's current text.
     */
    private String userName;

    @Override
    protected void initView() {
        et_user = findViewById(R.id.et_user);
        bt_login = findViewById(R.id.bt_login);

    }

    @Override
    protected void initData() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userName = et_user.getText().toString().trim();
                // Input that fails the mobile-number check only gets a toast; no dialog is shown
                // and no request goes out.
                if (ToolsUtils.isMobileNO(userName)) {
                    ProgressDialogHelper.showCanCancel(SettingsFindPsw1Activity.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            SocketRequest.getInstance().destroySocket();
                        }
                    });
                    Bundle params = new Bundle();
                    params.putString("userName", userName);
                    // command 11: ask for the account's protection question
                    SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_PROTECT_ASK, params);
                } else {
                    CustomToast.show(SettingsFindPsw1Activity.this,"请检查输入");
                }
            }
        });
    }

    @Override
    protected void receiveData(Object o) {
        // Dismissed for every event, so an error reply and a question reply both end the wait.
        ProgressDialogHelper.dismiss();
        if (o instanceof NetErr) {
            CustomToast.show(this, ((NetErr) o).getErr_msg());
        }
        if (o instanceof PasswordProtectAskEntity) {
            PasswordProtectAskEntity entity = (PasswordProtectAskEntity) o;
            String iusse = entity.getIssue();
            // Without a stored question this recovery path cannot continue, so the user stays
            // here. Otherwise both extras are set under the keys SettingsFindPsw2Activity reads,
            // "iusse" and "userName".
            if (TextUtils.isEmpty(iusse)) {
               CustomToast.show(SettingsFindPsw1Activity.this,"账号没有设置密码保护,不能通过该方案找回密码");
            } else {
                Intent intent = new Intent(this, SettingsFindPsw2Activity.class);
                intent.putExtra("iusse", iusse);
                intent.putExtra("userName", userName);
                startActivity(intent);
            }
        }
    }

    @Override
    protected String SetTitile() {
        return "找回密码";
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw1;
    }

    @Override
    protected void initListen() {

    }
}
