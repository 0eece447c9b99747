/*
 * Edit-profile screen that fills its fields from the stored login and sends three kinds of change
 * through UserProfilePresenter. A tap on the photo opens the gallery; the picked image is saved to
 * a file and uploaded. Save and Update Password send the form fields. Each presenter callback
 * hides the progress bar that the request showed. Profile and photo answers both arrive in
 * onUpdateResponseSuccess, and isPhotoUpdate tells them apart.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ProfileNotificationModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.UserProfilePresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import java.io.File;
import java.io.IOException;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Changes the name and email, the password and the photo. Each answer replaces the stored login.
 */
public class EditProfileActivity extends PrilerexActivity implements View.OnClickListener, UserProfilePresenter.View {

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int GET_FROM_GALLERY = 3;

    private CircleImageView profileImage;
    private EditText etxtName, etxtEmail, etxtOldPassword, etxtNewPassword;
    private Button btnSaveProfile, btnUpdatePassword;
    private ProgressBar progressBar;

    private UserProfilePresenter userProfilePresenter;
    // Set while a new photo is being sent, so its answer marks the photo as changed for Home.
    private boolean isPhotoUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the views
        // inflate with it.
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        initialiseViews();
        initialiseListener();
        // Reads getUserDetails straight off the stored login, so this screen expects a login to be
        // stored.
        LoginModel.UserDetails userDetails = Utilities.getLoginResponse().getUserDetails();
        etxtName.setText(userDetails.getFullName());
        etxtEmail.setText(userDetails.getEmail());
        Glide.with(this).load(userDetails.getImageUrl()).into(profileImage);
    }

    @Override
    protected void initialiseViews() {
        profileImage = findViewById(R.id.profile_image);
        etxtName = findViewById(R.id.input_name);
        etxtEmail = findViewById(R.id.input_email);
        btnSaveProfile = findViewById(R.id.btn_save_profile);
        etxtOldPassword = findViewById(R.id.input_old_password);
        etxtNewPassword = findViewById(R.id.input_new_password);
        btnUpdatePassword = findViewById(R.id.btn_update_password);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialiseListener() {
        profileImage.setOnClickListener(this);
        btnSaveProfile.setOnClickListener(this);
        btnUpdatePassword.setOnClickListener(this);
        // The presenter is created here, so onClick can use it only after initialiseListener has
        // run.
        userProfilePresenter = new UserProfilePresenter(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_image:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_FROM_GALLERY);
                break;
            case R.id.btn_save_profile:
                // Name and email are sent as typed, with no empty check, unlike the password
                // fields.
                progressBar.setVisibility(View.VISIBLE);
                userProfilePresenter.updateProfile(etxtName.getText().toString(), etxtEmail.getText().toString());
                break;
            case R.id.btn_update_password:
                // Old password is checked first, so only one field shows an error at a time.
                if (etxtOldPassword.getText().toString().isEmpty()) {
                    etxtOldPassword.setError("Enter old password!");
                    etxtOldPassword.requestFocus();
                } else if (etxtNewPassword.getText().toString().isEmpty()) {
                    etxtNewPassword.setError("Enter new password!");
                    etxtNewPassword.requestFocus();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    userProfilePresenter.updatePassword(etxtOldPassword.getText().toString(), etxtNewPassword.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code is ignored.
        if (requestCode == GET_FROM_GALLERY && resultCode == RESULT_OK) {
            Uri selectedImageUri = data.getData();
            try {
                // The picked image is written to a file of its own, which is what gets uploaded.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                // The saved file takes the picked item's own file name.
                File photo = UtilitiesFunctions.persistImage(bitmap, UtilitiesFunctions.getFileName(this, selectedImageUri));
                // The preview shows before the server answers; the flag and the progress bar are
                // set only after decoding and saving succeed.
                profileImage.setImageBitmap(bitmap);
                isPhotoUpdate = true;
                progressBar.setVisibility(View.VISIBLE);
                userProfilePresenter.updateProfilePhoto(photo);
            } catch (IOException e) {
                // On an IOException nothing is sent and the flag stays unset.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpdateResponseSuccess(LoginModel loginModel) {
        progressBar.setVisibility(View.GONE);
        Utilities.saveLoginResponse(loginModel);
        if (isPhotoUpdate) {
            // The photo-change flag is saved, then cleared here, so a later name or email update
            // is not counted as a photo change.
            Utilities.savePhotoChange(true);
            isPhotoUpdate = false;
        }
        PrilerexToast.showToastWithMessage("Profile updated!");
    }

    @Override
    public void onPasswordUpdateSuccess(ServerModel responseBody) {
        progressBar.setVisibility(View.GONE);
        PrilerexToast.showToastWithMessage(responseBody.getMessage());
        // Both password fields are cleared only after a successful answer.
        etxtOldPassword.setText("");
        etxtNewPassword.setText("");
    }

    /**
     * Notifications are never asked for on this screen.
     */
    @Override
    public void onNotificationResponseSuccess(ProfileNotificationModel responseBody) {

    }

    @Override
    public void onResponseFailure(String message) {
        // Failure keeps the typed fields and only shows the server's message.
        progressBar.setVisibility(View.GONE);
        PrilerexToast.showToastWithMessage(message);
    }
}
