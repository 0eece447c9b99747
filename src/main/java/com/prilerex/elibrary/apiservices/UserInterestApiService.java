/*
 * Reads the interest categories and stores the user's picks. Both use the path api/interests, by
 * GET and by POST respectively.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.ServerModel;
import com.prilerex.elibrary.model.UserInterestModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface UserInterestApiService {

    /**
     * Each category in the answer carries the user's choice as its status.
     */
    @GET("api/interests")
    Call<UserInterestModel> getInterestCategory();

    /**
     * The chosen category ids joined by commas, e.g. "3,7".
     */
    @FormUrlEncoded
    @POST("api/interests")
    Call<ServerModel> sendInterestCategory(@Field("articles") String articles);
}
