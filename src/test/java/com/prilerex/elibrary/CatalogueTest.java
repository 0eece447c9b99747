/*
 * Robolectric tests for the home screen, category and view-all lists, search and the timeline
 * feeds, run on a very tall screen so that each list lays out all of its rows. Almost every action
 * is followed by settle(), which waits until the OkHttp dispatcher has no running calls and then
 * idles the main looper so response callbacks have updated the views. Failure cases point the app
 * at a different base URL through the elibrary.server.url system property and restore
 * TestSupport.server().baseUrl() in a finally block, so later tests reach the working server
 * again. Views are read with texts(), find() and rows(), which lay out the root and visit only
 * VISIBLE views, in layout order.
 */
package com.prilerex.elibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilerex.elibrary.activity.DetailsActivity;
import com.prilerex.elibrary.activity.MainActivity;
import com.prilerex.elibrary.activity.ProfileActivity;
import com.prilerex.elibrary.activity.SearchActivity;
import com.prilerex.elibrary.activity.UserUploadActivity;
import com.prilerex.elibrary.activity.ViewAllCategoryBookActivity;
import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.BookApiService;
import com.prilerex.elibrary.apiservices.HomeApiService;
import com.prilerex.elibrary.dialogs.MaintenanceBreakDialogFragment;
import com.prilerex.elibrary.fragments.HomeFragmentNew;
import com.prilerex.elibrary.fragments.TimelineFragment;
import com.prilerex.elibrary.fragments.TimelineFragmentForOldDevices;
import com.prilerex.elibrary.fragments.UserFeedsFragment;
import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.model.HomeModel;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, category and view-all lists, search and the timeline, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h10000dp")
public class CatalogueTest {

    @Test
    public void homeShowsTheCatalogueAndOpensItsScreens() throws Exception {
        TestSupport.login("asha@example.com", "asha1234");
        MainActivity main = main();
        View home = fragment(main, HomeFragmentNew.class).getView();
        HomeModel server = ApiClient.getClient().create(HomeApiService.class)
                .getHomeData().execute().body();
        assertEquals(server.getTotalBook() + " books available", text(home, R.id.tv_header_sub_title));
        assertEquals(String.valueOf(server.getUnseenNotice()), text(home, R.id.txt_notif_count));
        assertTrue(server.getUnseenNotice() > 0 && server.getUnseenNotice() <= 99);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_notif_count).getVisibility());
        assertEquals(Arrays.asList("Fiction", "Science", "History", "Poetry"), texts(home, R.id.category_text_view));
        assertEquals(Arrays.asList("Featured Books", "New Arrivals", "Listen and Watch"), texts(home, R.id.tv_featured_title));
        // find() returns the title view. Its parent is the book card, which also holds the author
        // line with a "by " prefix and is what the click below targets.
        View pride = find(home, "Pride and Prejudice");
        assertEquals("by Jane Austen", ((TextView) ((View) pride.getParent()).findViewById(R.id.txt_book_author)).getText().toString());

        ((View) pride.getParent()).performClick();
        assertEquals("1", next(main, DetailsActivity.class).getStringExtra("bookID"));
        home.findViewById(R.id.cv_search).performClick();
        next(main, SearchActivity.class);
        home.findViewById(R.id.profile_image).performClick();
        next(main, ProfileActivity.class);

        // Removing the saved home response means the refresh has to fetch and store the data
        // again, so getHomeData() being non-null afterwards proves the refresh stored a fresh
        // answer.
        PrilerexApplication.getSharedPreference().edit().remove("home_response").commit();
        SwipeRefreshLayout refresh = home.findViewById(R.id.swiperefresh);
        // Refreshing is set first, so the wait below passes only once the app's callback has
        // cleared it.
        refresh.setRefreshing(true);
        refresh(refresh);
        TestSupport.await(() -> !refresh.isRefreshing());
        assertNotNull(Utilities.getHomeData());
        assertEquals(Arrays.asList("Featured Books", "New Arrivals", "Listen and Watch"), texts(home, R.id.tv_featured_title));
    }

    @Test
    public void savedCopyShowsOfflineAndTheBadgeFollowsTheUnseenCount() throws Exception {
        TestSupport.newUser();
        main();
        String saved = PrilerexApplication.getSharedPreference().getString("home_response", null);
        PrilerexApplication.getSharedPreference().edit()
                .putString("home_response", saved.replace("\"unseen_notice\":0", "\"unseen_notice\":150")).commit();
        ConnectivityManager connectivity = (ConnectivityManager) PrilerexApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored later; setting null is how the
        // app is expected to detect offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        View home = fragment(TestSupport.start(new Intent(PrilerexApplication.getAppContext(), MainActivity.class)),
                HomeFragmentNew.class).getView();
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        // Counts above 99 are capped, so 150 is shown as "99+".
        assertEquals("99+", text(home, R.id.txt_notif_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_notif_count).getVisibility());
        assertEquals(Arrays.asList("Featured Books", "New Arrivals", "Listen and Watch"), texts(home, R.id.tv_featured_title));

        // Back online, the refresh returns the new user's real count of 0, and the badge must then
        // be hidden.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        refresh(home.findViewById(R.id.swiperefresh));
        settle();
        assertEquals(View.GONE, home.findViewById(R.id.txt_notif_count).getVisibility());
    }

    @Test
    public void serverFailureShowsTheMaintenanceSheet() throws Exception {
        TestSupport.login("asha@example.com", "asha1234");
        // Binding port 0 takes a free port, and closing it at once leaves a port with nothing
        // listening, so every call to it fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("elibrary.server.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            MainActivity main = TestSupport.start(new Intent(PrilerexApplication.getAppContext(), MainActivity.class));
            settle();
            // A failed home call must show the MaintenanceBreakDialogFragment under the tag
            // "error".
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("error") instanceof MaintenanceBreakDialogFragment);
        } finally {
            System.setProperty("elibrary.server.url", TestSupport.server().baseUrl());
        }
    }

    @Test
    public void homeFailureAfterLeavingMainLeavesNoCrash() throws Exception {
        TestSupport.login("asha@example.com", "asha1234");
        // This socket stays bound but never accepts, so calls to it hang until it is closed.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("elibrary.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
        try {
            // The first activity is fully destroyed while its home call is still pending, so its
            // later failure arrives after it is gone.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            // The second activity is stopped with its state saved before the socket closes. The
            // failure callbacks then run while it is in the background, and after it resumes the
            // error sheet must be present without a crash.
            left.pause().stop().saveInstanceState(new Bundle());
            silent.close();
            settle();
            left.restart().resume();
            assertTrue(left.get().getSupportFragmentManager().findFragmentByTag("error") instanceof MaintenanceBreakDialogFragment);
        } finally {
            System.setProperty("elibrary.server.url", TestSupport.server().baseUrl());
        }
    }

    @Test
    public void mainSendsThePushTokenAndChecksTheAppVersion() {
        LoginModel user = TestSupport.newUser();
        // A push token saved before MainActivity starts must reach the server under the user's
        // email.
        Utilities.saveFcmToken("token-of-main");
        main();
        assertEquals("token-of-main", TestSupport.server().pushToken(user.getUserDetails().getEmail()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the server's app version set to "31", starting main must show the update dialog.
        // The finally block puts back "30", under which the first start showed no dialog.
        TestSupport.server().setAppVersion("31");
        try {
            main();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A new version of the app is available.", shadowOf(dialog).getMessage().toString());
        } finally {
            TestSupport.server().setAppVersion("30");
        }
    }

    @Test
    public void categoryAndViewAllListTheirBooks() {
        TestSupport.login("asha@example.com", "asha1234");
        MainActivity main = main();
        View home = fragment(main, HomeFragmentNew.class).getView();

        ((View) find(home, "Science").getParent()).findViewById(R.id.category_image_view).performClick();
        ViewAllCategoryBookActivity category = list(next(main, ViewAllCategoryBookActivity.class), "category", "Science",
                "On the Origin of Species", "Relativity", "A Tour of the Solar System", "The Voyage of the Beagle",
                "How Stars Are Born", "Microbes Around Us");
        assertEquals(6, Utilities.getCategoryBookData("category2").getBooksList().size());
        ((View) find(category.getWindow().getDecorView(), "Relativity").getParent()).performClick();
        assertEquals("6", next(category, DetailsActivity.class).getStringExtra("bookID"));

        ((ViewGroup) find(home, "New Arrivals").getParent()).findViewById(R.id.tv_featured_view_all).performClick();
        list(next(main, ViewAllCategoryBookActivity.class), "viewall", "New Arrivals",
                "The Time Machine", "Microbes Around Us", "The Silk Road", "Haiku Moments", "Relativity", "The Histories");
        assertEquals("The Time Machine", Utilities.getCategoryBookData("viewall2").getBooksList().get(0).getName());
    }

    @Test
    public void searchListsOnlyMatchingBooks() {
        TestSupport.login("asha@example.com", "asha1234");
        SearchActivity search = TestSupport.start(new Intent(PrilerexApplication.getAppContext(), SearchActivity.class));
        SearchView query = search.findViewById(R.id.search);
        RecyclerView grid = search.findViewById(R.id.recycler_view_search_book);
        // The search must show only books matching "darwin", in a two-column grid. The Beagle card
        // opens book "14".
        query.setQuery("darwin", false);
        settle();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("On the Origin of Species", "The Voyage of the Beagle"), texts(grid, R.id.txt_book_title));
        ((View) find(grid, "The Voyage of the Beagle").getParent()).performClick();
        assertEquals("14", next(search, DetailsActivity.class).getStringExtra("bookID"));

        // An unmatched query empties the grid. Searching "darwin" again must refill it.
        query.setQuery("no such book", false);
        settle();
        assertEquals(0, grid.getAdapter().getItemCount());
        query.setQuery("darwin", false);
        settle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Clearing the query empties the grid at once, without waiting for any server call.
        query.setQuery("", false);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchWithoutAnAnswerStopsTheSpinnerAndSaysWhy() throws Exception {
        TestSupport.login("asha@example.com", "asha1234");
        SearchActivity search = TestSupport.start(new Intent(PrilerexApplication.getAppContext(), SearchActivity.class));
        SearchView query = search.findViewById(R.id.search);
        View spinner = search.findViewById(R.id.progress_bar);
        ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Offline, the search must fail at once with a toast and leave the spinner hidden, without
        // calling the server.
        query.setQuery("darwin", false);
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Two failing targets: the working server under an extra "files/" path, and a closed port.
        // Each is expected to give its own toast, as listed in answers at the same index.
        String[] servers = {TestSupport.server().baseUrl() + "files/", "http://127.0.0.1:" + closed.getLocalPort() + "/"};
        String[] answers = {"Some error occurred", "Some error occurred. Please wait..."};
        try {
            for (int i = 0; i < servers.length; i++) {
                System.setProperty("elibrary.server.url", servers[i]);
                // Each round uses a different query so the search sees changed text and sends a
                // new call.
                query.setQuery("moby " + i, false);
                settle();
                assertEquals(answers[i], ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, spinner.getVisibility());
            }
        } finally {
            System.setProperty("elibrary.server.url", TestSupport.server().baseUrl());
        }
    }

    @Test
    public void timelineShowsTheFeedAndRefreshes() throws Exception {
        TestSupport.login("asha@example.com", "asha1234");
        MainActivity main = main();
        View timeline = fragment(main, TimelineFragmentForOldDevices.class).getView();
        // The expected "N days ago" is computed from the fixed time of that timeline entry, so the
        // assertion stays true as time passes.
        long days = Duration.between(LocalDateTime.parse("2024-07-20T18:30:00"), LocalDateTime.now()).toDays();
        assertEquals(Arrays.asList(Arrays.asList("Bikash added a new book", days + " days ago", "Favourite", "No reviews yet")),
                rows(timeline, "Stories from My Village"));
        assertEquals(Arrays.asList("Asha reviewed a book", "Asha added a book to favourites"), actions(timeline, "Alice in Wonderland"));
        assertEquals(Arrays.asList("Carol reviewed a book", "Bikash added a book to favourites"), actions(timeline, "A Study in Scarlet"));

        BookApiService books = ApiClient.getClient().create(BookApiService.class);
        // Two new users each favourite and review book 24, adding four timeline rows. Logging back
        // in as the first user then shows all four rows after the refresh.
        for (int i = 0; i < 2; i++) {
            TestSupport.newUser();
            books.sendUserFavourite("24", "1").execute();
            books.sendReview("24", "Short and calm.").execute();
        }
        TestSupport.login("asha@example.com", "asha1234");
        refresh(timeline.findViewById(R.id.swipe_refresh));
        settle();
        List<List<String>> haiku = rows(timeline, "Haiku Moments");
        assertEquals(4, haiku.size());
        for (List<String> row : haiku) {
            assertTrue(row.get(0).equals("New added a book to favourites") || row.get(0).equals("New reviewed a book"));
            // Each of the four rows shows "just now" and the book's totals after both users acted:
            // 2 favourites and 2 reviews.
            assertEquals(Arrays.asList("just now", "2 favourites", "2 reviews"), row.subList(1, 4));
        }

        ((View) find(timeline, "Haiku Moments").getParent().getParent()).performClick();
        assertEquals("24", next(main, DetailsActivity.class).getStringExtra("bookID"));
        timeline.findViewById(R.id.fab_user_upload).performClick();
        next(main, UserUploadActivity.class);
        // The back control is expected to move the pager from page 0 to page 1.
        main.getViewPager().setCurrentItem(0);
        timeline.findViewById(R.id.back).performClick();
        assertEquals(1, main.getViewPager().getCurrentItem());
    }

    @Test
    public void timelineFragmentAndUserFeedsFragmentRenderTheSameFeed() {
        TestSupport.login("asha@example.com", "asha1234");
        MainActivity main = main();
        // The feed shown by TimelineFragmentForOldDevices is the reference list, and it needs at
        // least 10 entries for the comparison to mean something.
        List<String> feed = texts(fragment(main, TimelineFragmentForOldDevices.class).getView(), R.id.txt_name_action);
        assertTrue(feed.size() >= 10);
        for (Fragment hosted : new Fragment[]{new TimelineFragment(), new UserFeedsFragment()}) {
            // Removing the saved feed makes each new fragment fetch the feed from the server
            // itself.
            PrilerexApplication.getSharedPreference().edit().remove("feeds_response").commit();
            main.getSupportFragmentManager().beginTransaction().add(R.id.main_container, hosted).commitNow();
            settle();
            assertEquals(feed, texts(hosted.getView(), R.id.txt_name_action));
            // Detaching and then attaching rebuilds the fragment's view, and the rebuilt view must
            // show the same feed.
            main.getSupportFragmentManager().beginTransaction().detach(hosted).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(hosted).commitNow();
            settle();
            assertEquals(feed, texts(hosted.getView(), R.id.txt_name_action));
        }
    }

    private static MainActivity main() {
        MainActivity main = TestSupport.start(new Intent(PrilerexApplication.getAppContext(), MainActivity.class));
        settle();
        return main;
    }

    /** Waits until every call to the server has answered and its callback has run. */
    private static void settle() {
        // The cast assumes ApiClient's Retrofit instance uses an OkHttpClient as its call factory.
        OkHttpClient client = (OkHttpClient) ApiClient.getClient().callFactory();
        TestSupport.await(() -> client.dispatcher().runningCallsCount() == 0);
        // Retrofit's callbacks are posted to the main looper on Android, so idling it runs them
        // after the calls finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails the test when no attached fragment is of the requested type.
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the next started activity is the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the list screen, checks its extras and title and that it holds exactly these books. */
    private static ViewAllCategoryBookActivity list(Intent intent, String from, String title, String... books) {
        assertEquals(from, intent.getStringExtra("activity"));
        ViewAllCategoryBookActivity screen = TestSupport.start(intent);
        settle();
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_heading)).getText().toString());
        assertEquals(Arrays.asList(books), texts(screen.findViewById(R.id.recycler_view_books), R.id.txt_book_title));
        return screen;
    }

    /** Pulls to refresh as the layout's listener hears it. */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) does not call the listener, so the private listener is read by
        // reflection and called directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The action, time, favourite and review texts of each timeline row of a book. */
    private static List<List<String>> rows(View timeline, String book) {
        List<List<String>> found = new ArrayList<>();
        // Each column list is built separately and matched by index, so the results line up only
        // while every row shows all four views, plus the title.
        List<String> titles = texts(timeline, R.id.tv_book_title);
        List<List<String>> columns = new ArrayList<>();
        for (int id : new int[]{R.id.txt_name_action, R.id.txt_time, R.id.likes_count, R.id.review_count}) {
            columns.add(texts(timeline, id));
        }
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals(book)) {
                found.add(Arrays.asList(columns.get(0).get(i), columns.get(1).get(i), columns.get(2).get(i), columns.get(3).get(i)));
            }
        }
        return found;
    }

    private static List<String> actions(View timeline, String book) {
        List<String> actions = new ArrayList<>();
        rows(timeline, book).forEach(row -> actions.add(row.get(0)));
        return actions;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of every shown view with this id, in layout order. */
    private static List<String> texts(View root, int id) {
        // Lays out first so that lists have bound their rows before the views are visited.
        layout(root);
        List<String> texts = new ArrayList<>();
        collect(root, v -> {
            if (v.getId() == id) texts.add(((TextView) v).getText().toString());
        });
        return texts;
    }

    /** The first shown text view with this text. */
    private static View find(View root, String text) {
        layout(root);
        List<View> found = new ArrayList<>();
        collect(root, v -> {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) found.add(v);
        });
        // Fails the test with the missing text when no visible view shows it.
        assertTrue(text + " not shown", !found.isEmpty());
        return found.get(0);
    }

    private static void layout(View root) {
        // Runs pending main-thread work first, then measures and lays out the whole window at its
        // current size.
        shadowOf(Looper.getMainLooper()).idle();
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(root.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, root.getRootView().getWidth(), root.getRootView().getHeight());
    }

    private static void collect(View view, Consumer<View> action) {
        // An INVISIBLE or GONE view is skipped together with all of its children, so texts inside
        // hidden parts are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        action.accept(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), action);
            }
        }
    }
}
