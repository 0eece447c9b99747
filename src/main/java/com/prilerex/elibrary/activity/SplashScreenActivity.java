package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.utils.Utilities;

/**
 * SplashScreenActivity shows the logo for a fixed time.
 * If user is login, MainActivity is shown or else, BoardingActivity is shown.
 *
 * @see Intent
 */
public class SplashScreenActivity extends PrilerexActivity {
    private ImageView elibraryLogo;

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 2000;
    private Intent intent;
    private boolean fromNotification = false;
    private final Handler handler = new Handler();

    /**
     * @param savedInstanceState Bundle parameter that has saved state of Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // set theme
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        // The theme is chosen before super.onCreate and setContentView, so the window and the
        // inflated layout both use the night or day style.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        initialiseViews();
        initialiseListener();

        // by default, it opens MainActivity
        intent = new Intent(this, MainActivity.class);

        Bundle bundle = getIntent().getExtras();

        // A "notification_type" extra marks a launch from a notification. "automatic" with a
        // book_id targets DetailsActivity; without one only Home opens. Any other type targets
        // ProfileActivity and records the flag.
        if (bundle != null) {
            String notificationType = bundle.getString("notification_type");
            if (notificationType != null) {
                fromNotification = true;
                if (notificationType.equals("automatic")) {

                    // get notification data and open respective activity
                    String bookId = bundle.getString("book_id");
                    if (bookId != null) {

                        // The outgoing key is "bookID", not the incoming "book_id".
                        intent = new Intent(this, DetailsActivity.class);
                        intent.putExtra("bookID", bookId);

                    } else
                        fromNotification = false;
                } else {
                    intent = new Intent(this, ProfileActivity.class);
                    Utilities.saveFromNotification(true);
                }
            }
        }

        // After 2000 ms (2 s) the target screen is opened. The notification target opens above
        // Home only for a logged-in user. Logged-out users go to boarding, and the notification
        // target is dropped.
        handler.postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer.
             */

            @Override
            public void run() {

                // if user is login
                if (Utilities.isLogin()) {
                    // This method will be executed once the timer is over

                    // open Home
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));

                    // if activity's intent contains notification data
                    if (fromNotification)
                        startActivity(intent); //open respective activity

                    // close this activity
                    finish();
                } else {
                    // open BoardingActivity
                    startActivity(new Intent(SplashScreenActivity.this, BoardingActivity.class));

                    // close this activity
                    finish();
                }
            }
        }, SPLASH_TIME_OUT);

    }

    /**
     * Leaving during the splash drops the pending start of the next screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * This method is called to initialise different components of view
     */
    @Override
    protected void initialiseViews() {
        elibraryLogo = findViewById(R.id.elibrary_logo);
    }

    /**
     * This method is called to set listeners on different components of view
     */
    @Override
    protected void initialiseListener() {
        // Glide gets the application context, so the load is tied to the app's lifecycle rather
        // than this short-lived activity.
        Glide.with(PrilerexApplication.getAppContext())
                .load(R.drawable.ic_logo)
                .into(elibraryLogo);
    }
}
