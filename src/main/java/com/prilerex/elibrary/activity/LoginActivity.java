/*
 * Login screen: validates the email and password fields, checks connectivity and calls
 * LoginPresenter to log in or to send a forgotten-password request. On a successful login the
 * answer is stored, the interests screen opens with the extra activity=login, and this screen
 * finishes. Every answer hides the progress bar, and failures show the message as a toast.
 */
package com.prilerex.elibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilerex.elibrary.R;
import com.prilerex.elibrary.helper.PrilerexActivity;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.presenters.LoginPresenter;
import com.prilerex.elibrary.utils.Utilities;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

/**
 * Log-in form with forgot password. A stored login goes on to the interests screen.
 */
public class LoginActivity extends PrilerexActivity implements View.OnClickListener, LoginPresenter.View {

    private EditText etxtEmail, etxtPassword;
    private Button btnLogIn;
    private TextView txtForgotPassword;
    private ProgressBar progressBar;

    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme before super.onCreate so the layout inflates with it.
        if (Utilities.getNightModeStatus()) {
            setTheme(R.style.AppThemeDark);
        } else
            setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initialiseViews();
        initialiseListener();
    }

    @Override
    protected void initialiseViews() {
        etxtEmail = findViewById(R.id.input_email);
        etxtPassword = findViewById(R.id.input_password);
        btnLogIn = findViewById(R.id.btn_log_in);
        txtForgotPassword = findViewById(R.id.txt_forgot_password);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initialiseListener() {
        btnLogIn.setOnClickListener(this);
        txtForgotPassword.setOnClickListener(this);
        loginPresenter = new LoginPresenter(this);
    }

    /**
     * Both actions need the email; only log in needs the password.
     */
    @Override
    public void onClick(View view) {
        String email = etxtEmail.getText().toString();
        String password = etxtPassword.getText().toString();
        // Checks run in order: email, then the password for the login button only, then the
        // network; the first that fails stops the request.
        if (email.isEmpty()) {
            etxtEmail.setError("Enter your email!");
            etxtEmail.requestFocus();
        } else if (view.getId() == R.id.btn_log_in && password.isEmpty()) {
            etxtPassword.setError("Enter password!");
            etxtPassword.requestFocus();
        } else if (!UtilitiesFunctions.isNetworkAvailable(this)) {
            PrilerexToast.showToastWithMessage("No internet connection!");
        } else {
            // The button's id picks the request; any other clicked view, such as the
            // forgot-password text, asks for a password reset.
            progressBar.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.btn_log_in) {
                loginPresenter.userLogin(email, password);
            } else {
                loginPresenter.forgotPassword(email);
            }
        }
    }

    @Override
    public void onLoginResponseSuccess(LoginModel loginModel) {
        progressBar.setVisibility(View.INVISIBLE);
        // The login is stored before the next screen opens, so the API client can read its token.
        Utilities.saveLoginResponse(loginModel);
        Intent intent = new Intent(this, UserInterestActivity.class);
        intent.putExtra("activity", "login");
        startActivity(intent);
        // Finishing removes the login screen from the back stack.
        finish();
    }

    @Override
    public void onForgotPasswordSuccess(ServerModel serverModel) {
        progressBar.setVisibility(View.INVISIBLE);
        PrilerexToast.showLongToastWithMessage(serverModel.getMessage());
    }

    /**
     * Logout and register are never triggered from this screen.
     */
    @Override
    public void onLogoutResponseSuccess(ServerModel serverModel) {

    }

    @Override
    public void onRegisterResponseSuccess(LoginModel loginModel) {

    }

    @Override
    public void onResponseFailure(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        PrilerexToast.showToastWithMessage(message);
    }
}
