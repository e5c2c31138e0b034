/*
 * Checks the first-start guide: a three-page pager whose indicator follows each swipe, and two
 * ways out of it to the phone sign-up screen, after which launching again skips the guide. Swipes
 * are faked as streams of touch events. The lit dot is found by drawing the indicator onto a
 * canvas and reading Robolectric's text record of the draw calls.
 */
package com.mitera.waterdrop.module.my.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void swipingThroughThreePagesMovesTheDotAndAFlingPastTheLastOpensSignUp() throws Exception {
        Activity guide = AppRunner.launch();
        assertEquals(UserGuideAct.class, guide.getClass());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_user_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Before each fling, the lit dot must equal the page and nothing may have started; the
        // third fling goes past the last page.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, litDot(guide));
            assertNull(AppRunner.nextStarted(guide));
            fling(pager);
        }
        assertEquals(RegSetMobileAct.class, AppRunner.follow(guide).getClass());
        // Launching a second time must open sign-up directly, so the guide is not shown again.
        assertEquals(RegSetMobileAct.class, AppRunner.launch().getClass());
    }

    @Test
    public void thePhoneButtonOpensSignUpAndTheGuideIsNotShownAgain() throws Exception {
        Activity guide = AppRunner.launch();
        guide.findViewById(R.id.iv_phone_login).performClick();
        assertEquals(RegSetMobileAct.class, AppRunner.follow(guide).getClass());
        assertEquals(RegSetMobileAct.class, AppRunner.launch().getClass());
    }

    /** A finger swiping from right to left across the view. */
    private static void fling(View v) throws Exception {
        // The drag runs from 90% to 15% of the width in five equal steps over 60 ms: on a 1000 px
        // view, from 900 to 150 px. The one-second idle afterwards lets the pager settle on its
        // new page.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, x = v.getWidth() * 0.9f, step = v.getWidth() * 0.15f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 5 * step, y, 0));
        AppRunner.idle(1000);
    }

    /** Which of the indicator's three dots is drawn with the "current page" image, from what the view draws. */
    private static int litDot(Activity guide) {
        View pcv = guide.findViewById(R.id.pcv);
        Canvas canvas = new Canvas(Bitmap.createBitmap(pcv.getWidth(), pcv.getHeight(), Bitmap.Config.ARGB_8888));
        pcv.draw(canvas);
        // dot starts at -1, so it ends as the index of the last dot drawn, and three dots leave it
        // at 2, as asserted below. lit takes the dot index at the line drawing the focus image,
        // and it may be set only once.
        int dot = -1, lit = -1;
        for (String drawn : ShadowCanvas.visualize(canvas).split("\n")) {
            if (drawn.contains("drawable/my_guide_dot_")) {
                dot++;
            }
            if (drawn.endsWith("drawable/my_guide_dot_focus")) {
                assertEquals(-1, lit);
                lit = dot;
            }
        }
        assertEquals(2, dot);
        return lit;
    }
}
