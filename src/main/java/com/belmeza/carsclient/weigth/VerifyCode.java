/*
 * A clickable, bordered box that shows a code or, until one is given, the hint 获取验证码. refresh
 * swaps the text and requests a new layout before redrawing, because the measured size depends on
 * the text. onMeasure and onDraw both read the shared textPaint, so the measured box and the drawn
 * text agree.
 */
package com.belmeza.carsclient.weigth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 显示注册验证码, 点击获取
 */
public class VerifyCode extends View {
    private static final String HINT = "获取验证码";
    private String text = HINT;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerifyCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A stroke one density unit wide keeps the border about one dp on any screen.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.parseColor("#CCCCCC"));
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#F2F2F2"));
        }
        setClickable(true);
        setContentDescription(text);
    }

    public void refresh(String code) {
        // A null or empty code falls back to the hint, so the box is never blank.
        text = TextUtils.isEmpty(code) ? HINT : code;
        setContentDescription(text);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        // The width fits the wider of hint and code plus 8 dp on each side, so the box never gets
        // narrower than the hint.
        int w = (int) Math.max(textPaint.measureText(HINT), textPaint.measureText(text)) + pad * 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int h = (int) (fm.descent - fm.ascent) + pad * 2;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole line inside the view.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting the middle of ascent and descent from the vertical
        // centre puts the glyphs' middle on the centre line.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
    }
}
