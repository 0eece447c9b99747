/*
 * Retrofit endpoints that change the user's name and email, password or photo. The profile and
 * photo calls answer with a LoginModel carrying the updated user. The password call answers with a
 * plain status and message.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ProfileUpdateApiService {

    @FormUrlEncoded
    @POST("api/profile")
    Call<LoginModel> updateProfile(@Field("name") String name, @Field("email") String email);

    /**
     * The old and the new password travel together in one form.
     */
    @FormUrlEncoded
    @POST("api/password")
    Call<ServerModel> updatePassword(@Field("old_password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * The body holds the photo as the form part "image".
     */
    @POST("api/profile-photo")
    Call<LoginModel> updateProfilePhoto(@Body MultipartBody photo);
}
