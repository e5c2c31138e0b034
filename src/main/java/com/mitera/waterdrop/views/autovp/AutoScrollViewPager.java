/*
 * A main-thread Handler reposts scrollTask every interval ms while auto scroll is on; each run
 * moves one page in the set direction and, when cycle is on, wraps at the ends. The task is
 * cancelled on detach and restarted on reattach if autoScroll is still set, and a touch pauses it
 * until the finger lifts. Setter changes apply from the next run.
 */
package com.mitera.waterdrop.views.autovp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that turns its pages by itself every interval. */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Any other direction value scrolls left.
     */
    public static final int RIGHT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 1500;
    private int direction = RIGHT;
    private boolean cycle = true;
    private boolean borderAnimation = true;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll;
    /**
     * Marks that a touch, not the caller, paused scrolling, so lifting the finger resumes only
     * what the touch stopped.
     */
    private boolean stoppedByTouch;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reschedules itself, so one start keeps it running until its callbacks are removed.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        // Removing first keeps a repeated start from queuing a second loop that would turn pages
        // twice as often.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            // Resumes after a full interval rather than at once.
            startAutoScroll((int) interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending task for the detached view while autoScroll stays set, so reattaching
        // resumes.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or a single page nothing moves, though the task keeps reposting.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + (direction == RIGHT ? 1 : -1);
        // Example: 3 pages, direction RIGHT, on page 2: next is 3, equal to count, so with cycle
        // it goes to page 0, animated only if borderAnimation; without cycle it stays put.
        if (next < 0) {
            if (cycle) {
                setCurrentItem(count - 1, borderAnimation);
            }
        } else if (next == count) {
            if (cycle) {
                setCurrentItem(0, borderAnimation);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            // Only a touch that begins while auto scroll is on pauses it.
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll((int) interval);
            }
        }
        // The event is always passed on, so manual swiping still works.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies when the task next reposts; a delay already queued is unchanged.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setBorderAnimation(boolean borderAnimation) {
        this.borderAnimation = borderAnimation;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }
}
