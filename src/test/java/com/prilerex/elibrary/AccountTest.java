/*
 * Robolectric tests that drive the account screens: splash routing, boarding, sign-up, login,
 * password reset, interests, profile editing, logout and an expired token. Each test builds real
 * activities, clicks their views, then checks the stored login through Utilities, toasts through
 * ShadowToast and opened screens through started(), which empties the application's start queue so
 * each call sees only new starts. Server answers arrive on another thread, so steps after a click
 * wait with await or nextToast before asserting.
 */
package com.prilerex.elibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.flexbox.FlexboxLayout;
import com.prilerex.elibrary.activity.BoardingActivity;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.EditProfileActivity;
import com.prilerex.elibrary.activity.LoginActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.SignUpActivity;
import com.prilerex.elibrary.activity.SplashScreenActivity;
import com.prilerex.elibrary.activity.UserInterestActivity;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static com.prilerex.elibrary.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void serve() {
        // Runs before every test, so each one starts from whatever TestSupport.server prepares;
        // the accounts and server messages asserted below depend on it.
        TestSupport.server();
    }

    @Test
    public void launchRoutesByLoginAndNotification() {
        // With no stored login, a plain launch opens the boarding screen alone.
        assertEquals(List.of(BoardingActivity.class), screens(launch(new Intent())));
        TestSupport.login("asha@example.com", "asha1234");
        // After TestSupport.login the same plain launch goes to MainActivity instead, so the login
        // it makes is one the splash can see.
        assertEquals(List.of(MainActivity.class), screens(launch(new Intent())));

        // An automatic notification opens MainActivity first and DetailsActivity on top of it,
        // passing the book id on under the key bookID rather than book_id.
        List<Intent> book = launch(new Intent().putExtra("notification_type", "automatic").putExtra("book_id", "3"));
        assertEquals(List.of(MainActivity.class, DetailsActivity.class), screens(book));
        assertEquals("3", book.get(1).getStringExtra("bookID"));

        // A manual notification opens the profile instead of a book, and that profile starts on
        // its third page, index 2.
        List<Intent> notice = launch(new Intent().putExtra("notification_type", "manual"));
        assertEquals(List.of(MainActivity.class, ProfileActivity.class), screens(notice));
        ProfileActivity profile = TestSupport.start(notice.get(1));
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void boardingPagesDotsAndButtons() {
        BoardingActivity boarding = Robolectric.buildActivity(BoardingActivity.class).setup().get();
        ViewPager pager = boarding.findViewById(R.id.view_pager);
        RecyclerView dots = boarding.findViewById(R.id.pagination);
        // A TreeSet drops the titles that repeat because a ViewPager keeps neighbouring pages as
        // children too, so four pages give exactly four titles.
        Set<String> titles = new TreeSet<>();
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            // Idles the main looper so the page change and the dots' redraw take effect before any
            // child is read.
            frame();
            for (int i = 0; i < pager.getChildCount(); i++) {
                titles.add(text(pager.getChildAt(i), R.id.txt_title));
            }
            for (int dot = 0; dot < 4; dot++) {
                View view = dots.findViewHolderForAdapterPosition(dot).itemView.findViewById(R.id.pagination_view);
                // Only the dot at the current page is filled: on page 2, dot 2 has the fill
                // drawable and dots 0, 1 and 3 the unfilled one.
                assertEquals(dot == page ? R.drawable.pagination_primary_fill : R.drawable.pagination_primary_unfill,
                        shadowOf(view.getBackground()).getCreatedFromResId());
            }
        }
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(Set.of("eLibrary Official", "Write & Share", "Join eLibrary Community", "e-Library is paradise"), titles);

        // Sign-up leaves boarding running; log in, below, finishes it.
        boarding.findViewById(R.id.btn_sign_up).performClick();
        assertEquals(List.of(SignUpActivity.class), screens(started()));
        assertFalse(boarding.isFinishing());
        boarding.findViewById(R.id.btn_log_in).performClick();
        assertEquals(List.of(LoginActivity.class), screens(started()));
        assertTrue(boarding.isFinishing());
    }

    @Test
    public void signUpRegistersStoresAndOffersLogin() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // nanoTime makes the email new on every run, since a taken email is refused, as the
        // refusal test shows.
        String email = "new." + System.nanoTime() + "@example.com";
        fillSignUp(signUp, "Dipa Gurung", email, "9841000000", "dipa1234", "dipa1234");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        // The registration answer arrives on another thread; a stored login is the sign that it
        // was handled.
        await(() -> Utilities.isLogin());

        assertEquals(email, Utilities.getLoginResponse().getUserDetails().getEmail());
        assertNotNull(TestSupport.login(email, "dipa1234"));
        for (int id : new int[]{R.id.input_name, R.id.input_email, R.id.input_contact, R.id.input_password, R.id.input_repassword}) {
            assertEquals("", text(signUp.getWindow().getDecorView(), id));
        }
        // The snackbar's action leads to LoginActivity and finishes the sign-up screen.
        View action = signUp.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("Successfully Registered!", text(signUp.getWindow().getDecorView(), R.id.snackbar_text));
        action.performClick();
        assertEquals(List.of(LoginActivity.class), screens(started()));
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void signUpChecksEachFieldAndShowsServerRefusal() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each case fills all five fields with one bad value and expects the error on that field,
        // which must also take focus; the fields are checked from name down to re-entered
        // password.
        assertEquals("Enter your full name!", signUpError(signUp, R.id.input_name, "", "a@b.com", "9841000000", "pw", "pw"));
        assertEquals("Enter valid email!", signUpError(signUp, R.id.input_email, "Dipa", "a@b", "9841000000", "pw", "pw"));
        // Nine digits are refused while the ten-digit number used in the other cases passes.
        assertEquals("Enter valid contact number!", signUpError(signUp, R.id.input_contact, "Dipa", "a@b.com", "984100000", "pw", "pw"));
        assertEquals("Enter password!", signUpError(signUp, R.id.input_password, "Dipa", "a@b.com", "9841000000", "", "pw"));
        assertEquals("Re-enter password!", signUpError(signUp, R.id.input_repassword, "Dipa", "a@b.com", "9841000000", "pw", ""));
        // A mismatch is reported on the re-entered password field, not on the first one.
        assertEquals("Password does not match!", signUpError(signUp, R.id.input_repassword, "Dipa", "a@b.com", "9841000000", "pw", "px"));
        assertFalse(Utilities.isLogin());

        // An email that is already registered passes the form's checks, so the refusal comes back
        // from the server as a toast and the form keeps its values.
        fillSignUp(signUp, "Asha Again", "asha@example.com", "9841000000", "pw", "pw");
        signUp.findViewById(R.id.btn_sign_up).performClick();
        assertEquals("The email has already been taken.", nextToast());
        assertFalse(Utilities.isLogin());
        assertEquals("asha@example.com", text(signUp.getWindow().getDecorView(), R.id.input_email));
    }

    @Test
    public void logInStoresLoginAndOpensInterests() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "bikash@example.com", "bikash1234", R.id.btn_log_in);
        // Login finishes the screen once the answer is handled on the other thread; waiting on
        // that avoids reading the stored login too early.
        await(login::isFinishing);

        assertEquals("Bikash Thapa", Utilities.getLoginResponse().getUserDetails().getFullName());
        Intent next = started().get(0);
        assertEquals(UserInterestActivity.class.getName(), next.getComponent().getClassName());
        // The interests screen is told it was opened from login through the activity extra.
        assertEquals("login", next.getStringExtra("activity"));
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty email and empty password are caught on the form as field errors.
        logIn(login, "", "x", R.id.btn_log_in);
        assertEquals("Enter your email!", ((EditText) login.findViewById(R.id.input_email)).getError().toString());
        logIn(login, "bikash@example.com", "", R.id.btn_log_in);
        assertEquals("Enter password!", ((EditText) login.findViewById(R.id.input_password)).getError().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // A wrong password gets the server's refusal as a toast, stores no login and leaves the
        // screen open.
        logIn(login, "bikash@example.com", "wrong", R.id.btn_log_in);
        assertEquals("These credentials do not match our records.", nextToast());
        assertFalse(Utilities.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset link is asked for with the email field alone while the password field stays
        // empty; acceptance and refusal both show the server's text as a toast.
        logIn(login, "carol@example.com", "", R.id.txt_forgot_password);
        assertEquals("A password reset link has been sent to carol@example.com.", nextToast());
        logIn(login, "nobody@example.com", "", R.id.txt_forgot_password);
        assertEquals("We can't find a user with that email address.", nextToast());
    }

    @Test
    public void interestsAreChosenSentAndKept() {
        // A fresh account from TestSupport.newUser has no interests yet, so all four chips start
        // at 0.
        TestSupport.newUser();
        UserInterestActivity interests = openInterests("login");
        assertEquals(List.of(0, 0, 0, 0), choices(interests));
        FlexboxLayout chips = interests.findViewById(R.id.flex_category);
        // Taps chips 1 and 3 once and chip 0 twice; the second tap on chip 0 clears it again,
        // giving 0, 1, 0, 1.
        chips.getChildAt(1).performClick();
        chips.getChildAt(3).performClick();
        chips.getChildAt(0).performClick();
        chips.getChildAt(0).performClick();
        TextView button = interests.findViewById(R.id.btn_skip);
        // With a choice made, the skip button reads Done and sends the choices.
        assertEquals("Done", button.getText().toString());
        button.performClick();
        assertEquals("Interest Updated!", nextToast());
        assertEquals(List.of(MainActivity.class), screens(started()));

        // A new interests screen shows the sent choices, so they were kept and not just held by
        // the first screen.
        assertEquals(List.of(0, 1, 0, 1), choices(openInterests(null)));
    }

    @Test
    public void interestsShowSavedChoicesAndSkipGoesOn() {
        // This existing account already has chips 0 and 2 chosen.
        TestSupport.login("asha@example.com", "asha1234");
        UserInterestActivity interests = openInterests("login");
        assertEquals(List.of(1, 0, 1, 0), choices(interests));
        interests.findViewById(R.id.btn_skip).performClick();
        assertEquals(List.of(MainActivity.class), screens(started()));
        assertEquals(0, ShadowToast.shownToastCount());

        // Opened without the activity extra, skip finishes the screen.
        UserInterestActivity fromProfile = openInterests(null);
        fromProfile.findViewById(R.id.btn_skip).performClick();
        assertTrue(fromProfile.isFinishing());
    }

    @Test
    public void editProfileChangesNamePasswordAndPhoto() {
        TestSupport.newUser();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // The edit-profile menu item starts EditProfileActivity, which the test then starts itself
        // from that intent.
        profileMenu(profile.get(), R.id.menu_edit_profile);
        Intent next = started().get(0);
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        EditProfileActivity edit = TestSupport.start(next);

        String email = "renamed." + System.nanoTime() + "@example.com";
        ((EditText) edit.findViewById(R.id.input_name)).setText("Renamed User");
        ((EditText) edit.findViewById(R.id.input_email)).setText(email);
        edit.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("Profile updated!", nextToast());
        assertEquals(email, Utilities.getLoginResponse().getUserDetails().getEmail());
        // The profile screen shows the new name after it resumes, so it is paused and resumed
        // first.
        profile.pause().resume();
        assertEquals("Renamed User", text(profile.get().getWindow().getDecorView(), R.id.tv_user_name));
        // A name and email change leaves the photo-change flag down; the photo pick below is what
        // sets it.
        assertFalse(Utilities.isPhotoChange());

        ((EditText) edit.findViewById(R.id.input_old_password)).setText("secret1");
        ((EditText) edit.findViewById(R.id.input_new_password)).setText("secret2");
        // secret1 is the new account's password, as the refusal test confirms; a successful change
        // empties the old-password field.
        edit.findViewById(R.id.btn_update_password).performClick();
        assertEquals("Password updated.", nextToast());
        assertEquals("", text(edit.getWindow().getDecorView(), R.id.input_old_password));

        String oldImage = Utilities.getLoginResponse().getUserDetails().getImageUrl();
        pickPhoto(edit);
        assertEquals("Profile updated!", nextToast());
        assertTrue(Utilities.isPhotoChange());
        assertNotEquals(oldImage, Utilities.getLoginResponse().getUserDetails().getImageUrl());
        // Logging in with both the new email and the new password proves the server kept each
        // change.
        assertNotNull(TestSupport.login(email, "secret2").getUserDetails());
    }

    @Test
    public void editProfileRefusesWrongOldPassword() {
        LoginModel user = TestSupport.newUser();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // The checks run in order: an empty old password is flagged first, then, once an old one
        // is given, an empty new one.
        edit.findViewById(R.id.btn_update_password).performClick();
        assertEquals("Enter old password!", ((EditText) edit.findViewById(R.id.input_old_password)).getError().toString());
        ((EditText) edit.findViewById(R.id.input_old_password)).setText("wrong");
        edit.findViewById(R.id.btn_update_password).performClick();
        assertEquals("Enter new password!", ((EditText) edit.findViewById(R.id.input_new_password)).getError().toString());
        ((EditText) edit.findViewById(R.id.input_new_password)).setText("secret2");
        // With both filled, a wrong old password ends in a generic toast, and secret1 still logs
        // in, so nothing changed.
        edit.findViewById(R.id.btn_update_password).performClick();
        assertEquals("Some error occurred. Please try again later", nextToast());
        assertNotNull(TestSupport.login(user.getUserDetails().getEmail(), "secret1").getUserDetails());
    }

    @Test
    public void logOutClearsLoginAndOpensBoarding() {
        TestSupport.newUser();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Logging out clears both the login flag and the stored response.
        profileMenu(profile, R.id.menu_user_logout);

        assertFalse(Utilities.isLogin());
        assertNull(Utilities.getLoginResponse());
        Intent next = started().get(0);
        assertEquals(BoardingActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so boarding replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(profile.isFinishing());
        assertEquals(List.of(BoardingActivity.class), screens(launch(new Intent())));
    }

    @Test
    public void expiredTokenAtLaunchEndsSessionAndLogInWorksAgain() {
        TestSupport.login("asha@example.com", "asha1234");
        // Swaps the stored token for one the server treats as expired while the login itself stays
        // stored.
        Utilities.saveUserTokenLogin("expired-token-42");
        // The splash still opens MainActivity; the token is found out later, when the home screen
        // runs.
        assertEquals(List.of(MainActivity.class), screens(launch(new Intent())));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        // The home screen ends the session off the test thread, so the test waits for the login to
        // disappear before making the screen visible.
        await(() -> !Utilities.isLogin());
        home.visible();

        // By then the expiry flag is down again and the single new start is the splash, in a new
        // task.
        assertFalse(Utilities.isSessionExpired());
        List<Intent> next = started();
        assertEquals(List.of(SplashScreenActivity.class), screens(next));
        assertTrue((next.get(0).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(List.of(BoardingActivity.class), screens(launch(next.get(0))));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "asha@example.com", "asha1234", R.id.btn_log_in);
        await(login::isFinishing);
        assertEquals(List.of(UserInterestActivity.class), screens(started()));
        assertEquals(List.of(1, 0, 1, 0), choices(openInterests("login")));
        assertTrue(Utilities.isLogin());
    }

    /** Starts the splash with the given extras, lets its timer run and returns the screens it opened. */
    private static List<Intent> launch(Intent extras) {
        // setClass makes the given intent an explicit splash intent and keeps its extras, so it
        // can also relaunch an intent that MainActivity started.
        TestSupport.start(extras.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return started();
    }

    /** Every activity started since the last call, in the order started. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity hands back the most recent start first; putting each at the front
        // restores start order, e.g. MainActivity then DetailsActivity. The loop runs until null,
        // so the queue is empty afterwards.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    private static List<Class<?>> screens(List<Intent> intents) {
        List<Class<?>> screens = new ArrayList<>();
        for (Intent intent : intents) {
            try {
                // Turns the component class name of every intent into its Class; one that cannot
                // be loaded fails the test through IllegalStateException.
                screens.add(Class.forName(intent.getComponent().getClassName()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return screens;
    }

    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the next toast (the server answers on another thread) and returns its text. */
    private static String nextToast() {
        // The count is taken now, so only a toast shown after this call ends the wait.
        int shown = ShadowToast.shownToastCount();
        await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void fillSignUp(Activity signUp, String... values) {
        // values must follow this order: name, email, contact, password, re-entered password.
        int[] ids = {R.id.input_name, R.id.input_email, R.id.input_contact, R.id.input_password, R.id.input_repassword};
        for (int i = 0; i < ids.length; i++) {
            EditText field = signUp.findViewById(ids[i]);
            // Clears the last error first so an error from a previous attempt cannot pass the next
            // assertion.
            field.setError(null);
            field.setText(values[i]);
        }
    }

    private static String signUpError(Activity signUp, int field, String... values) {
        fillSignUp(signUp, values);
        signUp.findViewById(R.id.btn_sign_up).performClick();
        EditText input = signUp.findViewById(field);
        assertTrue(input.hasFocus());
        return input.getError().toString();
    }

    private static void logIn(Activity login, String email, String password, int button) {
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(button).performClick();
    }

    private static UserInterestActivity openInterests(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInterestActivity.class);
        // A null origin leaves the activity extra out entirely.
        UserInterestActivity interests = TestSupport.start(from == null ? intent : intent.putExtra("activity", from));
        // The chips are added after the interests load, so four children show the screen is ready.
        await(() -> ((FlexboxLayout) interests.findViewById(R.id.flex_category)).getChildCount() == 4);
        return interests;
    }

    private static List<Integer> choices(Activity interests) {
        FlexboxLayout chips = interests.findViewById(R.id.flex_category);
        List<Integer> choices = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Each chip's tag under R.string.choice_id holds 1 for chosen and 0 for not, as the
            // tap test shows.
            choices.add(Integer.parseInt(chips.getChildAt(i).getTag(R.string.choice_id).toString()));
        }
        return choices;
    }

    /** Opens the profile's menu and picks an item, as a tap on it does. */
    private static void profileMenu(ProfileActivity profile, int item) {
        profile.findViewById(R.id.menu_profile).performClick();
        // performIdentifierAction returns true only if the item's action was performed, so an
        // unhandled item fails here.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0));
    }

    /** Picks a gallery image in answer to the screen's pick request. */
    private static void pickPhoto(EditProfileActivity edit) {
        edit.findViewById(R.id.profile_image).performClick();
        // The tap must ask for a gallery pick with a result, which is answered below.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 40 PNG registered at the content uri gives the screen real image bytes to read
        // when it handles the result.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(edit.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }
}
