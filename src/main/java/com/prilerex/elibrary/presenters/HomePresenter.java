/*
 * Fetches the home data and the feed through HomeApiService and hands each answer to the view via
 * ViewCallBack, which calls the success method only for a body whose status is true.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.HomeApiService;
import com.prilerex.elibrary.model.FeedsModel;
import com.prilerex.elibrary.model.HomeModel;

import java.lang.ref.WeakReference;

/**
 * Loads the home screen and the timeline feed for a weakly held view. Every failure reaches
 * onResponseFailure.
 */
public class HomePresenter {

    public interface View {
        void onHomeResponseSuccess(HomeModel homeModel);
        void onFeedsResponseSuccess(FeedsModel feedsModel);
        void onResponseFailure(String message);
    }

    /**
     * Held weakly so a pending request does not keep the view alive; if the view is collected
     * first, ViewCallBack drops the answer.
     */
    private WeakReference<View> view;

    public HomePresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    public void getHomeData() {
        ApiClient.getClient().create(HomeApiService.class).getHomeData()
                .enqueue(new ViewCallBack<>(view, View::onHomeResponseSuccess, View::onResponseFailure));
    }

    public void getFeedsData() {
        ApiClient.getClient().create(HomeApiService.class).getFeedsData()
                .enqueue(new ViewCallBack<>(view, View::onFeedsResponseSuccess, View::onResponseFailure));
    }
}
