/*
 * Animates a TextView's text from 0 up to a set number. Callers set the number and duration, then
 * call start. start builds a fresh ValueAnimator that writes each intermediate integer as text and
 * calls the end listener when the animation finishes.
 */
package com.mitera.waterdrop.views.num;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that counts up from 0 to a number over a duration. */
public class RiseNumTextView extends TextView {

    public interface EndListener {
        void onEndFinish();
    }

    /**
     * Only start reads this value, so changing it during a run has no effect until the next start.
     */
    private int number;
    private long duration = 1000;
    private EndListener endListener;
    private ValueAnimator animator;

    public RiseNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void withNumber(int number) {
        this.number = number;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnEnd(EndListener endListener) {
        this.endListener = endListener;
    }

    public void start() {
        // Listeners are removed before cancel because cancel also triggers onAnimationEnd; without
        // this, the old run would call the end listener.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // A negative number counts down from 0.
        animator = ValueAnimator.ofInt(0, number);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endListener != null) {
                    endListener.onEndFinish();
                }
            }
        });
        animator.start();
    }
}
