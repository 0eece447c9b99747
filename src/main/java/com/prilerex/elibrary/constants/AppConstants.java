/*
 * Key strings for intent extras and stored flags used across the app; SELECTED_LANGUAGE holds the
 * same text as SharedPrefConstants.SELECTED_LANGUAGE, so either constant reaches the same entry.
 */
package com.prilerex.elibrary.constants;

public class AppConstants {

    // Request codes
    public static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 1;

    /**
     * Language, notification, PDF, night-mode and session-expiry flags are exchanged under these
     * keys.
     */
    public static final String SELECTED_LANGUAGE = "selectedLanguage";
    public static final String NOTIFICATION_MESSAGE = "notification_message";
    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String PDF_KEY = "pdf_key";
    public static final String IS_NIGHT_MODE = "night_mode_elibrary";
    public static final String IS_SESSION_EXPIRED = "is_session_expired";
}
