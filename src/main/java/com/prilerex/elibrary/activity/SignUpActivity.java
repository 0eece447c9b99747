/*
 * Handles user registration. The sign-up button validates five fields, then sends name, email,
 * password and contact through LoginPresenter when a network is available. validateInput copies
 * the field texts into instance fields that onClick passes on, so it must run first. The presenter
 * reports back through LoginPresenter.View, and here only the register success and failure
 * callbacks act. A success saves the returned login data, clears the form and shows a snackbar
 * that offers to go to login.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.LoginPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

public class SignUpActivity extends PrilerexActivity implements View.OnClickListener, LoginPresenter.View {

    private EditText etxtFname, etxtEmail, etxtContact, etxtPassword, etxtRePassword;
    private LinearLayout mainLayoutContainer;
    private TextView btnSignUp;
    private ProgressBar progressBar;

    private LoginPresenter loginPresenter;

    /**
     * Filled by validateInput and read by onClick for the register call.
     */
    String fullName, email, contact, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initialiseViews();
        initialiseListener();
        // Keeps the keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void initialiseViews() {
        etxtFname = findViewById(R.id.input_name);
        etxtEmail = findViewById(R.id.input_email);
        etxtContact = findViewById(R.id.input_contact);
        etxtPassword = findViewById(R.id.input_password);
        etxtRePassword = findViewById(R.id.input_repassword);
        btnSignUp = findViewById(R.id.btn_sign_up);
        progressBar = findViewById(R.id.progress_bar);
        mainLayoutContainer = findViewById(R.id.container);
    }

    @Override
    protected void initialiseListener() {
        btnSignUp.setOnClickListener(this);
        loginPresenter = new LoginPresenter(this);
    }

    private boolean validateInput() {
        fullName = etxtFname.getText().toString();
        email = etxtEmail.getText().toString();
        contact = etxtContact.getText().toString();
        password = etxtPassword.getText().toString();

        // Fields are checked top to bottom, and only the first failing one gets an error and focus
        // before the method returns false.
        if (fullName.isEmpty()) {
            etxtFname.setError("Enter your full name!");
            etxtFname.requestFocus();
            return false;
        } else if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etxtEmail.setError("Enter valid email!");
            etxtEmail.requestFocus();
            return false;
        } else if (contact.isEmpty() || contact.length() < 10) {
            etxtContact.setError("Enter valid contact number!");
            etxtContact.requestFocus();
            return false;
        } else if (password.isEmpty()) {
            etxtPassword.setError("Enter password!");
            etxtPassword.requestFocus();
            return false;
        } else if (etxtRePassword.getText().toString().isEmpty()) {
            etxtRePassword.setError("Re-enter password!");
            etxtRePassword.requestFocus();
            return false;
        } else if (!password.equals(etxtRePassword.getText().toString())) {
            etxtRePassword.setError("Password does not match!");
            etxtRePassword.requestFocus();
            return false;
        }
        return true;
    }

    private void clearFields() {
        etxtFname.setText("");
        etxtEmail.setText("");
        etxtContact.setText("");
        etxtPassword.setText("");
        etxtRePassword.setText("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_up:
                if (validateInput()) {
                    // Shown before the network check and hidden again straight away when offline.
                    progressBar.setVisibility(View.VISIBLE);
                    if(UtilitiesFunctions.isNetworkAvailable(this)){
                        // The argument order is name, email, password, contact.
                        loginPresenter.userRegister(fullName, email, password, contact);
                    }else{
                        PrilerexToast.showToastWithMessage("No internet connection!");
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoginResponseSuccess(LoginModel loginModel) {

    }

    @Override
    public void onLogoutResponseSuccess(ServerModel loginModel) {

    }

    @Override
    public void onForgotPasswordSuccess(ServerModel serverModel) {

    }

    @Override
    public void onRegisterResponseSuccess(LoginModel loginModel) {
        // The response is stored before the form is cleared and the snackbar shown.
        Utilities.saveLoginResponse(loginModel);
        progressBar.setVisibility(View.INVISIBLE);
        clearFields();
        showSignupSuccessSnackBar();
    }

    @Override
    public void onResponseFailure(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        PrilerexToast.showToastWithMessage(message);
    }

    private void showSignupSuccessSnackBar() {
        Snackbar snackbar = Snackbar
                .make(mainLayoutContainer, "Successfully Registered!", Snackbar.LENGTH_LONG)
                .setAction("LOGIN", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Opens the login screen and finishes this one so that back does not
                        // return to the form.
                        startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
                        finish();
                    }
                });

        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        // 10 * 1000 ms is ten seconds, which replaces the LENGTH_LONG duration passed to make.
        snackbar.setDuration(10 * 1000);
        TextView textView = (sbView.findViewById(R.id.snackbar_text));
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
