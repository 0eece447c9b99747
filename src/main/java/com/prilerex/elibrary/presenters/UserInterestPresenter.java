/*
 * Fetches the interest categories and sends the user's chosen ones back, reporting to a view held
 * through a weak reference. Both requests follow the same path. An HTTP success with a true status
 * goes to the view's success method. A false status only shows a toast. An HTTP error with an
 * error body gives a fixed failure message. A transport failure forwards the callback's getCause
 * text. The view has one failure method, so failures from fetching and from sending look the same
 * to it.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.apiservices.UserInterestApiService;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.model.UserInterestModel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserInterestPresenter {

    public interface View {
        void onInterestResponseSuccess(UserInterestModel myInterestModel);
        void onInterestResponseFailure(String errorMessage);
        void onSendResponseSuccess(ServerModel responseBody);
    }

    /**
     * Weak, so an unfinished request does not keep the view alive. After collection, get() yields
     * null.
     */
    private WeakReference<View> view;

    public UserInterestPresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Returns null once the view is collected, and each callback checks for that before calling
     * into the view.
     */
    public View getView() throws NullPointerException {
        Objects.requireNonNull(view, "view is unavailable");
        return view.get();
    }

    /**
     * Asynchronous: the categories arrive later through onInterestResponseSuccess, not as a return
     * value.
     */
    public void getInterestCategory() {
        UserInterestApiService apiService = ApiClient.getClient().create(UserInterestApiService.class);
        Call<UserInterestModel> call = apiService.getInterestCategory();
        call.enqueue(new PrilerexCallBack<UserInterestModel>() {
            @Override
            public void onResponse(Call<UserInterestModel> call, Response<UserInterestModel> response) {
                if(response.isSuccessful()) {
                    // An HTTP success with no body matches no branch, so neither the view nor the
                    // user is told anything.
                    if(response.body() != null) {
                        if(response.body().getStatus()) {
                            if(getView() != null) {
                                getView().onInterestResponseSuccess(response.body());
                            }
                        } else {
                            // The view's failure callback is not called on this path. Only the
                            // user sees the toast, which uses the application context and so shows
                            // even if the view is gone.
                            PrilerexToast.showToastWithMessage("Something went wrong. Try again!");
                        }
                    }
                } else if(response.errorBody() != null) {
                    // The view gets a fixed message whatever the error body holds, also when the
                    // body fails to read or is not JSON.
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(getView() != null) {
                        getView().onInterestResponseFailure("Something went wrong. Try again!");
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInterestModel> call, Throwable t) {
                if(getView() != null) {
                    // The message passed on is whatever PrilerexCallBack's getCause returns.
                    getView().onInterestResponseFailure(super.getCause());
                }
            }
        });
    }

    /**
     * The articles string is passed unchanged to UserInterestApiService.sendInterestCategory. Its
     * result comes back through onSendResponseSuccess.
     */
    public void sendInterestCategory(String articles) {
        UserInterestApiService apiService = ApiClient.getClient().create(UserInterestApiService.class);
        Call<ServerModel> call = apiService.sendInterestCategory(articles);
        call.enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                if(response.isSuccessful()) {
                    // As with the fetch, an HTTP success without a body reports nothing.
                    if(response.body() != null) {
                        if(response.body().getStatus()) {
                            if(getView() != null) {
                                getView().onSendResponseSuccess(response.body());
                            }
                        } else {
                            // A false status is shown to the user only; the view is not told.
                            PrilerexToast.showToastWithMessage("Something went wrong. Try again!");
                        }
                    }
                } else if(response.errorBody() != null) {
                    try {
                        // As in the fetch, the error body's content does not change the message
                        // the view gets, even when it fails to read or parse.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(getView() != null) {
                        // Send errors reuse onInterestResponseFailure, because the view has no
                        // failure method of its own for sending.
                        getView().onInterestResponseFailure("Something went wrong. Try again!");
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {
                // As with the fetch, the failure text comes from PrilerexCallBack's getCause.
                if(getView() != null) {
                    getView().onInterestResponseFailure(super.getCause());
                }
            }
        });
    }

}
