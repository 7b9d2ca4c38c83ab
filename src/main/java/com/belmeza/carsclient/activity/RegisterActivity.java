/*
 * Runs phone-number registration. Typing a valid mobile number, or tapping the VerifyCode view
 * with 11 characters entered, sends a code request. The RegisterResponseEntity reply is stored,
 * redraws VerifyCode with its code, and shows its description as a hint or an error. The register
 * tap checks the agreement, phone, password length, matching confirmation and code before sending
 * the register command. A successful RegisterEntity reply returns name and password with result
 * code 2 and closes the screen.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belmeza.carsclient.App;
import com.belmeza.carsclient.Constant;
import com.belmeza.carsclient.R;
import com.belmeza.carsclient.base.BaseActivity_;
import com.belmeza.carsclient.dialog.CustomToast;
import com.belmeza.carsclient.dialog.ProgressDialogHelper;
import com.belmeza.carsclient.entity.NetErr;
import com.belmeza.carsclient.entity.RegisterEntity;
import com.belmeza.carsclient.entity.RegisterResponseEntity;
import com.belmeza.carsclient.network.SocketRequest;
import com.belmeza.carsclient.utils.ToolsUtils;
import com.belmeza.carsclient.weigth.ClearEditText;
import com.belmeza.carsclient.weigth.PasswordEditText;
import com.belmeza.carsclient.weigth.VerifyCode;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Description: 注册页面
 */
public class RegisterActivity extends BaseActivity_ {
    private ClearEditText etuser;
    private PasswordEditText etpsw;
    private PasswordEditText etpsw2;
    private ClearEditText etcode;
    private TextInputLayout tiluser;
    private TextInputLayout tilpsw;
    private TextInputLayout tilpsw2;
    private TextInputLayout tilcode;
    private Button btlogin;
    private String userName;
    private String userpsw;
    /**
     * Holds the last code reply. It is null until one arrives, and each later reply replaces it,
     * so the register tap compares against the newest code.
     */
    private RegisterResponseEntity responseEntity;
    private VerifyCode verifyCode;

    private TextView tvAgree;
    private CheckBox checkBox;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        // The App socket service is destroyed as the screen is built.
        App.getSocketService().destroySocket();
        btlogin = findViewById(R.id.bt_login);
        verifyCode = findViewById(R.id.verifyCode);
        tilcode = findViewById(R.id.til_code);
        etcode = findViewById(R.id.et_code);

        tilpsw2 = findViewById(R.id.til_psw2);
        etpsw2 = findViewById(R.id.et_psw2);

        tilpsw = findViewById(R.id.til_psw);
        etpsw = findViewById(R.id.et_psw);
        tiluser = findViewById(R.id.til_user);
        etuser = findViewById(R.id.et_user);

        tvAgree = findViewById(R.id.agree);
        checkBox = findViewById(R.id.checkbox);

        // This is the same span setup as on the login screen. The privacy key must appear inside
        // the agreement text, and the colour, the 18-dip size and the tap handler all cover its
        // range.
        String agreement = getResources().getString(R.string.agreement);
        SpannableString spannableString = new SpannableString(agreement);
        String privacyTipsKey = getResources().getString(R.string.privacy_tips_key);
        int startIndex = agreement.indexOf(privacyTipsKey);
        int keyLength = privacyTipsKey.length();
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_bule_1c73de)), startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        //隐私政策设置单击事件
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex + keyLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvAgree.setHighlightColor(Color.TRANSPARENT);
        tvAgree.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgree.setText(spannableString);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListen() {


        etuser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-checks the trimmed number. A valid number sends a code request at
                // once, so every change that leaves the number valid sends another request. An
                // invalid number is flagged only at exactly 11 characters, so shorter partial
                // input shows no error.
                String phoneNum = editable.toString().trim();
                // Resetting the hint undoes a description that receiveData may have placed there.
                tiluser.setHint("输入手机号");
                tiluser.setErrorEnabled(false);
                if (ToolsUtils.isMobileNO(phoneNum)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PhoneNumble", phoneNum);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER_REQUST, bundle);
                } else {
                    if (phoneNum.length() == 11) {
                        tiluser.setError("手机号格式不正确");
                        etuser.startShakeAnimation();
                    }
                }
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
                // Restores the hint and clears any error set by the register tap.
                tilpsw.setHint("输入密码(6至12位字符)");
                tilpsw.setErrorEnabled(false);
            }
        });

        etpsw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilpsw2.setHint("重复密码");
                tilpsw2.setErrorEnabled(false);
            }
        });

        etcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The hint warns that the code check is case-sensitive, which matches the exact
                // equals comparison on the register tap.
                tilcode.setHint("验证码(区分大小写)");
                tilcode.setErrorEnabled(false);
            }
        });

        btlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: agreement, phone, empty password, length 6 to 12, empty
                // confirmation, match, then code. The first failure shows its error and returns;
                // for example, "abc12" has 5 characters and stops at the length check.
                userName = etuser.getText().toString().trim();
                userpsw = etpsw.getText().toString().trim();
                String pws2 = etpsw2.getText().toString().trim();
                String code = etcode.getText().toString().trim();

                if (!checkBox.isChecked()) {
                    CustomToast.show(RegisterActivity.this, "请先同意《用户协议和隐私条款》");
                    return;
                }

                if (!ToolsUtils.isMobileNO(userName)) {
                    tiluser.setError("请输入正确手机号");
                    etuser.startShakeAnimation();
                    return;
                }

                if (TextUtils.isEmpty(userpsw)) {
                    tilpsw.setError("密码不能为空");
                    etpsw.startShakeAnimation();
                    return;
                }

                if (userpsw.length() < 6 || userpsw.length() > 12) {
                    tilpsw.setError("密码须为6至12位字符");
                    etpsw.startShakeAnimation();
                    return;
                }

                if (TextUtils.isEmpty(pws2)) {
                    tilpsw2.setError("确认密码不能为空");
                    etpsw2.startShakeAnimation();
                    return;
                }

                if (!userpsw.equals(pws2)) {
                    tilpsw2.setError("密码与确认密码不一致");
                    etpsw2.startShakeAnimation();
                    return;
                }

                // Execution reaches the error below if the code is empty, no code reply has
                // arrived yet, or the code differs from the stored one. All three cases show the
                // same message.
                if (!TextUtils.isEmpty(code)) {
                    if (responseEntity != null && code.equals(responseEntity.getCode())) {
                        ProgressDialogHelper.showCanCancel(RegisterActivity.this, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling destroys the App socket service.
                                App.getSocketService().destroySocket();
                            }
                        });
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name", userName);
                        // The password is sent as typed; unlike login, it is not MD5-encoded here.
                        bundle.putString("user_psw", userpsw);
                        bundle.putString("user_code", code);
                        SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER, bundle);
                        return;
                    }
                }
                tilcode.setError("验证码输入错误");
                etcode.startShakeAnimation();
            }
        });

        verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the text watcher, this uses the untrimmed text and checks only that its
                // length is 11, not the number format.
                String phoneNum = etuser.getText().toString();
                if (phoneNum.length() == 11) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PhoneNumble", phoneNum);
                    SocketRequest.getInstance().sendMsg(Constant.CMD_REGISTER_REQUST, bundle);
                } else {
                    CustomToast.show(RegisterActivity.this, "请先输入正确手机号");
                }
            }
        });

    }

    @Override
    protected String SetTitile() {
        return "注册";
    }

    @Override
    protected void receiveData(Object object) {
        // Every incoming object first closes the progress dialog.
        ProgressDialogHelper.dismiss();
        if (object instanceof RegisterResponseEntity) {
            responseEntity = (RegisterResponseEntity) object;
            // VerifyCode is redrawn with the code from every reply, whatever its cmd value.
            verifyCode.refresh(responseEntity.getCode());
            // A cmd of 0 puts the description in the hint; any other value shows it as an error
            // and shakes the field.
            if (responseEntity.getCmd() == 0) {
                tiluser.setHint(responseEntity.getDescribe());
            } else {
                tiluser.setError(responseEntity.getDescribe());
                etuser.startShakeAnimation();
            }
        }
        if (object instanceof RegisterEntity) {
            RegisterEntity registerEntity = (RegisterEntity) object;
            // On cmd 0, result code 2 carries userName and userPsw, which LoginActivity expects
            // for request 1. These are the fields captured at the register tap, so they match what
            // was sent.
            if (registerEntity.getCmd() == 0) {
                Intent intent = new Intent();
                intent.putExtra("userName", userName);
                intent.putExtra("userPsw", userpsw);
                setResult(2, intent);
                finish();
            } else {
                CustomToast.show(this, registerEntity.getDescribe());
            }
        }
        // A network error is shown through the application context, independently of the other
        // replies.
        if (object instanceof NetErr) {
            Log.i("test", "没有网络");
            NetErr netErr = (NetErr) object;
            CustomToast.show(App.mContext, netErr.getErr_msg());
        }
    }
}
