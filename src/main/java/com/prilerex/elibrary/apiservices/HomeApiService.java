/*
 * Retrofit GETs with no parameters, for the version check, the home screen data and the timeline.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.FeedsModel;
import com.prilerex.elibrary.model.HomeModel;
import com.prilerex.elibrary.model.ServerModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface HomeApiService {

    /**
     * The version comes back in ServerModel's app_version field.
     */
    @GET("api/app-version")
    Call<ServerModel> checkAppVersion();

    @GET("api/home")
    Call<HomeModel> getHomeData();

    @GET("api/feeds")
    Call<FeedsModel> getFeedsData();
}
