/*
 * A single Retrofit GET that passes the search text as the query parameter q and answers with
 * SearchModel.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.SearchModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchApiService {

    @GET("api/search")
    Call<SearchModel> getSearchResult(@Query("q") String query);
}
