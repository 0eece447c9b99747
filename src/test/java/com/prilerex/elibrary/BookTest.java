/*
 * Robolectric tests that drive the book details screen and everything it opens: similar books,
 * favourites, reviews, sharing, the PDF reader, the audio and video players and the offline copy.
 * Each test signs in through TestSupport, then opens DetailsActivity with open(), which waits for
 * the progress bar to hide and lays the window out. Screen text is compared with what serverBook()
 * and favouriteIds() fetch from the same BookApiService the app uses. Flows that leave the screen
 * take the next started Intent from the activity's shadow and start it with TestSupport.start, so
 * each screen is checked in the order a user would reach it.
 */
package com.prilerex.elibrary;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ohoussein.playpause.PlayPauseView;
import com.prilerex.elibrary.activity.AudioBookPlayerActivity;
import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.ReaderActivity;
import com.prilerex.elibrary.activity.VideoBookPlayerActivity;
import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.BookApiService;
import com.prilerex.elibrary.dialogs.SelectReaderDialogFragment;
import com.prilerex.elibrary.fragments.ProfileFavouriteFragment;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.BookItem;
import com.prilerex.elibrary.utils.Utilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    /**
     * Both storage permissions. The PDF test checks that the first Read tap asks for all of them,
     * then grants exactly this set so the save sheet can appear.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Called before every test. CatalogueTest uses this object's baseUrl() to restore the
        // elibrary.server.url property after pointing the app elsewhere.
        TestSupport.server();
    }

    @Test
    public void detailsShowHeaderCommentsAndSimilarBooks() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        BookModel served = serverBook("1");
        DetailsActivity details = open("1");
        List<String> texts = texts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Pride and Prejudice", "Added to elibrary on 05 January 2024",
                "Fiction", "By Jane Austen", "Elizabeth Bennet meets the proud Mr. Darcy.", "e-Book",
                "( " + served.getBook().getComment().size() + " )", "A timeless classic.", "Loved the characters.",
                "Recommend for you", "Moby Dick")));
        assertEquals("Read", text(details, R.id.btn_read));
        ImageView cover = details.findViewById(R.id.iv_book_cover);
        // The cover is loaded after the details call returns, so the test waits for a drawable
        // rather than checking at once.
        TestSupport.await(() -> cover.getDrawable() != null);
        // Laying out again makes the similar-books list bind its rows, so the click below reaches
        // a real item.
        layout(details);

        // The first similar book's cover is expected to start another details screen carrying that
        // book's id as the "bookID" string extra.
        details.findViewById(R.id.book_cover_image_view).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        BookItem similar = served.getSimilarBooks().get(0);
        assertEquals(similar.getId().toString(), next.getStringExtra("bookID"));
        assertTrue(texts(open(next).getWindow().getDecorView()).contains(similar.getName()));
    }

    @Test
    public void favouriteOnThenOffFollowsServerAndProfileTab() throws IOException {
        TestSupport.newUser();
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        // Waits until the favourite list is cached in Utilities, so that the tab has data to show.
        TestSupport.await(() -> Utilities.getFavBookData() != null);
        RecyclerView tab = favouriteTab(profile.get());
        assertEquals(0, tab.getAdapter().getItemCount());
        profile.pause();

        DetailsActivity details = open("3");
        details.findViewById(R.id.add_to_fav).performClick();
        assertEquals("Book added to reading list.", ShadowToast.getTextOfLatestToast());
        // Waits until Utilities.isFavouriteChoose() returns true before asking the server, so the
        // toggle has been recorded before the list is read.
        TestSupport.await(Utilities::isFavouriteChoose);
        // The new user starts with no favourites, so after one tap on book "3" the server list
        // must be exactly [3].
        assertEquals(Arrays.asList(3), favouriteIds());
        profile.resume();
        TestSupport.await(() -> tab.getAdapter().getItemCount() == 1);
        layout(profile.get());
        assertTrue(texts(tab).contains("History of the Peloponnesian War"));
        profile.pause();

        // A second tap on the same button toggles the favourite off, and the toast and server list
        // are expected to change with it.
        details.findViewById(R.id.add_to_fav).performClick();
        TestSupport.await(Utilities::isFavouriteChoose);
        assertEquals("Book removed from reading list.", ShadowToast.getTextOfLatestToast());
        assertTrue(favouriteIds().isEmpty());
        profile.resume();
        TestSupport.await(() -> tab.getAdapter().getItemCount() == 0);
    }

    @Test
    public void reviewIsRefusedEmptyThenSentWithStarsAndPrefilled() throws IOException {
        int me = TestSupport.newUser().getUserDetails().getId();
        DetailsActivity details = open("2");
        Dialog dialog = reviewDialog(details);
        EditText review = dialog.findViewById(R.id.etxt_review);
        dialog.findViewById(R.id.iv_send_review).performClick();
        assertEquals("Write something to review!", review.getError().toString());
        assertTrue(dialog.isShowing());

        review.setText("A patient, careful argument.");
        dialog.findViewById(R.id.iv_send_review).performClick();
        // The dialog closes only after a successful send, so waiting for it to close also waits
        // for the server call.
        TestSupport.await(() -> !dialog.isShowing());
        assertEquals("Thank you for your review!", ShadowToast.getTextOfLatestToast());
        layout(details);
        assertTrue(texts(details.getWindow().getDecorView()).contains("A patient, careful argument."));

        // Reopening the dialog must prefill the user's earlier review text.
        Dialog again = reviewDialog(details);
        assertEquals("A patient, careful argument.", ((EditText) again.findViewById(R.id.etxt_review)).getText().toString());
        ((RatingBar) again.findViewById(R.id.book_rating)).setRating(3.5f);
        // No send tap comes first: changing the rating alone is expected to submit and close the
        // dialog.
        TestSupport.await(() -> !again.isShowing());
        // Picks this user's comment by the id returned when the user was created. get() fails the
        // test if the server holds no such comment.
        BookModel.Book.Comment mine = serverBook("2").getBook().getComment().stream()
                .filter(c -> c.getUserId() == me).findFirst().get();
        // A delta of 0 is safe here because 3.5 is exact in both float and double.
        assertEquals(3.5, mine.getRating(), 0);

        Dialog third = reviewDialog(details);
        assertEquals("A patient, careful argument.", ((EditText) third.findViewById(R.id.etxt_review)).getText().toString());
        assertEquals(3.5f, ((RatingBar) third.findViewById(R.id.book_rating)).getRating(), 0);
    }

    @Test
    public void shareSendsTheTitleAsPlainText() {
        TestSupport.login("asha@example.com", "asha1234");
        DetailsActivity details = open("1");
        details.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Pride and Prejudice", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pride and Prejudice"));
    }

    @Test
    public void savesAPdfThenReadsItWithSliderJumpAndBookmark() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        String url = serverBook("1").getBook().getUrl();
        DetailsActivity details = open("1");
        details.findViewById(R.id.btn_read).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(details).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        assertNull(details.getSupportFragmentManager().findFragmentByTag("reader"));

        shadowOf(details.getApplication()).grantPermissions(STORAGE);
        View sheet = sheet(details);
        assertEquals("Save book", text(sheet, R.id.header_title));
        assertEquals(View.GONE, sheet.findViewById(R.id.open_parent).getVisibility());
        // Saving enqueues a DownloadManager request for the book's URL. The expected file name is
        // the title with spaces removed plus ".pdf", so "Pride and Prejudice" becomes
        // "PrideandPrejudice.pdf" in the public Downloads folder.
        sheet.findViewById(R.id.download_parent).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(url, shadowOf(request).getUri().toString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "PrideandPrejudice.pdf");
        assertEquals(saved.getPath(), shadowOf(request).getDestination().getPath());

        // The shadow DownloadManager only records requests, so the test fetches the file itself to
        // the same path. After that the sheet switches to "Read book" and hides the download row.
        download(url, saved);
        sheet = sheet(details);
        assertEquals("Read book", text(sheet, R.id.header_title));
        assertEquals(View.GONE, sheet.findViewById(R.id.download_parent).getVisibility());
        sheet.findViewById(R.id.open_parent).performClick();
        ReaderActivity reader = TestSupport.start(shadowOf(details).getNextStartedActivity());
        assertEquals("Page 1 of 3", text(reader, R.id.tv_heading));

        SeekBar slider = reader.findViewById(R.id.mSlider);
        // Slider progress is zero-based: progress 2 is page 3 of 3.
        slider.setProgress(2);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly, as
        // when a finger lifts off the slider.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("Page 3 of 3", text(reader, R.id.tv_heading));
        assertTrue(jump(reader, "2"));
        assertEquals("Page 2 of 3", text(reader, R.id.tv_heading));
        // The positive button places a bookmark on the current page, 2. After jumping to page 1,
        // the negative button returns to the bookmark: the heading reads page 2 and the slider
        // progress is 1.
        bookmark(reader, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Bookmark Placed", ShadowToast.getTextOfLatestToast());
        assertTrue(jump(reader, "1"));
        assertEquals("Page 1 of 3", text(reader, R.id.tv_heading));
        bookmark(reader, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Page 2 of 3", text(reader, R.id.tv_heading));
        assertEquals(1, slider.getProgress());
    }

    @Test
    public void readerRefusesMissingPagesAndAnAbsentBookmark() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        download(serverBook("5").getBook().getUrl(),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "MobyDick.pdf"));
        ReaderActivity reader = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("bookTitle", "Moby Dick").putExtra("type", "local"));
        // With no bookmark placed, the negative button only shows a toast.
        bookmark(reader, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("No Bookmark Found", ShadowToast.getTextOfLatestToast());
        // An empty page number sets an error on the field and keeps the dialog open. Page 4 of a
        // 3-page book shows a toast, keeps the dialog open and leaves the heading at page 1.
        assertFalse(jump(reader, ""));
        assertEquals("Enter page number!", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etxt_page_num)).getError().toString());
        assertFalse(jump(reader, "4"));
        assertEquals("Page not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Page 1 of 3", text(reader, R.id.tv_heading));
        assertTrue(jump(reader, "3"));
        assertEquals("Page 3 of 3", text(reader, R.id.tv_heading));
    }

    @Test
    public void audioBookPlaysPausesAndStopsOnClose() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        String url = serverBook("9").getBook().getUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 100));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DetailsActivity details = open("9");
        assertTrue(texts(details.getWindow().getDecorView()).contains("Audio Book"));
        assertEquals("Listen", text(details, R.id.btn_read));
        details.findViewById(R.id.btn_read).performClick();
        AudioBookPlayerActivity audio = TestSupport.start(shadowOf(details).getNextStartedActivity());
        // Advancing the looper by the 100 ms delay lets the player finish preparing and start.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        MediaPlayer player = players.get(0);
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals("Alice in Wonderland", text(audio, R.id.title));
        // The 60,000 ms duration is shown as " / 01:00".
        assertEquals(" / 01:00", text(audio, R.id.max_timer));
        // Robolectric runs the first turn of the indicator's animation at once, moving the clock.
        int elapsed = seconds(text(audio, R.id.timer));
        // Two seconds of looper time must move the elapsed timer by exactly 2 while playing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(elapsed + 2, seconds(text(audio, R.id.timer)));

        PlayPauseView playPause = audio.findViewById(R.id.play_pause);
        playPause.performClick();
        assertFalse(player.isPlaying());
        assertFalse(playPause.isPlay());
        // While paused, the same two seconds must leave the timer unchanged.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(elapsed + 2, seconds(text(audio, R.id.timer)));
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertTrue(playPause.isPlay());

        // Closing must end the player, so its shadow state is END, and must finish the activity.
        audio.findViewById(R.id.close).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(audio.isFinishing());
    }

    @Test
    public void videoBookPlaysWithControlsAndStopsWhenClosed() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        String url = serverBook("17").getBook().getUrl();
        DetailsActivity details = open("17");
        assertTrue(texts(details.getWindow().getDecorView()).contains("Video Book"));
        assertEquals("Watch", text(details, R.id.btn_read));
        details.findViewById(R.id.btn_read).performClick();
        VideoBookPlayerActivity video = TestSupport.start(shadowOf(details).getNextStartedActivity());

        VideoView view = video.findViewById(R.id.video_view);
        ShadowVideoView playing = shadowOf(view);
        assertEquals(url, playing.getVideoURIString());
        assertEquals(ShadowVideoView.START, playing.getCurrentVideoState());
        assertEquals("A Study in Scarlet", text(video, R.id.title));
        // Private fields are read by reflection to prove that the VideoView has a MediaController
        // and that the controller is anchored to that same view.
        MediaController controls = ReflectionHelpers.getField(view, "mMediaController");
        assertSame(view, ReflectionHelpers.getField(controls, "mAnchor"));

        // Closing must move the video to the STOP state and finish the activity.
        video.findViewById(R.id.close).performClick();
        assertEquals(ShadowVideoView.STOP, playing.getCurrentVideoState());
        assertTrue(video.isFinishing());
    }

    @Test
    public void offlineTheCachedCopyShowsAndFavouriteIsRefused() throws IOException {
        TestSupport.login("asha@example.com", "asha1234");
        // Opening book 2 while online first stores a copy that the offline start below is expected
        // to show.
        open("2");
        // A null active network is how the app is expected to detect that it is offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        DetailsActivity offline = TestSupport.start(details("2"));
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        layout(offline);
        assertTrue(texts(offline.getWindow().getDecorView()).containsAll(Arrays.asList("On the Origin of Species", "By Charles Darwin")));
        assertEquals("Read", text(offline, R.id.btn_read));

        // Clearing the toasts makes sure the toast checked below comes from the favourite tap, not
        // from the start of the screen.
        ShadowToast.reset();
        offline.findViewById(R.id.add_to_fav).performClick();
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        // The refused favourite must not reach the server.
        assertFalse(favouriteIds().contains(2));
    }

    private static Intent details(String bookID) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("bookID", bookID);
    }

    private static DetailsActivity open(String bookID) {
        return open(details(bookID));
    }

    /** Starts the details screen and waits for the server's answer. */
    private static DetailsActivity open(Intent intent) {
        DetailsActivity details = TestSupport.start(intent);
        View progress = details.findViewById(R.id.progress_bar_detail);
        TestSupport.await(() -> progress.getVisibility() == View.GONE);
        layout(details);
        return details;
    }

    private static BookModel serverBook(String bookID) throws IOException {
        // Makes a synchronous Retrofit call on the test thread. body() is null when the response
        // is not successful, and the caller's next call on it would then throw.
        return ApiClient.getClient().create(BookApiService.class).getBookDetail(bookID).execute().body();
    }

    private static List<Integer> favouriteIds() throws IOException {
        // Maps the server's favourite list to book ids, keeping the server's order.
        return ApiClient.getClient().create(BookApiService.class).getFavouriteBook().execute().body()
                .getBooksList().stream().map(BookItem::getId).collect(Collectors.toList());
    }

    private static RecyclerView favouriteTab(ProfileActivity profile) {
        // get() throws if no ProfileFavouriteFragment is attached, which fails the test.
        return profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProfileFavouriteFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view_profile_lib);
    }

    private static Dialog reviewDialog(DetailsActivity details) {
        // Tapping the review control shows a dialog, and the latest dialog shadow is taken to be
        // that one.
        details.findViewById(R.id.book_review).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps read and returns the view of the sheet it shows. */
    private static View sheet(DetailsActivity details) {
        details.findViewById(R.id.btn_read).performClick();
        // Idling lets the fragment transaction that shows the sheet commit, so that
        // findFragmentByTag can find it.
        shadowOf(getMainLooper()).idle();
        return ((SelectReaderDialogFragment) details.getSupportFragmentManager().findFragmentByTag("reader")).getView();
    }

    private static void download(String url, File to) throws IOException {
        // Creates the Downloads folder first, because Files.write fails if the parent directory is
        // missing.
        to.getParentFile().mkdirs();
        // Reads the whole response into memory, then writes it, replacing any existing file.
        try (InputStream in = new URL(url).openStream()) {
            Files.write(to.toPath(), in.readAllBytes());
        }
    }

    /** Enters a page in the jump dialog; true when the dialog closed. */
    private static boolean jump(ReaderActivity reader, String page) {
        reader.findViewById(R.id.jump_to_page).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etxt_page_num)).setText(page);
        dialog.findViewById(R.id.btn_jump).performClick();
        return !dialog.isShowing();
    }

    private static void bookmark(ReaderActivity reader, int button) {
        // Opens the bookmark dialog and presses the given button. The idle then runs any work the
        // button posted, so the toast and heading are up to date when the caller checks them.
        reader.findViewById(R.id.move_to_reading).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void layout(Activity activity) {
        // Measures and lays out the window at a fixed 1080 by 8000 pixels, so that lists create
        // rows for their items before texts are read or views clicked.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** "01:05" gives 65. */
    private static int seconds(String time) {
        // Expects "MM:SS" with two-digit minutes: substring(0, 2) gives the minutes and
        // substring(3) skips the colon.
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    /**
     * Walks the views depth-first, keeping trimmed text from every TextView whatever its
     * visibility.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
