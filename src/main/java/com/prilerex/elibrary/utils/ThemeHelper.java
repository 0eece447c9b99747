/*
 * Maps a theme name string onto AppCompat's process-wide default night mode, which AppCompat then
 * applies to its activities.
 */
package com.prilerex.elibrary.utils;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {
    public static final String LIGHT_MODE = "light";
    public static final String DARK_MODE = "dark";
    public static final String DEFAULT_MODE = "default";

    public static void applyTheme(String theme) {
        // Only LIGHT_MODE selects day mode; DARK_MODE, DEFAULT_MODE, null and any other string all
        // take the night branch, and calling equals on the constant keeps null from throwing.
        if (LIGHT_MODE.equals(theme)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }

}
