/*
 * Creates a protection question for an account that has none; it is reached from SettingsActivity
 * when the server returned an empty question. The user types a question and its answer, both
 * trimmed and both required to be non-empty. The request uses the same command and keys as
 * SettingsFindPsw3Activity. The reply closes the screen when CMD is 0 and otherwise shows a
 * failure toast.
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
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordSetProtectAskEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.weigth.ClearEditText;

public class SettingsFindPsw4Activity extends BaseActivity_ {
    private Button bt_login;
    private ClearEditText et_user,et_user2;

    @Override
    protected void initView() {
        bt_login = findViewById(R.id.bt_login);
        et_user = findViewById(R.id.et_user);
        et_user2 = findViewById(R.id.et_user2);
    }

    @Override
    protected void initData() {
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               String iusse= et_user.getText().toString().trim();
               String ansok= et_user2.getText().toString().trim();

                // The question is checked before the answer, so when both are empty only the
                // question toast appears.
                if (TextUtils.isEmpty(iusse)) {
                    CustomToast.show(SettingsFindPsw4Activity.this,"问题不能为空");
                    return;
                }

                if (TextUtils.isEmpty(ansok)) {
                    CustomToast.show(SettingsFindPsw4Activity.this,"问题答案不能为空");
                    return;
                }



                // Cancelling the wait dialog calls destroySocket on SocketRequest; otherwise the
                // dialog stays until receiveData runs.
                ProgressDialogHelper.showCanCancel(SettingsFindPsw4Activity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        SocketRequest.getInstance().destroySocket();
                    }
                });
                Bundle params =new Bundle();
                // There is no current answer to collect here, so old_ask is sent empty while
                // new_issue and new_ask carry the typed values.
                params.putString("old_ask", "");
                params.putString("new_issue", iusse);
                params.putString("new_ask", ansok);
                // command 12: set protection question and answer
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_SET_PROTECT_ASK, params);


            }
        });
    }

    @Override
    protected void receiveData(Object o) {
        // Every event first closes the dialog, whatever its type; the NetErr and reply checks are
        // separate ifs.
        ProgressDialogHelper.dismiss();
        if (o instanceof NetErr) {
            CustomToast.show(this, ((NetErr) o).getErr_msg());
        }

        if (o instanceof PasswordSetProtectAskEntity){
            PasswordSetProtectAskEntity entity = (PasswordSetProtectAskEntity) o;
            // Success finishes this screen; a non-zero code keeps the typed question and answer
            // for a retry.
            if (entity.getCMD() == 0) {
                CustomToast.show(SettingsFindPsw4Activity.this,"保护密码设置成功");
                finish();
            } else {
                CustomToast.show(SettingsFindPsw4Activity.this,"保护密码设置失败");
            }
        }

    }

    @Override
    protected String SetTitile() {
        return "设置保护密码";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_findpsw4;
    }

    @Override
    protected void initListen() {

    }


}
