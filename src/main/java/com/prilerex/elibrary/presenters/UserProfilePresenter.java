/*
 * Handles the user's profile and notifications: updating name and email, changing the password,
 * uploading a new profile photo, fetching notifications and marking one as seen. Each method
 * builds its service from ApiClient, enqueues one asynchronous call and reports to a view held
 * through a weak reference. Profile and photo updates both reply with a LoginModel and share
 * onUpdateResponseSuccess, so the view cannot tell which one finished. A false status shows only a
 * toast, while HTTP and network errors reach onResponseFailure with a fixed or getCause-based
 * message.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.FcmApiService;
import com.prilerex.elibrary.apiservices.ProfileUpdateApiService;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ProfileNotificationModel;
import com.prilerex.elibrary.model.ServerModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class UserProfilePresenter  {
    public interface View {
        void onResponseFailure(String message);
        void onUpdateResponseSuccess(LoginModel loginModel);
        void onNotificationResponseSuccess(ProfileNotificationModel responseBody);
        void onPasswordUpdateSuccess(ServerModel responseBody);
    }

    /**
     * Weak, so a pending request does not keep the view alive. get() yields null after collection.
     */
    private WeakReference<View> view;

    public UserProfilePresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Returns null once the view is collected, and each callback checks for that before using the
     * view.
     */
    private View getView() throws NullPointerException {
        Objects.requireNonNull(view, "View is unavailable");
        return view.get();
    }

    public void updateProfile(String name, String email) {
        ProfileUpdateApiService profileUpdateApiService = ApiClient.getClient().create(ProfileUpdateApiService.class);
        // Passes name and email to the service unchanged.
        Call<LoginModel> loginModelCall = profileUpdateApiService.updateProfile(name, email);
        loginModelCall.enqueue(new PrilerexCallBack<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getStatus()) {
                            if (getView() != null) {
                                getView().onUpdateResponseSuccess(response.body());
                            }
                        } else {
                            PrilerexToast.showToastWithMessage("Unable to update. Try again!");
                        }
                    }
                } else {
                    // Any non-2xx reply, with or without an error body, gets the same fixed
                    // message; the error body is never read here.
                    if (getView() != null) {
                        getView().onResponseFailure("Some error occurred. Please try again later");
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                if(getView() != null) {
                    // Only this network-failure path uses PrilerexCallBack's getCause; the other
                    // update calls use a fixed message.
                    getView().onResponseFailure(super.getCause());
                }
            }
        });
    }

    /**
     * Success hands the ServerModel to onPasswordUpdateSuccess. The HTTP-error and network-failure
     * paths both send the same fixed message, and a false status gives only a toast.
     */
    public void updatePassword(String oldPassword, String newPassword) {
        ProfileUpdateApiService profileUpdateApiService = ApiClient.getClient().create(ProfileUpdateApiService.class);
        Call<ServerModel> serverModelCall = profileUpdateApiService.updatePassword(oldPassword, newPassword);
        serverModelCall.enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getStatus()) {
                            if (getView() != null) {
                                getView().onPasswordUpdateSuccess(response.body());
                            }
                        } else {
                            PrilerexToast.showToastWithMessage("Unable to update. Try again!");
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().onResponseFailure("Some error occurred. Please try again later");
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {
                if(getView() != null) {
                    getView().onResponseFailure("Some error occurred. Please try again later");
                }
            }
        });
    }

    public void updateProfilePhoto(File profilePhoto) {
        ProfileUpdateApiService profileUpdateApiService = ApiClient.getClient().create(ProfileUpdateApiService.class);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The file is read when the request body is written, not here, so it must still exist
        // until the call runs.
        RequestBody imageRequestBody = RequestBody.create(MediaType.parse("image/*"), profilePhoto);
        builder.addFormDataPart("image", profilePhoto.getName(), imageRequestBody);
        final MultipartBody multipartBody = builder.build();
        // The reply is a LoginModel routed to onUpdateResponseSuccess, the same callback a name
        // and email update uses.
        Call<LoginModel> uploadImage = profileUpdateApiService.updateProfilePhoto(multipartBody);
        uploadImage.enqueue(new PrilerexCallBack<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                if(response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getStatus()) {
                            if (getView() != null) {
                                getView().onUpdateResponseSuccess(response.body());
                            }
                        } else {
                            PrilerexToast.showToastWithMessage("Unable to update. Try again!");
                        }
                    }
                } else {
                    if (getView() != null) {
                        getView().onResponseFailure("Some error occurred. Please try again later");
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                if(getView() != null) {
                    getView().onResponseFailure("Some error occurred. Please try again later");
                }
            }
        });
    }

    /**
     * Unlike the three update methods, an HTTP error reaches the view only when Retrofit supplies
     * an error body. A network failure forwards the callback's getCause text.
     */
    public void getNotifications() {
        FcmApiService fcmApiService = ApiClient.getClient().create(FcmApiService.class);
        Call<ProfileNotificationModel> profileNotificationModelCall = fcmApiService.getNotifications();
        profileNotificationModelCall.enqueue(new PrilerexCallBack<ProfileNotificationModel>() {
            @Override
            public void onResponse(Call<ProfileNotificationModel> call, Response<ProfileNotificationModel> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        if(response.body().getStatus()) {
                            if(getView() != null) {
                                getView().onNotificationResponseSuccess(response.body());
                            }
                        } else {
                            PrilerexToast.showToastWithMessage("Something went wrong!");
                        }
                    }
                } else if(response.errorBody() != null) {
                    if(getView() != null) {
                        getView().onResponseFailure("Some error occurred. Please try again later");
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileNotificationModel> call, Throwable t) {
                if(getView() != null) {
                    getView().onResponseFailure(super.getCause());
                }
            }
        });
    }

    /**
     * The call returns nothing to the view on success. A false status shows a toast, an HTTP error
     * is ignored, and only a network failure reaches onResponseFailure.
     */
    public void makeNotificationSeen(String notificationId) {
        FcmApiService fcmApiService = ApiClient.getClient().create(FcmApiService.class);
        Call<ServerModel> serverModelCall = fcmApiService.notifSeen(notificationId);
        serverModelCall.enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        // Only a false status is acted on; a true status or a missing body ends
                        // the call silently.
                        if (!response.body().getStatus()) {
                            PrilerexToast.showToastWithMessage("Something went wrong!");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {
                if(getView() != null) {
                    getView().onResponseFailure("Some error occurred. Please try again later");
                }
            }
        });
    }
}
