/*
 * Account settings screen with two cards: the first opens the password-change screen, and the
 * second asks the server for the logged-in account's protection question. The username for that
 * request comes from the SP_USERNAME preference. The reply arrives later in receiveData, which
 * picks the next screen: SettingsFindPsw4Activity when no question is set, otherwise
 * SettingsFindPsw3Activity with the question passed along.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.PasswordProtectAskEntity;
import com.belmeza.carsclient.network.SocketRequest;

public class SettingsActivity extends BaseActivity_ {
    CardView cardView1;
    CardView cardView2;

    @Override
    protected void initView() {
        cardView1 = findViewById(R.id.cardView1);
        cardView2 = findViewById(R.id.cardView2);
    }

    @Override
    protected void initData() {
        cardView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this,SettingsEditePswActivity.class);
                startActivity(intent);
            }
        });

        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until receiveData dismisses it on the next event; cancelling
                // it by hand calls destroySocket on the app's socket service.
                ProgressDialogHelper.showCanCancel(SettingsActivity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        App.getSocketService().destroySocket();
                    }
                });
                Bundle params =new Bundle();
                params.putString("userName", SharedPrefUtils.getString("SP_USERNAME"));
                // command 11: ask for the account's protection question
                SocketRequest.getInstance().sendMsg(Constant.CMD_PASSWORD_PROTECT_ASK, params);
            }
        });

    }

    @Override
    protected void receiveData(Object event) {
        // Any event, error or reply, closes the progress dialog first; the two type checks below
        // are independent, so an event that matches neither only closes the dialog.
        ProgressDialogHelper.dismiss();
        if (event instanceof NetErr) {
            CustomToast.show(this, ((NetErr) event).getErr_msg());
        }
        if (event instanceof PasswordProtectAskEntity) {
            PasswordProtectAskEntity entity = (PasswordProtectAskEntity) event;
            String iusse = entity.getIssue();
            // TextUtils.isEmpty treats both null and "" as empty, so an account with no stored
            // question goes to the screen that creates one. An existing question is handed on
            // under the "iusse" extra, the key SettingsFindPsw3Activity reads.
            if (TextUtils.isEmpty(iusse)){
                Intent intent2 = new Intent(SettingsActivity.this, SettingsFindPsw4Activity.class);
                startActivity(intent2);
            } else {
                Intent intent = new Intent(SettingsActivity.this, SettingsFindPsw3Activity.class);
                intent.putExtra("iusse",iusse);
                startActivity(intent);
            }
        }
    }

    @Override
    protected String SetTitile() {
        return "账号设置";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initListen() {

    }


}
