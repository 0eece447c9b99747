/*
 * Drives the app's push handling under Robolectric by calling the messaging service's callbacks
 * directly and reading what it leaves behind. push builds a fresh service and hands it a data
 * message. tap finds the posted notification by its title and takes the intent stored in its
 * content PendingIntent. splash feeds that intent to the splash screen and reads which activities
 * it started. The notification test logs a seed user in through TestSupport.login first. The token
 * test registers a new user and then polls the server, since the server answers on other threads.
 */
package com.prilerex.elibrary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.SplashScreenActivity;
import com.prilerex.elibrary.fcm.MyFirebaseMessagingService;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notifications that open the app's screens; a new token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Two notifications that wait side by side must each keep their own type and book id, and each
     * must lead to a different screen.
     */
    @Test
    public void eachWaitingNotificationOpensItsOwnScreen() {
        TestSupport.login("asha@example.com", "asha1234");
        push("automatic", "New book added", "Moby Dick is now in the library.");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        push("manual", "Holiday hours", "Open on Saturday.");

        // tap fails unless exactly one notification matches each title, so the second push must
        // not replace the first.
        Intent book = tap("New book added", "Moby Dick is now in the library.");
        Intent notice = tap("Holiday hours", "Open on Saturday.");
        assertEquals("automatic", book.getStringExtra("notification_type"));
        // The id is the fixed "5" that push puts into every message.
        assertEquals("5", book.getStringExtra("book_id"));
        assertEquals("manual", notice.getStringExtra("notification_type"));
        // The notice intent must lead the splash to ProfileActivity. That screen is then started
        // from the intent to check which tab it opens on.
        ProfileActivity profile = TestSupport.start(splash(notice, ProfileActivity.class));
        TabLayout tabs = profile.findViewById(R.id.profile_tab_layout);
        assertEquals("Notification", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The details screen gets the id under the key "bookID", not the "book_id" key the
        // notification intent uses.
        assertEquals("5", splash(book, DetailsActivity.class).getStringExtra("bookID"));
    }

    @Test
    public void newTokenIsStoredAndSent() {
        // A stored login is needed so that the service has a user whose token the server can
        // record.
        LoginModel user = TestSupport.newUser();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-of-push");
        // The local copy is checked straight away, while the server copy below is polled for up to
        // ten seconds, keyed by the user's email.
        assertEquals("token-of-push", Utilities.getFcmToken());
        TestSupport.await(() -> "token-of-push".equals(TestSupport.server().pushToken(user.getUserDetails().getEmail())));
    }

    /** Delivers a data message for book 5, as the push service does. */
    private static void push(String type, String title, String text) {
        // Each call creates a new service instance. Every field travels in the data payload, so
        // the service itself must build the title and text that get shown.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", type).addData("book_id", "5")
                        .addData("title", title).addData("description", text).build());
    }

    /** The tap intent of the one posted notification with this title and text. */
    private static Intent tap(String title, String text) {
        // Robolectric's shadow of the application's NotificationManager records every posted
        // notification for getAllNotifications to list.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // tap stays null until a title matches. A second match then trips assertNull, and no match
        // leaves null, so the class check below fails.
        Intent tap = null;
        for (Notification posted : shadowOf(manager).getAllNotifications()) {
            if (title.equals(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                assertNull(tap);
                assertEquals(text, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
                // getSavedIntent returns the intent the PendingIntent was made from, without
                // firing it.
                tap = shadowOf(posted.contentIntent).getSavedIntent();
            }
        }
        // Every tap must go through the splash screen, never straight to the target screen.
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }

    /** Opens the splash with the tap intent; it opens Main, then the given screen (its intent returned). */
    private static Intent splash(Intent tap, Class<? extends Activity> screen) {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // Two seconds of main-looper time let any delayed hand-off that the splash posts run
        // before the started intents are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric hands back started intents newest first, so the target screen comes out
        // before MainActivity, which the splash started earlier.
        Intent last = shadowOf(splash).getNextStartedActivity();
        assertEquals(screen.getName(), last.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return last;
    }
}
