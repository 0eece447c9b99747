/*
 * Runs a search query as an asynchronous API call and reports the outcome to a view held through a
 * weak reference. A body whose status is true goes to onSearchResultSuccess. Other replies get a
 * fixed message, and a transport failure gets a slightly different one, so the view can tell the
 * two apart only by text. Each callback reads the view again and reports nothing if it has been
 * collected.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.SearchApiService;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.model.SearchModel;

import java.lang.ref.WeakReference;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class SearchPresenter {

    public interface View{
        void onSearchResultSuccess(SearchModel response);
        void onSearchResultFailure(String message);
    }

    /**
     * Weak, so a pending request does not keep a finished screen alive. get() yields null once the
     * view is garbage-collected.
     */
    private WeakReference<View> view;
    public SearchPresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Returns null after the view is collected, which is why every callback checks it before each
     * use.
     */
    public View getView() throws NullPointerException {
        Objects.requireNonNull(view, "view is unavailable");
        return view.get();
    }

    public void getSearchResult(String query) {
        ApiClient.getClient().create(SearchApiService.class)
                .getSearchResult(query)
                .enqueue(new PrilerexCallBack<SearchModel>() {
                    @Override
                    public void onResponse(Call<SearchModel> call, Response<SearchModel> response) {
                        // Unsuccessful responses and empty bodies reach the view as a failure too.
                        if (getView() != null && response.isSuccessful() && response.body() != null) {
                            // The status flag in the body decides the outcome. An HTTP success
                            // whose status is false is still reported as a failure.
                            if (response.body().getStatus()) {
                                getView().onSearchResultSuccess(response.body());
                            } else {
                                if (getView() != null) {
                                    getView().onSearchResultFailure("Some error occurred");
                                }
                            }
                        } else if (getView() != null) {
                            getView().onSearchResultFailure("Some error occurred");
                        }
                    }

                    @Override
                    public void onFailure(Call<SearchModel> call, Throwable t) {
                        if (getView() != null) {
                            // The text differs from the HTTP-failure message, which marks this as
                            // a transport error rather than a server reply.
                            getView().onSearchResultFailure("Some error occurred. Please wait...");
                        }
                    }
                });
    }

}
