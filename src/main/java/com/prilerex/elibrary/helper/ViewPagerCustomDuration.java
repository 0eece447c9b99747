/*
 * ViewPager that stretches or shortens its page-change animation. The constructor puts a Scroller
 * subclass into ViewPager's private field by reflection. setScrollDurationFactor then changes the
 * factor that this subclass applies to each scroll's duration.
 */
package com.prilerex.elibrary.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager whose page scroll lasts its usual duration times a factor; the scroller is swapped
 * into ViewPager's private mScroller.
 */
public class ViewPagerCustomDuration extends ViewPager {
    private final ScrollerCustomDuration scroller;

    public ViewPagerCustomDuration(Context context) {
        this(context, null);
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scroller uses a DecelerateInterpolator, so each page scroll slows towards its end.
        scroller = new ScrollerCustomDuration(context);
        try {
            // Reflection reaches the private field by name. If the field is not found or not
            // writable, the trace is printed and the pager keeps its own scroller, so the factor
            // has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The factor takes effect from the next scroll; 2 doubles each duration and 0.5 halves it.
     */
    public void setScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    private static class ScrollerCustomDuration extends Scroller {
        /**
         * A factor of 1 keeps ViewPager's own durations until another factor is set.
         */
        private double factor = 1;

        ScrollerCustomDuration(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The product is truncated to an int: 250 ms with factor 1.5 gives 375, and factor 0
            // gives 0.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
