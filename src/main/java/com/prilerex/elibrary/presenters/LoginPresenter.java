/*
 * Sends the four account requests through a LoginApiService and routes each answer to its own view
 * method via ViewCallBack: the success method only for a body with status true, onResponseFailure
 * for everything else. Calls are enqueued and independent, so a view that starts several may get
 * the answers in any order.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.LoginApiService;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;

import java.lang.ref.WeakReference;

/**
 * Logs in, registers, logs out and asks for a password reset. Results go to a weakly held view;
 * a refusal reaches onResponseFailure with the server's message.
 */
public class LoginPresenter {

    public interface View {
        void onLoginResponseSuccess(LoginModel loginModel);
        void onLogoutResponseSuccess(ServerModel serverModel);
        void onForgotPasswordSuccess(ServerModel serverModel);
        void onRegisterResponseSuccess(LoginModel loginModel);
        void onResponseFailure(String message);
    }

    private WeakReference<View> view;

    public LoginPresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Builds a fresh service from ApiClient's client on every call; the presenter caches no
     * service.
     */
    private LoginApiService service() {
        return ApiClient.getClient().create(LoginApiService.class);
    }

    public void userLogin(String email, String password) {
        service().userLogin(email, password)
                .enqueue(new ViewCallBack<>(view, View::onLoginResponseSuccess, View::onResponseFailure));
    }

    /**
     * The four strings go to the service in parameter order; a successful registration answers
     * with a LoginModel, as a login does.
     */
    public void userRegister(String fullName, String email, String password, String contact) {
        service().userRegister(fullName, email, password, contact)
                .enqueue(new ViewCallBack<>(view, View::onRegisterResponseSuccess, View::onResponseFailure));
    }

    /**
     * Needs no stored login: the app clears it before calling.
     */
    public void userLogout() {
        service().userLogout()
                .enqueue(new ViewCallBack<>(view, View::onLogoutResponseSuccess, View::onResponseFailure));
    }

    public void forgotPassword(String email) {
        service().forgotPassword(email)
                .enqueue(new ViewCallBack<>(view, View::onForgotPasswordSuccess, View::onResponseFailure));
    }
}
