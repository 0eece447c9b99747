/*
 * Resolves a color attribute against the context's current theme and returns it as a packed ARGB
 * int.
 */
package com.prilerex.elibrary.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;

public class ColorUtils {

    public static int getThemeColor(@NonNull Context context, @AttrRes int attributeId) {
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[]{attributeId});

        try {
            // opaque magenta if the attribute is not set
            return typedArray.getColor(0, Color.MAGENTA);
        } finally {
            // Recycling in the finally block returns the TypedArray to its pool even when getColor
            // throws.
            typedArray.recycle();
        }
    }
}
