package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * Restricts a ViewPager so that, after canSwipe(false), drags toward the next page are ignored
 * while drags back still work. Both touch paths record the X of ACTION_DOWN and compare later
 * events with it. A refused drag of at least 25 pixels notifies the registered
 * OnNextPageRequestedListener, no more than once per second.
 */
public class IntroViewPager extends ViewPager {

    private static final String TAG = "IntroViewPager";

    private boolean mCanSwipe = true;
    private float currentTouchDownX;
    private long lastRequestedNextPageBlocked = 0;

    public interface OnNextPageRequestedListener {
        void onRequestedNextPageBlocked();
    }

    private OnNextPageRequestedListener nextPageRequestedListener;

    public IntroViewPager(Context context) {
        super(context);
    }

    public IntroViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNextPageRequestedListener(OnNextPageRequestedListener nextPageRequestedListener){
        this.nextPageRequestedListener = nextPageRequestedListener;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The down position is always stored and passed on, since every later event is judged
            // against it.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                currentTouchDownX = ev.getX();
                return super.onInterceptTouchEvent(ev);
            }

            // Leftward finger travel means the next page; it is refused unless swiping is enabled.
            if (mCanSwipe || isSwipeToRight(ev)) {
                return super.onInterceptTouchEvent(ev);
            } else {
                checkRequestedNextPageBlocked(ev);
                return false;
            }
        }catch (IllegalArgumentException e){
            Logger.w(TAG, "onInterceptTouchEvent: Something went wrong");
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // When swiping is disabled, only swiping to the previous page is allowed
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                currentTouchDownX = ev.getX();
                return super.onTouchEvent(ev);
            }

            if (mCanSwipe || isSwipeToRight(ev)) {
                return super.onTouchEvent(ev);
            } else {
                checkRequestedNextPageBlocked(ev);
                return false;
            }
        }catch (IllegalArgumentException e){
            Logger.w(TAG, "onTouchEvent: Something went wrong");
            return false;
        }
    }

    private boolean isSwipeToRight(MotionEvent ev){
        // A zero difference counts as rightward, so a still finger is never blocked. For example,
        // down at 300 and now at 280 gives -20, a forward drag.
        return (ev.getX() - currentTouchDownX) >= 0;
    }

    private void checkRequestedNextPageBlocked(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Only move events qualify. For example, down at 300 and now at 270 gives 30, enough
            // to notify if at least 1000 ms have passed since the last notice.
            if (Math.abs(ev.getX() - currentTouchDownX) >= 25) {
                if ((System.currentTimeMillis() - lastRequestedNextPageBlocked) >= 1000) {
                    lastRequestedNextPageBlocked = System.currentTimeMillis();
                    if (nextPageRequestedListener != null) {
                        nextPageRequestedListener.onRequestedNextPageBlocked();
                    }
                }
            }
        }
    }

    /**
     * Takes effect from the next touch event.
     */
    public void canSwipe(boolean canSwipe) {
        this.mCanSwipe = canSwipe;
    }
}
