/*
 * Uploads a book as a multipart request and lists what the user has uploaded.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.UserLibraryModel;
import com.prilerex.elibrary.model.UserUploadModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UserUploadApiService {

    @Multipart
    @POST("api/upload")
    Call<UserUploadModel> userUpload(@Part("title") RequestBody title, @Part("abstract") RequestBody abstractText,
                                     @Part MultipartBody.Part image, @Part MultipartBody.Part url);

    @GET("api/library")
    Call<UserLibraryModel> getUserLibrary();
}
