/*
 * Shows the logged-in user's name and picture above three tabs (favourites, library and
 * notifications) driven by a ViewPager linked to a TabLayout. A one-time stored flag makes the
 * screen open on the notifications tab and is cleared once used. A popup menu behind the menu icon
 * offers logout, profile editing, interests, an English/Nepali language toggle and a theme dialog,
 * with check marks mirroring the stored language and night-mode settings. The activity also serves
 * as the view for a LoginPresenter; of its callbacks, only the failure one acts, showing a toast
 * and hiding the progress bar. Theme choices arrive through onColorModeClicked, which applies and
 * stores them.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.dialogs.ChooseThemeDialogFragment;
import com.prilerex.elibrary.fragments.ProfileFavouriteFragment;
import com.prilerex.elibrary.fragments.ProfileLibraryFragment;
import com.prilerex.elibrary.fragments.ProfileNotificationFragment;
import com.prilerex.elibrary.helper.LocaleHelper;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.interfaces.OnColorModeClicked;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.LoginPresenter;
import com.prilerex.elibrary.utils.Utilities;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends PrilerexActivity implements View.OnClickListener, LoginPresenter.View,OnColorModeClicked {

    private TabLayout tabLayout;
    private ImageView back, menuProfile;
    private TextView tvUserName;
    private LoginPresenter loginPresenter;
    private ViewPager viewPager;
    private ProfileViewPagerAdapter profileViewPagerAdapter;
    private ProgressBar progressBar;
    private CircleImageView profileImage;
    private FloatingActionButton fabUserUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Theme is chosen before super.onCreate so the layout inflated below uses the stored light
        // or dark style.
        if(Utilities.getNightModeStatus()){
            setTheme(R.style.AppThemeDark);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initialiseViews();
        initialiseListener();
        // Reads the full name from the stored login response. onResume calls this again, so the
        // name is refreshed each time the screen returns to the foreground.
        setupUserData();
        profileViewPagerAdapter = new ProfileViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(profileViewPagerAdapter);

        // The flag is reset right after use, so only the first opening after a notification starts
        // on tab 2; later openings start on tab 0.
        if (Utilities.isFromNotification()) {
            viewPager.setCurrentItem(2);
            Utilities.saveFromNotification(false);
        }
        // Linking the tabs after setAdapter lets TabLayout build its three tabs from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupUserData() {
        tvUserName.setText(Utilities.getLoginResponse().getUserDetails().getFullName());
    }

    @Override
    protected void initialiseViews() {
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.profile_tab_layout);
        back = findViewById(R.id.back);
        menuProfile = findViewById(R.id.menu_profile);
        tvUserName = findViewById(R.id.tv_user_name);
        progressBar = findViewById(R.id.progress_bar);
        profileImage = findViewById(R.id.profile_image);
        fabUserUpload = findViewById(R.id.fab_user_upload);
        // The profile image is loaded through the application context, and only when a login
        // response is stored.
        if (Utilities.getLoginResponse() != null)
            Glide.with(PrilerexApplication.getAppContext())
                .load(Utilities.getLoginResponse().getUserDetails().getImageUrl()).into(profileImage);
    }

    @Override
    protected void initialiseListener() {
        back.setOnClickListener(this);
        menuProfile.setOnClickListener(this);
        // The presenter created here is the one the logout menu item calls later.
        loginPresenter = new LoginPresenter(this);
        fabUserUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.menu_profile:
                // The icon switches to its filled form while the popup is open; the dismiss
                // listener set in showUserMenuPopup switches it back.
                Glide.with(this).load(R.drawable.ic_menu_fill).into(menuProfile);
                showUserMenuPopup(v);
                break;

            case R.id.fab_user_upload:
                Intent intent = new Intent(this, UserUploadActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void showUserMenuPopup(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.inflate(R.menu.menu_user_profile);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // If the "selectedLanguage" key has never been written the language counts as "en". For
        // example, a stored "ne" checks the language item, while "en" or a missing key leaves it
        // unchecked.
        String lang = sharedPref.contains("selectedLanguage") ? sharedPref.getString("selectedLanguage", "") : "en";
        String langNepali = "ne";

        if (lang.equals(langNepali)) {
            popupMenu.getMenu().findItem(R.id.menu_language).setChecked(true);
        } else {
            popupMenu.getMenu().findItem(R.id.menu_language).setChecked(false);
        }

        // The theme item's check mark mirrors the same night-mode flag that onCreate uses to pick
        // the style.
        if(Utilities.getNightModeStatus()){
            popupMenu.getMenu().findItem(R.id.menu_theme).setChecked(true);
        } else {
            popupMenu.getMenu().findItem(R.id.menu_theme).setChecked(false);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_user_logout:
                        // Navigation does not wait for a presenter result (onLogoutResponseSuccess
                        // is empty). The toast and the jump to BoardingActivity happen right away,
                        // and NEW_TASK with CLEAR_TASK removes every activity of the task so back
                        // cannot return to the profile.
                        Utilities.saveLogoutResponse();
                        loginPresenter.userLogout();
                            Toast.makeText(ProfileActivity.this,"Logout Successful!!",Toast.LENGTH_SHORT).show();
                            progressBar.setVisibility(View.GONE);
                            Intent intent = new Intent(ProfileActivity.this, BoardingActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        return true;
                    case R.id.menu_edit_profile:
                        startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
                        return true;
                    case R.id.menu_user_interest:
                        startActivity(new Intent(ProfileActivity.this, UserInterestActivity.class));
                        return true;
                    case R.id.menu_language:
                        // The check mark stands for Nepali. A checked item switches the locale to
                        // "en" and an unchecked one switches it to "ne", and the mark is flipped
                        // to match. MainActivity is then started with CLEAR_TOP, so if it is
                        // already in the task, the activities above it, including this one, are
                        // removed.
                        if (item.isCheckable()) {
                            if (item.isChecked()) {
                                LocaleHelper.setLocale(ProfileActivity.this, "en");
                                item.setChecked(false);
                                Intent intent1 = new Intent(ProfileActivity.this, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            } else {
                                LocaleHelper.setLocale(ProfileActivity.this, "ne");
                                item.setChecked(true);
                                Intent intent1 = new Intent(ProfileActivity.this, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                            }
                            return true;
                        }
                        // falls through to the theme dialog when the item is not checkable
                    case R.id.menu_theme:
                        // Shows the theme dialog under the fragment tag "theme"; no theme is
                        // applied here.
                        showColorModePickupDialopg("theme");
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                Glide.with(ProfileActivity.this).load(R.drawable.ic_menu_unfill).into(menuProfile);
            }
        });

        popupMenu.show();
    }

    /**
     * Relaunches the splash screen as a fresh task with CLEAR_TASK and suppresses the transition
     * animation with zero resources.
     */
    private void restartApp() {
        Intent intent = new Intent(ProfileActivity.this, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onLoginResponseSuccess(LoginModel loginResponse) {

    }

    @Override
    public void onLogoutResponseSuccess(ServerModel logoutResponse) {

    }

    @Override
    public void onForgotPasswordSuccess(ServerModel forgotPasswordResponse) {

    }

    /**
     * The server message is ignored and a fixed text is shown instead; the progress bar is hidden
     * so a pending spinner does not stay on screen.
     */
    @Override
    public void onResponseFailure(String message) {
        PrilerexToast.showToastWithMessage("Something went wrong!");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onRegisterResponseSuccess(LoginModel loginResponse) {
    }

    @Override
    public void onColorModeClicked(boolean isNightMode) {
        // setTheme affects only views inflated afterwards, while setDefaultNightMode switches the
        // app-wide night mode. The stored flag is what this activity and MainActivity read in
        // onCreate to pick their style.
        if(isNightMode){
            setTheme(R.style.AppThemeDark);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            Utilities.setNightColorMode(true);
        } else {
            setTheme(R.style.AppTheme);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            Utilities.setNightColorMode(false);
        }
    }

    public class ProfileViewPagerAdapter extends FragmentPagerAdapter {

        public ProfileViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is created on each call. FragmentPagerAdapter asks for a position
            // only when its fragment is not already held by the FragmentManager.
            if (position == 0) {
                return new ProfileFavouriteFragment();
            } else if (position == 1) {
                return new ProfileLibraryFragment();
            } else if (position == 2) {
                return new ProfileNotificationFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, so tab 2 is labelled with the
            // notification string and shows the notification fragment.
            if (position == 0) {
                return getResources().getString(R.string.favourite);
            } else if (position == 1) {
                return getResources().getString(R.string.my_library);
            } else if (position == 2) {
                return getResources().getString(R.string.notification);
            }
            return null;
        }
    }

    private void showColorModePickupDialopg(String title){
        ChooseThemeDialogFragment colorModeDialog = new ChooseThemeDialogFragment();
        colorModeDialog.show(getSupportFragmentManager(), title);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupUserData();
    }
}
