/*
 * Retrofit endpoints for login, sign-up, logout and the password-reset request. Login and sign-up
 * answer with LoginModel; the other two answer with a plain status.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.LoginModel;
import com.prilerex.elibrary.model.ServerModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApiService {

    @FormUrlEncoded
    @POST("api/login")
    Call<LoginModel> userLogin(@Field("email") String email, @Field("password") String password);

    /**
     * The full name goes as the form field "name", while email, password and contact keep their
     * own names.
     */
    @FormUrlEncoded
    @POST("api/register")
    Call<LoginModel> userRegister(@Field("name") String fullName, @Field("email") String email,
                                  @Field("password") String password, @Field("contact") String contact);

    @POST("api/logout")
    Call<ServerModel> userLogout();

    @FormUrlEncoded
    @POST("api/forgot-password")
    Call<ServerModel> forgotPassword(@Field("email") String email);
}
