/*
 * ViewPager's own scroller is replaced at construction by a ScaledScroller, the only instance this
 * pager makes. After that, setScrollDurationFactor only changes the factor that this scroller
 * reads on each startScroll, so a new factor applies from the next page change.
 */
package com.ixvarex;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page-change scroll takes setScrollDurationFactor times its usual time.
 */
public class CustomViewPager extends ViewPager {
    private final ScaledScroller mScroller;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new ScaledScroller(context);
        // ViewPager keeps its Scroller private, so it is replaced through reflection.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // If the field is absent or cannot be set, the exception is printed and the pager
            // keeps its original scroller, so setScrollDurationFactor then has no visible effect.
            scroller.set(this, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double factor) {
        mScroller.mFactor = factor;
    }

    private static class ScaledScroller extends Scroller {
        /**
         * Starts at 1 so scrolls keep their normal length until a factor is set.
         */
        double mFactor = 1;

        ScaledScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms scroll with factor 2.5 becomes (int) 1500.0 = 1500 ms; the cast
            // truncates, so 3 ms at factor 0.5 gives 1 ms.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
