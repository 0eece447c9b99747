/*
 * Loads the user's library and uploads a new item as a multipart request, reporting results to a
 * view held through a weak reference. The item is a title, an abstract text, an image and a second
 * file. A reply with a true status goes to the matching success callback, while a false status
 * only shows a toast. An HTTP error forwards the "message" field of the JSON error body to
 * onResponseFailure, as does a network failure with the callback's getCause text. Two private
 * helpers wrap the files and strings into request parts before the call is built.
 */
package com.prilerex.elibrary.presenters;

import android.util.Log;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.apiservices.UserUploadApiService;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.UserLibraryModel;
import com.prilerex.elibrary.model.UserUploadModel;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserLibraryPresenter {

    public interface View {
        void onLibraryResponseSuccess(UserLibraryModel userLibraryRequiredModel);
        void onUploadResponseSuccess(UserUploadModel userUploadModel);
        void onResponseFailure(String message);
    }

    /**
     * Weak, so a pending library load or upload does not keep the view alive. get() yields null
     * after collection.
     */
    private WeakReference<View> view;

    public UserLibraryPresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Returns null once the view is collected; every callback checks for that first.
     */
    private View getView() throws NullPointerException {
        Objects.requireNonNull(view, "View is unavailable");
        return view.get();
    }

    public void getUserLibrary() {
        UserUploadApiService userUploadApiService = ApiClient.getClient().create(UserUploadApiService.class);
        Call<UserLibraryModel> userLibraryModelCall = userUploadApiService.getUserLibrary();
        userLibraryModelCall.enqueue(new PrilerexCallBack<UserLibraryModel>() {
            @Override
            public void onResponse(Call<UserLibraryModel> call, Response<UserLibraryModel> response) {
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        // An HTTP success whose status is false shows a toast only, and a success
                        // with no body reports nothing.
                        if(response.body().getStatus()) {
                            if(getView() != null) {
                                getView().onLibraryResponseSuccess(response.body());
                            }
                        } else {
                            PrilerexToast.showToastWithMessage("Unable to load library. Try again!");
                        }
                    }
                } else if(response.errorBody() != null) {
                    try {
                        // The view is told only if the error body reads, parses as JSON and has a
                        // "message" string. If any of those fails, getString or the parse throws,
                        // the exception is only printed, and the view gets no callback.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        if(getView() != null) {
                            getView().onResponseFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserLibraryModel> call, Throwable t) {
                if(getView() != null) {
                    // Network failures pass on the text from PrilerexCallBack's getCause.
                    getView().onResponseFailure(super.getCause());
                }
            }
        });
    }

    /**
     * Sends four parts: title and abstractText as text bodies, and img and pdfFile as file parts
     * named "image" and "url". The files are read when OkHttp writes the request, not here, so
     * they must still exist until the call runs.
     */
    public void userUpload(final String title, final String abstractText, final File img, final File pdfFile) {

        UserUploadApiService userUploadApiService = ApiClient.getClient().create(UserUploadApiService.class);

        // Prepare the image file part
        MultipartBody.Part imagePart = prepareFilePart("image", img);

        // Prepare the file part sent as "url"
        MultipartBody.Part pdfPart = prepareFilePart("url", pdfFile);

        // Create the API call
        Call<UserUploadModel> call = userUploadApiService.userUpload(
                createPartFromString(title),
                createPartFromString(abstractText),
                imagePart,
                pdfPart
        );


        // Execute the request
        call.enqueue(new PrilerexCallBack<UserUploadModel>() {
            @Override
            public void onResponse(Call<UserUploadModel> call, Response<UserUploadModel> response) {
                // Logs each upload reply at error level, successful or not.
                Log.e("onResponse: ", String.valueOf(response));
                if(response.isSuccessful()) {
                    if(response.body() != null) {
                        if(response.body().getStatus()) {
                            if (getView() != null) {
                                getView().onUploadResponseSuccess(response.body());
                            }
                        } else {
                            // A false status reaches the user as a toast only, and
                            // onResponseFailure is not called.
                            PrilerexToast.showToastWithMessage("Unable to upload. Try again!");
                        }
                    }
                } else if(response.errorBody() != null) {
                    try {
                        // Same rule as the library load: only a readable JSON error body with a
                        // "message" string reaches the view, and other errors are only printed.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String message = jsonObject.getString("message");
                        if(getView() != null) {
                            getView().onResponseFailure(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserUploadModel> call, Throwable t) {
                if(getView() != null) {
                    getView().onResponseFailure(super.getCause());
                }
            }
        });
    }

    /**
     * Both file parts get the multipart/form-data media type whatever the file holds. Each is sent
     * with a filename made from System.currentTimeMillis() instead of the file's own name.
     */
    private MultipartBody.Part prepareFilePart(String partName, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData(partName, String.valueOf(System.currentTimeMillis()), requestFile);
    }

    private RequestBody createPartFromString(String partString) {
        // Text fields go out as bodies of the multipart/form-data media type, carrying the string
        // as given.
        return RequestBody.create(MultipartBody.FORM, partString);
    }

}
