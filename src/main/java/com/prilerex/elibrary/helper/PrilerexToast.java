/*
 * Shows short or long toasts using the context from PrilerexApplication.getAppContext(), so
 * callers need no activity. Each method returns the toast it has already shown, so the caller can
 * cancel it.
 */
package com.prilerex.elibrary.helper;

import android.widget.Toast;

public class PrilerexToast {
    public static Toast showToastWithMessage(String message) {
        Toast toast = Toast.makeText(PrilerexApplication.getAppContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    public static Toast showLongToastWithMessage(String message) {
        Toast toast = Toast.makeText(PrilerexApplication.getAppContext(), message, Toast.LENGTH_LONG);
        toast.show();
        return toast;
    }
}
