/*
 * Robolectric tests drive the profile screen, its three tabs, the book upload flow and the theme
 * and language menu items against an HTTP server whose base URL is read from the system property
 * "elibrary.server.url". Each test signs in a seed user or a fresh user through TestSupport, then
 * opens ProfileActivity with open(), which lays the window out and idles the main looper so
 * fragments and list rows exist. The helpers tab, row, menu and next wrap the view pager, the
 * recycler lists, the popup menu and the queue of started intents. The helpers json, saved and
 * seen compare the server's notice state with the copy cached in shared preferences. All tests
 * share one application, its preferences and the server, so a test that changes shared state sets
 * it back.
 */
package com.prilerex.elibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prilerex.elibrary.activity.BoardingActivity;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.EditProfileActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.UserInterestActivity;
import com.prilerex.elibrary.activity.UserUploadActivity;
import com.prilerex.elibrary.dialogs.ChooseThemeDialogFragment;
import com.prilerex.elibrary.fragments.ProfileFavouriteFragment;
import com.prilerex.elibrary.fragments.ProfileLibraryFragment;
import com.prilerex.elibrary.fragments.ProfileNotificationFragment;
import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.utils.Utilities;
import com.vincent.filepicker.activity.NormalFilePickActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The Robolectric application. Tests use it to build intents, to grant permissions through its
     * shadow, to read default preferences and to serve the picked cover image through its content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void profileShowsUserTabsAndMenu() {
        TestSupport.login("bikash@example.com", "bikash1234");
        ProfileActivity profile = open();
        assertEquals("Bikash Thapa", text(profile, R.id.tv_user_name));
        ImageView avatar = profile.findViewById(R.id.profile_image);
        Drawable.ConstantState placeholder = profile.getDrawable(R.drawable.ic_placeholder_user).getConstantState();
        // The avatar loads asynchronously. Drawables from getDrawable are new objects each time
        // but share a constant state, so a different constant state means the placeholder has been
        // replaced by the loaded image.
        TestSupport.await(() -> avatar.getDrawable().getConstantState() != placeholder);

        assertEquals("Favourite, My Library, Notification", tabs(profile));
        View upload = profile.findViewById(R.id.fab_user_upload);
        // The order enters position 1 from both neighbours and leaves it to both. The upload
        // button must be VISIBLE only on My Library (position 1): after 2 then 1 it shows, and
        // after 1 then 0 it is GONE again.
        for (int position : new int[]{0, 2, 1, 0, 1}) {
            tab(profile, position, Fragment.class);
            assertEquals(position == 1 ? View.VISIBLE : View.GONE, upload.getVisibility());
        }
        upload.performClick();
        next(profile, UserUploadActivity.class);

        menu(profile, R.id.menu_edit_profile);
        next(profile, EditProfileActivity.class);
        menu(profile, R.id.menu_user_interest);
        next(profile, UserInterestActivity.class);
        // Logout must start the boarding screen with exactly NEW_TASK and CLEAR_TASK, because
        // getFlags is compared for equality. It must also clear the stored login and finish the
        // profile screen.
        menu(profile, R.id.menu_user_logout);
        Intent boarding = next(profile, BoardingActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, boarding.getFlags());
        assertNull(Utilities.getLoginResponse());
        assertFalse(Utilities.isLogin());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void favouriteTabListsTheUsersFavourites() {
        TestSupport.login("asha@example.com", "asha1234");
        ProfileActivity profile = open();
        RecyclerView list = tab(profile, 0, ProfileFavouriteFragment.class);
        // Waiting for row 1 makes sure at least two favourites have loaded before row 0 is checked
        // as the first one.
        assertEquals("Alice in Wonderland", text(row(profile, list, 1), R.id.tv_book_title));
        View row = list.getChildAt(0);
        assertBook(row, "Pride and Prejudice", "Jane Austen", "Elizabeth Bennet meets the proud Mr. Darcy.", 4.5f);
        row.performClick();
        // The tapped row passes the book's id to the details screen as a String extra, not an int.
        assertEquals("1", next(profile, DetailsActivity.class).getStringExtra("bookID"));
    }

    @Test
    public void myLibraryTabListsTheUsersUploads() {
        TestSupport.login("bikash@example.com", "bikash1234");
        ProfileActivity profile = open();
        View row = row(profile, tab(profile, 1, ProfileLibraryFragment.class), 0);
        // Rows in My Library show the author with a "by " prefix, while favourites show the bare
        // name.
        assertBook(row, "Stories from My Village", "by Bikash Thapa", "Tales told by the fire.", 4f);
        row.performClick();
        assertEquals("25", next(profile, DetailsActivity.class).getStringExtra("bookID"));
    }

    @Test
    public void tabsShowEmptyViewWithNoneAndSavedListsOffline() {
        TestSupport.newUser();
        ProfileActivity profile = open();
        for (int position = 0; position < 2; position++) {
            // The recycler view's parent is used as the page root, because the empty view sits
            // beside the list there. A new user has no favourites and no uploads, so both tabs
            // must show it.
            View page = (View) tab(profile, position, position == 0 ? ProfileFavouriteFragment.class
                    : ProfileLibraryFragment.class).getParent();
            TestSupport.await(() -> page.findViewById(R.id.empty_data_set).getVisibility() == View.VISIBLE);
        }

        TestSupport.login("bikash@example.com", "bikash1234");
        profile = open();
        // Loading each tab once while online leaves its list saved for the offline check below.
        // The waited-for row indices need at least two favourites, one upload and two notices.
        row(profile, tab(profile, 0, ProfileFavouriteFragment.class), 1);
        row(profile, tab(profile, 1, ProfileLibraryFragment.class), 0);
        row(profile, tab(profile, 2, ProfileNotificationFragment.class), 1);
        // With no active network the reopened screen must show the offline toast and fill all
        // three tabs from the saved lists instead of the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        profile = open();
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals("A Study in Scarlet", text(tab(profile, 0, ProfileFavouriteFragment.class).getChildAt(1), R.id.tv_book_title));
        assertEquals("Stories from My Village", text(tab(profile, 1, ProfileLibraryFragment.class).getChildAt(0), R.id.tv_book_title));
        assertEquals("Library maintenance", text(tab(profile, 2, ProfileNotificationFragment.class).getChildAt(0), R.id.txt_notif_title));
    }

    @Test
    public void notificationTabMarksSeenAndOpensBook() throws Exception {
        // Marks a seed user's notices seen, so it runs on a server of its own.
        StubServer own = StubServer.start(0);
        // A server on port 0 takes a free port. Pointing the property at it keeps the notices
        // marked seen here away from the shared server that later tests read. The finally block
        // stops it and points the property back at the shared server.
        System.setProperty("elibrary.server.url", own.baseUrl());
        try {
            TestSupport.login("asha@example.com", "asha1234");
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            layout(main.get());
            TextView badge = main.get().findViewById(R.id.txt_notif_count);
            // Two unseen notices give the badge on the main screen the count "2".
            TestSupport.await(() -> "2".equals(badge.getText().toString()));
            main.get().findViewById(R.id.profile_image).performClick();
            Intent toProfile = shadowOf(main.get()).getNextStartedActivity();
            // The main screen is paused and stopped as if the profile covered it, so the later
            // restart and resume make it load the badge again.
            main.pause().stop();
            ProfileActivity profile = TestSupport.start(toProfile);
            layout(profile);

            RecyclerView list = tab(profile, 2, ProfileNotificationFragment.class);
            // Row 1 is a plain notice. Its date is split into a two-digit day and a short month
            // name. Tapping it must mark it seen on the server and in the cached JSON, and must
            // start no screen.
            View manual = row(profile, list, 1);
            assertEquals("Welcome to eLibrary", text(manual, R.id.txt_notif_title));
            assertEquals("01", text(manual, R.id.txt_notif_date));
            assertEquals("Jul", text(manual, R.id.txt_notif_month));
            manual.performClick();
            TestSupport.await(() -> seen(json("api/notifications"), 1) == 1);
            assertEquals(1, seen(saved(), 1));
            assertNull(shadowOf(profile).getNextStartedActivity());

            // Row 0 is a notice about a book. It stays unseen in the cache until tapped; the tap
            // opens that book's details and marks it seen in both places.
            View automatic = list.getChildAt(0);
            assertEquals("New book added", text(automatic, R.id.txt_notif_title));
            assertEquals("Moby Dick is now in the library.", text(automatic, R.id.txt_notif_detail));
            assertEquals("15", text(automatic, R.id.txt_notif_date));
            assertEquals(0, seen(saved(), 0));
            automatic.performClick();
            assertEquals("5", next(profile, DetailsActivity.class).getStringExtra("bookID"));
            TestSupport.await(() -> seen(json("api/notifications"), 0) == 1);
            assertEquals(1, seen(saved(), 0));

            main.restart().resume();
            // With both notices seen, the badge is hidden once the main screen resumes.
            TestSupport.await(() -> badge.getVisibility() == View.GONE);
        } finally {
            own.stop();
            System.setProperty("elibrary.server.url", TestSupport.server().baseUrl());
        }
    }

    @Test
    public void uploadSendsBookToMyLibrary() throws Exception {
        TestSupport.newUser();
        ProfileActivity profile = open();
        tab(profile, 1, ProfileLibraryFragment.class);
        profile.findViewById(R.id.fab_user_upload).performClick();
        // The upload button is only tapped after My Library is shown, since it is visible only on
        // that tab.
        UserUploadActivity upload = TestSupport.start(next(profile, UserUploadActivity.class));
        layout(upload);
        ((EditText) upload.findViewById(R.id.title_edit_text)).setText("Songs of the Hills");
        ((EditText) upload.findViewById(R.id.description_edit_text)).setText("Folk songs from the far west.");
        Button next = upload.findViewById(R.id.btn_next);
        // Filled title and description move the pager to its second page, and the button becomes
        // "Upload".
        next.performClick();
        assertEquals("Upload", next.getText().toString());
        // With both storage permissions already granted, the picker taps start the pickers
        // directly instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File cover = pickCover(upload);
        byte[] pdf = pickPdf(upload);

        next.performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Book has been uploaded! Waiting for admin approval..",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a successful upload the form is reset: all four text fields are empty, the pager
        // is back on page 0 and the button is enabled again.
        assertEquals("", text(upload, R.id.title_edit_text) + text(upload, R.id.description_edit_text)
                + text(upload, R.id.tv_image_name) + text(upload, R.id.tv_file_name));
        assertEquals(0, ((ViewPager) upload.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(next.isEnabled());

        profile = open();
        View row = row(profile, tab(profile, 1, ProfileLibraryFragment.class), 0);
        // The new book appears first in the new user's library with no rating yet, which shows as
        // 0 stars.
        assertBook(row, "Songs of the Hills", "by New User", "Folk songs from the far west.", 0f);
        row.performClick();
        String id = next(profile, DetailsActivity.class).getStringExtra("bookID");
        JSONObject book = json("api/book?book_id=" + id).getJSONObject("book");
        // The server must store the exact bytes that were sent. The PDF is compared with what was
        // fetched from the shared server, and the cover with the file in the app's cache
        // directory.
        assertArrayEquals(pdf, fetch(book.getString("url")));
        assertArrayEquals(Files.readAllBytes(cover.toPath()), fetch(book.getString("featured_image")));
    }

    @Test
    public void uploadRefusesMissingInput() throws Exception {
        TestSupport.newUser();
        UserUploadActivity upload = TestSupport.start(new Intent(app, UserUploadActivity.class));
        layout(upload);
        EditText title = upload.findViewById(R.id.title_edit_text);
        EditText description = upload.findViewById(R.id.description_edit_text);
        Button next = upload.findViewById(R.id.btn_next);
        // Checks run in a fixed order: title first, then description. Each failure shows a toast,
        // sets the field's error and keeps the pager on page 0.
        next.performClick();
        assertEquals("Title is empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("Write title.", title.getError().toString());
        title.setText("A title");
        next.performClick();
        assertEquals("Description is empty.", ShadowToast.getTextOfLatestToast());
        assertEquals("Write description.", description.getError().toString());
        assertEquals(0, ((ViewPager) upload.findViewById(R.id.view_pager)).getCurrentItem());
        description.setText("A description");
        next.performClick();
        assertEquals(1, ((ViewPager) upload.findViewById(R.id.view_pager)).getCurrentItem());

        // On page 1 the cover is checked before the PDF.
        next.performClick();
        assertEquals("Select Cover Image.", ShadowToast.getTextOfLatestToast());
        upload.findViewById(R.id.iv_image_upload).performClick();
        // Without granted permissions, tapping the image must request WRITE_EXTERNAL_STORAGE
        // rather than start the gallery pick.
        assertNotEquals(Intent.ACTION_PICK, shadowOf(upload).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        // A denied answer must bring up the dialog explaining that the permissions are needed.
        upload.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Needs permissions to upload file.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        upload.findViewById(R.id.iv_file_upload).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Granting both requested permissions makes the file tap continue straight to the file
        // picker activity.
        upload.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(NormalFilePickActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());

        // After a cover is picked, a missing PDF is still refused with its own toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        pickCover(upload);
        next.performClick();
        assertEquals("Select .pdf file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeSheetSwitchesNightModeForLaterScreens() throws Exception {
        // Night mode recreates every screen AppCompat knows; those of earlier tests were never destroyed.
        Field screens = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // Reflection reaches AppCompat's static set of activity delegates, so the night-mode
        // switch recreates only the screens opened in this test.
        screens.setAccessible(true);
        ((Collection<?>) screens.get(null)).clear();
        TestSupport.login("carol@example.com", "carol1234");
        chooseTheme(R.id.select_dark_mode);
        // Picking dark mode changes the process-wide default night mode and stores the choice.
        // Both a newly opened profile and another screen then resolve a dark theme.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(Utilities.getNightModeStatus());
        assertFalse(isLight(open()));
        assertFalse(isLight(TestSupport.start(new Intent(app, UserUploadActivity.class))));

        // A restart: a new process and a new Application on the same stored preferences.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Application.attach is called by reflection with the current base context, so the new
        // application reads the same stored preferences. Its onCreate must bring back
        // MODE_NIGHT_YES after the default was reset to follow-system just before.
        PrilerexApplication restarted = new PrilerexApplication();
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, app.getBaseContext());
        restarted.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(isLight(open()));

        // Choosing light mode must reverse all three checks: the default mode, the stored flag and
        // the theme of new screens.
        chooseTheme(R.id.select_light_mode);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(Utilities.getNightModeStatus());
        assertTrue(isLight(open()));
    }

    @Test
    public void languageItemSwitchesToNepaliAndBack() {
        TestSupport.login("carol@example.com", "carol1234");
        ProfileActivity profile = open();
        // The language item toggles. From English it checks the item, stores "ne" and returns home
        // with exactly FLAG_ACTIVITY_CLEAR_TOP. A second tap unchecks it and stores "en".
        PopupMenu menu = menu(profile, R.id.menu_language);
        assertTrue(menu.getMenu().findItem(R.id.menu_language).isChecked());
        assertEquals("ne", PreferenceManager.getDefaultSharedPreferences(app).getString("selectedLanguage", null));
        Intent home = next(profile, MainActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        MainActivity main = TestSupport.start(home);
        layout(main);
        TextView books = main.findViewById(R.id.tv_header_sub_title);
        // The home header must end with the Nepali text, which shows the stored language is
        // applied to new screens.
        TestSupport.await(() -> books.getText().toString().endsWith("पुस्तकहरू उपलब्ध"));

        profile = open();
        // Tab titles of a newly opened profile also follow the stored language.
        assertEquals("मनपर्ने, मेरो पुस्तकालय, सूचना", tabs(profile));
        menu = menu(profile, R.id.menu_language);
        assertFalse(menu.getMenu().findItem(R.id.menu_language).isChecked());
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("selectedLanguage", null));
        next(profile, MainActivity.class);
        assertEquals("Favourite, My Library, Notification", tabs(open()));
    }

    /**
     * Each call starts a new ProfileActivity rather than reusing one, so a test can check data
     * reloaded after a change.
     */
    private ProfileActivity open() {
        ProfileActivity profile = TestSupport.start(new Intent(app, ProfileActivity.class));
        layout(profile);
        return profile;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Robolectric does not lay windows out by itself. Measuring the decor view at exactly 480
        // by 1600 pixels and laying it out gives the pager and recycler views a size, so they
        // create pages and rows. Idling the looper then runs the work they posted.
        root.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(1600, EXACTLY));
        root.layout(0, 0, 480, 1600);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Joins the tab titles in order with ", ", for example three tabs give "Favourite, My Library,
     * Notification".
     */
    private static String tabs(ProfileActivity profile) {
        TabLayout tabs = profile.findViewById(R.id.profile_tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(i > 0 ? ", " : "").append(tabs.getTabAt(i).getText());
        return titles.toString();
    }

    /** Shows a tab and gives its list. */
    private static RecyclerView tab(ProfileActivity profile, int position, Class<? extends Fragment> page) {
        ((ViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(position);
        // Layout is needed after changing the page, or the pager creates no fragment for it.
        layout(profile);
        // The pager keeps neighbouring pages alive, so the user-visible hint selects the page
        // actually shown among fragments of the same class. All three pages use the same recycler
        // id. The method returns null if no such fragment has a view.
        for (Fragment fragment : profile.getSupportFragmentManager().getFragments())
            if (page.isInstance(fragment) && fragment.getView() != null && fragment.getUserVisibleHint())
                return fragment.getView().findViewById(R.id.recycler_view_profile_lib);
        return null;
    }

    /** Waits for the list's row at the position, laid out. */
    private static View row(ProfileActivity profile, RecyclerView list, int position) {
        // Each poll lays the screen out again, because new adapter items become child views only
        // during layout. The position is zero-based, so position 1 needs at least two children.
        TestSupport.await(() -> {
            layout(profile);
            return list.getChildCount() > position;
        });
        // The returned row is a child view of the list, that is, a row currently laid out on
        // screen.
        return list.getChildAt(position);
    }

    private static void assertBook(View row, String title, String author, String detail, float stars) {
        assertEquals(title, text(row, R.id.tv_book_title));
        assertEquals(author, text(row, R.id.tv_book_author));
        // The detail text is trimmed because the row may pad it. Ratings are compared with a
        // tolerance of 0.01 stars.
        assertEquals(detail, text(row, R.id.tv_book_detail).trim());
        assertEquals(stars, ((RatingBar) row.findViewById(R.id.rating)).getRating(), 0.01f);
    }

    private static String text(Object parent, int id) {
        // Accepts either an activity or a view as the place to search, so the same helper reads
        // screen fields and row fields.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Intent next(Activity from, Class<? extends Activity> screen) {
        // Takes the oldest started intent not yet consumed from the activity's shadow, so each
        // call consumes one start in order. It checks the target class and returns the intent so
        // extras and flags can be checked.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the profile menu and taps an item. */
    private static PopupMenu menu(ProfileActivity profile, int item) {
        // Tapping the menu button shows the popup. performIdentifierAction then runs the item's
        // click handling, and idling runs whatever that handling posted.
        profile.findViewById(R.id.menu_profile).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
        return menu;
    }

    private void chooseTheme(int card) {
        ProfileActivity profile = open();
        menu(profile, R.id.menu_theme);
        // The theme sheet is found by its fragment tag "theme". Tapping one of its cards selects
        // that mode.
        ChooseThemeDialogFragment sheet = (ChooseThemeDialogFragment) profile.getSupportFragmentManager().findFragmentByTag("theme");
        sheet.getDialog().findViewById(card).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static boolean isLight(Activity screen) {
        TypedValue value = new TypedValue();
        // Resolves android:isLightTheme on the activity's theme. Non-zero data means light, while
        // a dark theme gives 0.
        screen.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /** Answers the image picker with a PNG the test writes, offered by the content resolver. */
    private File pickCover(UserUploadActivity upload) {
        upload.findViewById(R.id.iv_image_upload).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A 60 by 90 pixel bitmap in one solid colour, compressed to PNG; the quality argument has
        // no effect on PNG.
        Bitmap bitmap = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://gallery/images/cover.png");
        // Registering the stream makes the content resolver return these PNG bytes when the
        // activity opens that URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the gallery's answer to the activity's result handler as if the user had picked
        // the image.
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("cover.png", text(upload, R.id.tv_image_name));
        // The returned file is the cache copy named after the URI's last segment. The upload test
        // compares it with the server's featured image.
        return new File(app.getCacheDir(), "cover.png");
    }

    /** Puts a PDF from the server on storage and picks it in the file picker. */
    private byte[] pickPdf(UserUploadActivity upload) throws Exception {
        // The PDF comes from the shared server and is written under Download on external storage,
        // so the file picker lists it.
        byte[] pdf = fetch(TestSupport.server().baseUrl() + "files/hill-songs.pdf");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/hill-songs.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), pdf);
        upload.findViewById(R.id.iv_file_upload).performClick();
        Intent pick = shadowOf(upload).getNextStartedActivity();
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, pick).setup().get();
        layout(picker);
        // The picker's views are found by position under the content root: child 1 is the file
        // list and child 0 holds the control that confirms the choice.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) screen.getChildAt(1);
        // Clicking the first list item selects the only PDF on storage before confirming.
        files.performItemClick(files.getChildAt(0), 0, 0);
        screen.getChildAt(0).performClick();
        // The picker's result code and intent are passed back to the upload screen, which then
        // shows the chosen file's full path.
        shadowOf(upload).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(file.getPath(), text(upload, R.id.tv_file_name));
        return pdf;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body without sending a login token.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A server answer for the stored login. */
    private static JSONObject json(String path) {
        try {
            // The property is read on each call, so requests follow the test's own server while it
            // is set.
            URLConnection call = new URL(System.getProperty("elibrary.server.url") + path).openConnection();
            // The bearer token comes from the stored login, so the answer is for the signed-in
            // user.
            call.setRequestProperty("Authorization", "Bearer " + Utilities.getLoginResponse().getUserDetails().getToken());
            try (InputStream in = call.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), UTF_8));
            }
        } catch (Exception e) {
            // Any failure becomes an unchecked exception, so callers need no throws clause,
            // including the lambdas passed to await.
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject saved() throws Exception {
        // The notice list the app cached under "notification_response", read back as JSON.
        return new JSONObject(PrilerexApplication.getSharedPreference().getString("notification_response", null));
    }

    private static int seen(JSONObject notices, int position) {
        // optInt gives 0 when "seen" is missing, so a missing flag counts as unseen.
        return notices.optJSONArray("data").optJSONObject(position).optInt("seen");
    }
}
