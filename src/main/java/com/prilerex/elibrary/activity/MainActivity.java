/*
 * Hosts a two-page swipeable screen, with a timeline page at index 0 and a home page at index 1,
 * and opens on the home page. It picks the light or dark theme from the stored night-mode flag
 * before any view is inflated. When the network is available it queues two server calls: one sends
 * the stored push token and the other compares the server's app version with this build. Back
 * presses first pop the fragment back stack; otherwise two presses within two seconds leave the
 * app.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.prilerex.elibrary.BuildConfig;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.FcmApiService;
import com.prilerex.elibrary.apiservices.HomeApiService;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.fragments.HomeFragmentNew;
import com.prilerex.elibrary.fragments.TimelineFragmentForOldDevices;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends PrilerexActivity implements View.OnClickListener {

    private ViewPager viewPagerMain;
    private Fragment timelineFragment, homeFragment;
    private boolean doubleBackToExitPressedOnce = false;
    private MainViewPagerAdapter mainViewPagerAdapter;
    private CoordinatorLayout mainContainer;

    // Initialize mobile ads.
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, not only the first, and the completion callback does nothing with
        // the status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the views inflated
        // below would keep the manifest theme.
        if(Utilities.getNightModeStatus()){
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The adapter is built in initialiseViews and its fragments in initialiseListener, so both
        // must run before setAdapter below.
        initialiseViews();
        initialiseListener();

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (viewPagerMain != null) {
            viewPagerMain.setAdapter(mainViewPagerAdapter);
            // Index 1 is the home fragment, so the home page shows first and the timeline is one
            // swipe to the left.
            viewPagerMain.setCurrentItem(1);
            mainViewPagerAdapter.notifyDataSetChanged();
        }

        // Both calls are skipped entirely when offline and are not retried later in this activity.
        if (UtilitiesFunctions.isNetworkAvailable(this)) {
            sendTokenToServer(Utilities.getFcmToken());
            checkAppVersion();
        }


    }

    @Override
    protected void initialiseViews() {
        viewPagerMain = findViewById(R.id.view_pager_main);
        mainContainer = findViewById(R.id.main_container);
        mainViewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager());
    }

    @Override
    protected void initialiseListener() {
        // The adapter hands out these exact instances from getItem rather than creating new ones
        // on each request.
        timelineFragment = new TimelineFragmentForOldDevices();
        homeFragment = new HomeFragmentNew();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


        }
    }

    public class MainViewPagerAdapter extends FragmentPagerAdapter {

        public MainViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are ever requested, because getCount returns 2, so the null
            // fallback is not reached by the pager.
            if (position == 0)
                return timelineFragment;
            else if (position == 1)
                return homeFragment;

            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public ViewPager getViewPager() {
        return viewPagerMain;
    }

    @Override
    public void onBackPressed() {
        // On the second press inside the window, the device home screen is brought up, this
        // activity is finished and the process is ended with System.exit.
        if (doubleBackToExitPressedOnce) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            System.exit(0);
            return;
        }
        // The exit flag is only armed when there is nothing to pop, so back first unwinds
        // fragments pushed on the support back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            this.doubleBackToExitPressedOnce = true;
        }

        // Every press that does not exit posts this reset. A first press at t=0 therefore allows
        // exit on a second press up to 2000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    public void sendTokenToServer(String token) {
        // Sends the token with an empty second argument; the result is not used on either success
        // or failure.
        Call<ServerModel> call = ApiClient.getClient().create(FcmApiService.class).sendFcmToken(token, "");
        call.enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                if (response.isSuccessful()) {

                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {

            }

        });
    }

    public void checkAppVersion() {
        // The version is parsed as an integer from the response body. The update dialog is
        // attached to the CoordinatorLayout found in initialiseViews.
        ApiClient.getClient().create(HomeApiService.class).checkAppVersion().enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                if (response.isSuccessful()) {
                    ServerModel serverModel = response.body();
                    if (serverModel != null) {
                        // The update dialog appears only when the server's version number is above
                        // this app's version code. For example, "31" shows it and "30" does not.
                        if (Integer.parseInt(serverModel.getAppVersion()) > BuildConfig.VERSION_CODE) {
                            UtilitiesFunctions.showAppUpdateDialog(MainActivity.this, mainContainer);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {
            }
        });
    }

}
