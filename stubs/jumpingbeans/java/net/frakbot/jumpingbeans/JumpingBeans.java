// Stand-in for JumpingBeans: makes characters of a TextView jump (one after another with wave) until stopJumping().
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class JumpingBeans
{
    private final TextView textView;
    private final JumpSpan[] spans;
    private final ValueAnimator animator;

    private JumpingBeans(TextView textView, int start, int end, boolean wave, int loopDuration)
    {
        this.textView = textView;
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        end = Math.min(end, sb.length());
        spans = new JumpSpan[Math.max(0, end - start)];
        for (int i = 0; i < spans.length; i++)
        {
            spans[i] = new JumpSpan();
            sb.setSpan(spans[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);
        final float height = textView.getTextSize() / 4f;
        final int n = spans.length;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(loopDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            for (int i = 0; i < n; i++)
            {
                // Each character jumps during half a loop; with wave the starts are spread over the other half.
                float local = t - (wave ? 0.5f * i / n : 0f);
                if (local < 0)
                    local += 1f;
                spans[i].shift = local < 0.5f ? -(int) (height * Math.sin(Math.PI * local * 2)) : 0;
            }
            textView.invalidate();
        });
        animator.start();
    }

    public static Builder with(TextView textView)
    {
        return new Builder(textView);
    }

    public void stopJumping()
    {
        animator.cancel();
        SpannableStringBuilder sb = new SpannableStringBuilder(textView.getText());
        for (JumpSpan span : spans)
            sb.removeSpan(span);
        textView.setText(sb);
    }

    public static class Builder
    {
        private final TextView textView;
        private int start, end;
        private boolean wave;
        private int loopDuration = 1300;

        Builder(TextView textView)
        {
            this.textView = textView;
        }

        /**
         * The range is stored unchecked, and the constructor clamps end to the text length and
         * makes no spans when end is not past start, whereas JumpingBeans throws
         * IllegalArgumentException for an empty, reversed or too long range.
         */
        public Builder makeTextJump(int start, int end)
        {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setIsWave(boolean wave)
        {
            this.wave = wave;
            return this;
        }

        public Builder setLoopDuration(int loopDuration)
        {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build()
        {
            return new JumpingBeans(textView, start, end, wave, loopDuration);
        }
    }

    private static class JumpSpan extends MetricAffectingSpan
    {
        int shift;

        @Override
        public void updateDrawState(TextPaint tp)
        {
            tp.baselineShift += shift;
        }

        @Override
        public void updateMeasureState(TextPaint tp)
        {
            tp.baselineShift += shift;
        }
    }
}
