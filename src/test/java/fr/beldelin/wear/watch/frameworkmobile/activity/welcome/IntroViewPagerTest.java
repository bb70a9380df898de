package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroViewPagerTest {

    private IntroViewPager mPager;
    private int mBlocked;

    @Before
    public void setUp() {
        mPager = new IntroViewPager(RuntimeEnvironment.getApplication());
        mPager.setOnNextPageRequestedListener(() -> mBlocked++);
        mPager.canSwipe(false);
    }

    private boolean touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return mPager.onTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
    }

    @Test
    public void lockedPagerRefusesForwardSwipeAndReportsItOncePerSecond() {
        touch(MotionEvent.ACTION_DOWN, 200);
        assertFalse(touch(MotionEvent.ACTION_MOVE, 190));
        assertEquals("a move under 25 px is jitter", 0, mBlocked);

        assertFalse(touch(MotionEvent.ACTION_MOVE, 100));
        assertFalse(touch(MotionEvent.ACTION_MOVE, 50));
        assertEquals(1, mBlocked);

        touch(MotionEvent.ACTION_MOVE, 300);
        assertEquals("a swipe back is not blocked", 1, mBlocked);

        long now = SystemClock.uptimeMillis();
        assertFalse(mPager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 100, 0)));
    }
}
