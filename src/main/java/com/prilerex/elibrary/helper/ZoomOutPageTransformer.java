/*
 * Page transformer for a ViewPager. The page at or left of centre stays as it is, while the page
 * coming from the right fades and shrinks in place behind it. Pages more than one page away are
 * hidden.
 */
package com.prilerex.elibrary.helper;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        if (position < -1) {
            page.setAlpha(0);
        } else if (position <= 0) {
            page.setAlpha(1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else if (position <= 1) {
            page.setAlpha(1 - position);
            // Cancels the pager's own horizontal offset, so the right-hand page stays under the
            // current page instead of sliding in.
            page.setTranslationX(pageWidth * -position);
            // Scale runs linearly from 1 at position 0 down to MIN_SCALE at position 1. For
            // example, position 0.5 gives 0.75 + 0.25 * 0.5 = 0.875, with alpha 0.5.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setAlpha(0);
        }
    }
}
