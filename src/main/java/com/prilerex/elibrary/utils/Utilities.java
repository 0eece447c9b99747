/*
 * Persists session flags, one-off UI flags and cached response objects under fixed preference
 * keys, so screens can read the last known state. Each object snapshot goes through a new default
 * Gson, and its getter returns null when the key was never written, while boolean getters fall
 * back to false. The login lifecycle spans several methods: saveLoginResponse() stores the model
 * and sets the flag isLogin() reads, saveUserTokenLogin() rewrites that stored model, and
 * saveLogoutResponse() or clearAndLogout() clear the flag. Book details, category lists and
 * reading positions use keys suffixed with a caller-supplied id or name, one entry per value.
 */
package com.prilerex.elibrary.utils;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.prilerex.elibrary.activity.SplashScreenActivity;
import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.FeedsModel;
import com.prilerex.elibrary.model.HomeModel;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ProfileNotificationModel;
import com.prilerex.elibrary.model.UserLibraryModel;

/**
 * Static accessors over the shared preferences from PrilerexApplication. Objects are stored as
 * JSON written by a default Gson. Writes use apply(), so they are visible in memory at once but
 * reach disk later.
 */
public class Utilities {

    /**
     * Sets the flag isSessionExpired() reads; clearAndLogout() resets it to false.
     */
    public static void saveSessionExpiredData(boolean isExpired){
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("is_session_expired",isExpired);
        editor.apply();
    }

    /**
     * Reads false until saveSessionExpiredData(true) has been called.
     */
    public static boolean isSessionExpired(){
      boolean isSessionExpired = PrilerexApplication.getSharedPreference()
              .getBoolean("is_session_expired",false);
      if (isSessionExpired){
          return true;
      }else {
        return false;
      }
    }

    /**
     * The session-expired flag and the flag isLogin() reads are cleared before the splash screen
     * starts, in a new task since it starts from the application context. The stored login stays
     * for screens still open until the next log-in replaces it.
     */
    public static void clearAndLogout() {
        // Resetting the expiry flag here stops the next launch from treating the fresh session as
        // already expired.
        saveSessionExpiredData(false);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("is_first_login", false);
        editor.apply();
        Intent in = new Intent(PrilerexApplication.getAppContext(), SplashScreenActivity.class);
        // CLEAR_TASK finishes the activities already in the target task, so the splash screen
        // becomes its root and Back cannot return to the screens left behind.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PrilerexApplication.getAppContext().startActivity(in);
    }

    /**
     * The JSON and the logged-in flag go into one editor, so a single apply() publishes both
     * together and isLogin() never sees the flag from this call without the matching JSON.
     */
    public static void saveLoginResponse(LoginModel loginModel) {
        String loginResponse = new GsonBuilder().create().toJson(loginModel);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("login_response", loginResponse);
        editor.putBoolean("is_first_login", true);
        editor.apply();
    }

    /**
     * With no stored login the string is null and Gson returns null, so callers must handle null,
     * for example after saveLogoutResponse() removes the key.
     */
    public static LoginModel getLoginResponse() {
        String logResponse = PrilerexApplication.getSharedPreference().getString("login_response", null);
        return new GsonBuilder().create().fromJson(logResponse, LoginModel.class);
    }

    /**
     * Clears the stored model and the login flag but leaves the session-expired flag alone and
     * starts no activity, unlike clearAndLogout().
     */
    public static void saveLogoutResponse() {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.remove("login_response");
        editor.putBoolean("is_first_login", false);
        editor.apply();
    }

    /**
     * True only between saveLoginResponse() and a later saveLogoutResponse() or clearAndLogout();
     * false when never written.
     */
    public static boolean isLogin() {
        boolean isLogStatus = PrilerexApplication.getSharedPreference().getBoolean("is_first_login", false);
        if (isLogStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores whether interests have been chosen; isInterestChoose() reads it back with a default
     * of false.
     */
    public static void saveInterestChoose(Boolean interestStatus) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("interest_choose", interestStatus);
        editor.apply();
    }

    public static boolean isInterestChoose() {
        boolean interestStatus = PrilerexApplication.getSharedPreference().getBoolean("interest_choose", false);
        if (interestStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag marking that the app was opened from a notification; it stays set until overwritten
     * with false.
     */
    public static void saveFromNotification(Boolean notificationStatus) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("from_notification", notificationStatus);
        editor.apply();
    }

    public static boolean isFromNotification() {
        boolean notificationStatus = PrilerexApplication.getSharedPreference().getBoolean("from_notification", false);
        if (notificationStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores whether notifications have been seen; isNotificationSeen() returns false until this
     * is called with true.
     */
    public static void saveNotificationSeen(Boolean seenStatus) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("notification_seen", seenStatus);
        editor.apply();
    }

    public static boolean isNotificationSeen() {
        boolean seenStatus = PrilerexApplication.getSharedPreference().getBoolean("notification_seen", false);
        if (seenStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag that a profile photo changed; it persists until the caller writes false.
     */
    public static void savePhotoChange(Boolean IsPhotoUpdate) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("photo_change", IsPhotoUpdate);
        editor.apply();
    }

    public static boolean isPhotoChange() {
        boolean IsPhotoUpdate = PrilerexApplication.getSharedPreference().getBoolean("photo_change", false);
        if (IsPhotoUpdate) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only one home snapshot is kept; each save overwrites the previous JSON.
     */
    public static void saveHomeData(HomeModel homeResponse) {
        String response = new GsonBuilder().create().toJson(homeResponse);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("home_response", response);
        editor.apply();
    }

    /**
     * Returns null before the first saveHomeData() call.
     */
    public static HomeModel getHomeData() {
        String homeResponse = PrilerexApplication.getSharedPreference().getString("home_response", null);
        return new GsonBuilder().create().fromJson(homeResponse, HomeModel.class);
    }

    /**
     * Single feeds snapshot, replaced on every save.
     */
    public static void saveFeedsData(FeedsModel newsFeedsResponse) {
        String response = new GsonBuilder().create().toJson(newsFeedsResponse);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("feeds_response", response);
        editor.apply();
    }

    public static FeedsModel getFeedsData() {
        String newsFeedsResponse = PrilerexApplication.getSharedPreference().getString("feeds_response", null);
        return new GsonBuilder().create().fromJson(newsFeedsResponse, FeedsModel.class);
    }

    /**
     * The id is appended straight to the key, so bookID "42" gives "book_detail_response42"; each
     * book keeps its own entry, and nothing in this class removes these keys.
     */
    public static void saveBookDetailData(BookModel response, String bookID) {
        String bookDetailResponse = new GsonBuilder().create().toJson(response);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("book_detail_response" + bookID, bookDetailResponse);
        editor.apply();
    }

    /**
     * The bookID must match the one used when saving, or the lookup finds no key and returns null.
     */
    public static BookModel getBookDetailData(String bookID) {
        String bookDetailResponse = PrilerexApplication.getSharedPreference().getString("book_detail_response" + bookID, null);
        return new GsonBuilder().create().fromJson(bookDetailResponse, BookModel.class);
    }

    /**
     * Requires a stored login: getLoginResponse() returns null otherwise and setUserDetails then
     * throws NullPointerException. The stored UserDetails is replaced by a new object with only
     * the token set, so other fields of the old details are not carried over, and re-saving sets
     * the login flag to true again.
     */
    public static void saveUserTokenLogin(String userToken) {
        LoginModel loginModel = getLoginResponse();
        LoginModel.UserDetails userDetails = new LoginModel.UserDetails();
        userDetails.setToken(userToken);
        loginModel.setUserDetails(userDetails);
        saveLoginResponse(loginModel);
    }

    /**
     * Single favourites snapshot; each call replaces the previous one.
     */
    public static void saveFavBookData(FavouriteBookModel favouriteBookModel) {
        String bookFavouriteResponse = new GsonBuilder().create().toJson(favouriteBookModel);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("favourite_book_response", bookFavouriteResponse);
        editor.apply();
    }

    public static FavouriteBookModel getFavBookData() {
        String favBookResponse = PrilerexApplication.getSharedPreference().getString("favourite_book_response", null);
        return new GsonBuilder().create().fromJson(favBookResponse, FavouriteBookModel.class);
    }

    /**
     * Keyed per category like the book details, for example categoryId "7" gives
     * "category_book_response7"; the list is stored with the same model type as favourites.
     */
    public static void saveCategoryBookData(FavouriteBookModel categoryBookModel, String categoryId) {
        String bookCategoryResponse = new GsonBuilder().create().toJson(categoryBookModel);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("category_book_response" + categoryId, bookCategoryResponse);
        editor.apply();
    }

    /**
     * Returns null for a category that has never been saved.
     */
    public static FavouriteBookModel getCategoryBookData(String categoryId) {
        String categoryBookResponse = PrilerexApplication.getSharedPreference().getString("category_book_response" + categoryId, null);
        return new GsonBuilder().create().fromJson(categoryBookResponse, FavouriteBookModel.class);
    }

    /**
     * Stores the favourite flag that isFavouriteChoose() reads, with a default of false.
     */
    public static void saveFavouriteChoose(Boolean FavouriteChoose) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("favourite_book", FavouriteChoose);
        editor.apply();
    }

    public static boolean isFavouriteChoose() {
        boolean FavouriteChoose = PrilerexApplication.getSharedPreference().getBoolean("favourite_book", false);
        if (FavouriteChoose) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * One library snapshot, overwritten on each save.
     */
    public static void saveUserLibraryData(UserLibraryModel userLibraryModel) {
        String userBookLibraryResponse = new GsonBuilder().create().toJson(userLibraryModel);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("user_library_response", userBookLibraryResponse);
        editor.apply();
    }

    /**
     * Returns null until saveUserLibraryData() has run.
     */
    public static UserLibraryModel getUserLibraryData() {
        String getUserBookLibraryResponse = PrilerexApplication.getSharedPreference().getString("user_library_response", null);
        return new GsonBuilder().create().fromJson(getUserBookLibraryResponse, UserLibraryModel.class);
    }

    /**
     * Single notifications snapshot, replaced on each save.
     */
    public static void saveNotificationData(ProfileNotificationModel profileNotificationModel) {
        String response = new GsonBuilder().create().toJson(profileNotificationModel);
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("notification_response", response);
        editor.apply();
    }

    /**
     * Returns null when no notification data has been stored.
     */
    public static ProfileNotificationModel getNotificationData() {
        String getResponse = PrilerexApplication.getSharedPreference().getString("notification_response", null);
        return new GsonBuilder().create().fromJson(getResponse, ProfileNotificationModel.class);
    }

    /**
     * Stored as plain text; a later call overwrites the previous token.
     */
    public static void saveFcmToken(String fcmToken) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("fcm_token", fcmToken);
        editor.apply();
    }

    /**
     * Unlike the object getters, this returns an empty string rather than null when no token was
     * saved.
     */
    public static String getFcmToken() {
        return PrilerexApplication.getSharedPreference().getString("fcm_token", "");
    }

    /**
     * Stores a boolean night preference under its own key, which ThemeHelper's string-based
     * applyTheme() does not read.
     */
    public static void setNightColorMode(boolean isNightMode) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putBoolean("night_mode_elibrary", isNightMode);
        editor.apply();
    }

    /**
     * Reads false when no preference has been stored.
     */
    public static boolean getNightModeStatus() {
        boolean isNightMode = PrilerexApplication.getSharedPreference().getBoolean("night_mode_elibrary", false);
        if (isNightMode) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The page is kept as a string under "pdf_key" plus the book name, so "guide.pdf" is stored as
     * "pdf_keyguide.pdf", and each name keeps its own position.
     */
    public static void saveReadingPageNo(String pageNo, String pdfBookName) {
        SharedPreferences.Editor editor = PrilerexApplication.getSharedPreference().edit();
        editor.putString("pdf_key" + pdfBookName, pageNo);
        editor.apply();
    }

    /**
     * Returns null when no page was saved for that name; callers parse the string themselves.
     */
    public static String getSavedPageNo(String pdfBookName) {

        return PrilerexApplication.getSharedPreference().getString("pdf_key" + pdfBookName, null);
    }
}
