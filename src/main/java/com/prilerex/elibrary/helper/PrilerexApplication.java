package com.prilerex.elibrary.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilerex.elibrary.utils.ThemeHelper;
import com.prilerex.elibrary.utils.Utilities;

/**
 * Holds the application context and the one preference store the app uses; applies the stored
 * theme and language at start.
 */
public class PrilerexApplication extends Application {
    private static PrilerexApplication app;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        ThemeHelper.applyTheme(Utilities.getNightModeStatus() ? ThemeHelper.DARK_MODE : ThemeHelper.LIGHT_MODE);
    }

    public static Context getAppContext() {
        return app;
    }

    public static SharedPreferences getSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
