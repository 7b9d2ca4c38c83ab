/*
 * Drives the login screen. It reads a user name and password, checks that both are filled in and
 * that the agreement box is ticked, then sends a login command over the shared SocketRequest with
 * the password MD5-encoded. The reply arrives later in receiveData, which closes the progress
 * dialog and, on message code 0, stores the name and hashed password and opens MainActivity2.
 * autoLogin is static and replays the stored pair without needing this screen. onActivityResult
 * fills the fields from a registration that finished with result code 2.
 */
package com.belmeza.carsclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.base.utils.Md5Utils;
import com.belmeza.carsclient.base.utils.SharedPrefUtils;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.LoginResponEntity;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.weigth.ClearEditText;
import com.belmeza.carsclient.weigth.PasswordEditText;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity extends BaseActivity_ {

    private ClearEditText etuser;
    private PasswordEditText etpsw;
    private Button btlogin;
    /**
     * userName and userPsw are set on the login tap or by a returned registration; receiveData
     * reads them later to store the account, so they must still hold the values that were sent.
     */
    private String userName;
    private String userPsw;
    private TextInputLayout til_user;
    private TextInputLayout til_psw;
    private TextView tv_register;
    private TextView tv_forget_psw;

    private CheckBox checkBox;
    private TextView tvAgree;
    private LinearLayout llAgree;

    @Override
    protected int getLayoutResId() {
        // LoginSuccess is written false as soon as the layout is requested, and initView writes
        // the same value again.
        SharedPrefUtils.saveBoolean("LoginSuccess", false);
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        SharedPrefUtils.saveBoolean("LoginSuccess", false);

        etuser = findViewById(R.id.et_user);
        etpsw = findViewById(R.id.et_psw);
        btlogin = findViewById(R.id.bt_login);
        til_user = findViewById(R.id.til_user);
        til_psw = findViewById(R.id.til_psw);
        tv_register = findViewById(R.id.tv_register);
        tv_forget_psw = findViewById(R.id.tv_forget_psw);

        tvAgree = findViewById(R.id.agree_login);
        checkBox = findViewById(R.id.checkbox_login);
        llAgree = findViewById(R.id.ll_agree);
        // The privacy key must occur inside the agreement text. Its index and length give the
        // range [startIndex, startIndex + keyLength) that all three spans cover; for example, a
        // 4-character key found at index 10 styles characters 10 to 13.
        String agreement = getResources().getString(R.string.agreement);
        SpannableString spannableString = new SpannableString(agreement);
        String privacyTipsKey = getResources().getString(R.string.privacy_tips_key);
        int startIndex = agreement.indexOf(privacyTipsKey);
        int keyLength = privacyTipsKey.length();
        // With EXCLUSIVE_INCLUSIVE, text inserted right after the key would join the span, but
        // text inserted before it would not.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bule_1c73de)), startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The key is drawn at 18 dip because the second argument is true, independent of the
        // label's own text size.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //隐私政策设置单击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // This removes the default link underline, so only the colour and size mark the
                // key.
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent highlight
        // hides the flash on the tapped text.
        tvAgree.setHighlightColor(Color.TRANSPARENT);
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree.setText(spannableString);
    }

    @Override
    protected void initData() {

        try {
            // This prefills the name that a successful login stored. Any exception from the read
            // is only printed, so the screen still opens with an empty field.
            etuser.setText(SharedPrefUtils.getString("SP_USERNAME"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initListen() {
        tv_forget_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SettingsFindPsw1Activity.class);
                startActivity(intent);
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Request code 1 pairs with onActivityResult, which reacts only to request 1 with
                // result 2.
                startActivityForResult(intent, 1);
            }
        });
        etuser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing clears the error left by a failed check on the login tap; the password
                // watcher below does the same for its field.
                til_user.setErrorEnabled(false);
            }
        });

        etpsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                til_psw.setErrorEnabled(false);
            }
        });

        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both values are trimmed, so a password with leading or trailing spaces is sent
                // and stored without them.
                userName = etuser.getText().toString().trim();
                userPsw = etpsw.getText().toString().trim();

                // Checks run in the order name, password, agreement. The first failure shows its
                // message and returns before any dialog or network work.
                if (TextUtils.isEmpty(userName)) {
                    til_user.setError("用户名不能为空");
                    etuser.startShakeAnimation();
                    return;
                }

                if (TextUtils.isEmpty(userPsw)) {
                    etpsw.startShakeAnimation();
                    til_psw.setError("密码不能为空");
                    return;
                }
                if (!checkBox.isChecked()) {
                    CustomToast.show(LoginActivity.this, "请先同意《用户协议和隐私条款》");
                    return;
                }

                // Cancelling the dialog destroys the socket before dismissing the dialog.
                ProgressDialogHelper.showCanCancel(LoginActivity.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.i("xxx", "取消获取数据OnCancelListener");
                        SocketRequest.getInstance().destroySocket();
                        dialogInterface.dismiss();
                    }
                });

                // Any existing connection is destroyed just before the login command is sent.
                SocketRequest.getInstance().destroySocket();
                Login(userName, userPsw);
            }
        });
    }


    /**
     * Puts the name as given and the MD5 of the password into USERNAME and USERPSW, then sends
     * CMD_LOGIN_REQUST. It is static and reads no fields.
     */
    public static void Login(String name, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("USERNAME", name);
        bundle.putString("USERPSW", Md5Utils.MD5Encode(password, true));
        SocketRequest.getInstance().sendMsg(Constant.CMD_LOGIN_REQUST, bundle);
    }

    /**
     * Resends the stored account. SP_PWD already holds the MD5 value, so it goes into USERPSW
     * unchanged rather than being hashed twice. If either stored value is empty, nothing is sent
     * and the socket is left untouched.
     */
    public static void autoLogin() {
        Bundle bundle = new Bundle();
        String name = SharedPrefUtils.getString("SP_USERNAME");
        String psw = SharedPrefUtils.getString("SP_PWD");
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psw)) {
            Log.i("xxx", "自动登录请求");
            SocketRequest.getInstance().destroySocket();
            bundle.putString("USERNAME", name);
            bundle.putString("USERPSW", psw);
            SocketRequest.getInstance().sendMsg(Constant.CMD_LOGIN_REQUST, bundle);
        }
    }

    @Override
    protected String SetTitile() {
        return "登录";
    }

    @Override
    protected void receiveData(Object object) {
        // The progress dialog is dismissed for every incoming object, including types this screen
        // does not handle.
        ProgressDialogHelper.dismiss();
        if (object instanceof LoginResponEntity) {
            LoginResponEntity loginResponEntity = (LoginResponEntity) object;
            // Code 0 means success, and codes 1 and 2 show the server's message. Any other code
            // produces no visible reaction.
            if (loginResponEntity.getMsg_code() == 0) {
                // The name saved here is the one that initData prefills and autoLogin reads back.
                SharedPrefUtils.saveString("SP_USERNAME", userName);
                // Only md5(password), as sent, is kept; autoLogin sends it as it is.
                SharedPrefUtils.saveString("SP_PWD", Md5Utils.MD5Encode(userPsw, true));
                startActivity(new Intent(LoginActivity.this, MainActivity2.class));
                // finish takes the login screen off the back stack, so Back from the main screen
                // does not return here.
                finish();
            } else if (loginResponEntity.getMsg_code() == 1 || loginResponEntity.getMsg_code() == 2) {
                CustomToast.show(App.mContext, loginResponEntity.getMsg_info());
            }
        }
        // A network error is handled independently of the login reply, and its message is shown
        // through the application context.
        if (object instanceof NetErr) {
            Log.i("test", "没有网络");
            NetErr netErr = (NetErr) object;
            CustomToast.show(App.mContext, netErr.getErr_msg());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is what RegisterActivity sets on success. The returned plain password is
        // placed in the field, and the user still has to tap login to send it.
        if (requestCode == 1 && resultCode == 2) { //回发成功
            userName = data.getStringExtra("userName");
            userPsw = data.getStringExtra("userPsw");
            etuser.setText(userName);
            etpsw.setText(userPsw);
        }
    }

}
