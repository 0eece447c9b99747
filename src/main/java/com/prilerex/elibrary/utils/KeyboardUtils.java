package com.prilerex.elibrary.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Pads the bottom of rootView by the keyboard's height while it is open, so a bottom sheet stays
 * above it.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Activity activity;
    private final View rootView;

    public KeyboardUtils(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View decorView = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int keyboardHeight = decorView.getHeight() - visible.bottom;
        // Below a sixth of the screen the gap is the navigation bar, not a keyboard.
        rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(),
                keyboardHeight > decorView.getHeight() / 6 ? keyboardHeight : 0);
    }
}
