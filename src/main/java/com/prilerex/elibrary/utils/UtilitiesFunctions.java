package com.prilerex.elibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.prilerex.elibrary.helper.PrilerexApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens. Server dates come as "yyyy-MM-dd HH:mm:ss".
 */
public class UtilitiesFunctions {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static int screenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * Height of the details header: two thirds of the screen width.
     */
    public static int containerHeightHeader(Activity activity) {
        return (int) (screenWidth(activity) / 1.5);
    }

    /**
     * A book cover in a row: 3.5 covers across the screen, each 1.5 times as high as wide.
     */
    public static int containerBookWidthHeader(Activity activity) {
        return (int) (screenWidth(activity) / 3.5);
    }

    public static int containerBookHeightHeader(Activity activity) {
        return (int) (containerBookWidthHeader(activity) * 1.5);
    }

    /**
     * Whether the named file is in the public Downloads directory, where downloads are saved.
     */
    public static boolean fileExist(Context context, String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).exists();
    }

    public static void setTypeFaceBold(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static void setTypeFaceNormal(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    /**
     * Parses the leading part of a server date that the pattern covers; null when it does not fit.
     */
    private static Date parseServerDate(String serverDate, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(serverDate, new ParsePosition(0));
    }

    /**
     * Time since the server date, e.g. "5 minutes ago"; the date itself when it cannot be read.
     */
    public static String durationEnglish(String serverDate) {
        Date date = parseServerDate(serverDate, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return serverDate;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " minutes ago";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + " hours ago";
        }
        return minutes / (24 * 60) + " days ago";
    }

    private static String formatServerDate(String serverDate, String pattern) {
        Date date = parseServerDate(serverDate, "yyyy-MM-dd");
        return date == null ? serverDate : new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /**
     * "2021-03-05 10:00:00" gives "05 March 2021".
     */
    public static String formatToClientDateFull(String serverDate) {
        return formatServerDate(serverDate, "dd MMMM yyyy");
    }

    /**
     * "2021-03-05 10:00:00" gives "05 Mar"; callers split it on the space.
     */
    public static String formatToClientDate(String serverDate) {
        return formatServerDate(serverDate, "dd MMM");
    }

    /**
     * 125 gives "02:05".
     */
    public static String convertSeconds(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void showDialogResult(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /**
     * The display name the content resolver gives, else the uri's last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * Writes the bitmap as a JPEG under the given name in the app's cache directory.
     */
    public static File persistImage(Bitmap bitmap, String name) throws IOException {
        File imageFile = new File(PrilerexApplication.getAppContext().getCacheDir(), name);
        try (OutputStream outputStream = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        return imageFile;
    }

    /**
     * Tells of a new version; Update opens the app's store page.
     */
    public static void showAppUpdateDialog(final Activity activity, View view) {
        new AlertDialog.Builder(activity)
                .setMessage("A new version of the app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }
}
