package com.prilerex.elibrary.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.prilerex.elibrary.constants.SharedPrefConstants;

import java.util.Locale;

/**
 * Stores the chosen language ("en" or "ne") in the default preferences and gives contexts that
 * use it. A screen shows a new choice once it is created again.
 */
public class LocaleHelper {

    public static Context onAttach(Context context) {
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SharedPrefConstants.SELECTED_LANGUAGE, "en");
        return updateResources(context, lang);
    }

    public static void setLocale(Context context, String lang) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(SharedPrefConstants.SELECTED_LANGUAGE, lang).apply();
        updateResources(context, lang);
    }

    private static Context updateResources(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
