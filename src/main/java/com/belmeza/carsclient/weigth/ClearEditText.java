/*
 * An AppCompatEditText that can shake sideways to flag bad input: startShakeAnimation plays a
 * short horizontal translate on the view itself.
 */
package com.belmeza.carsclient.weigth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框, 输入有误时可左右晃动提示
 */
public class ClearEditText extends AppCompatEditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShakeAnimation() {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator(5) swings the 10 px offset back and forth five times within the 500
        // ms.
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(500);
        startAnimation(shake);
    }
}
