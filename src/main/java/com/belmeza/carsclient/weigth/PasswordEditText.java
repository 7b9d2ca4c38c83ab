package com.belmeza.carsclient.weigth;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 密码输入框 (layouts give it inputType textPassword), 输入有误时可左右晃动提示
 */
public class PasswordEditText extends ClearEditText {

    /**
     * Adds nothing of its own. The shake comes from ClearEditText.
     */
    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
