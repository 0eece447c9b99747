package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.model.ServerModel;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Hands an answer to a presenter's weakly held view: a body with status true to success; status
 * false, an error body's "message" and a network failure to failure. A collected view hears
 * nothing.
 */
class ViewCallBack<V, T extends ServerModel> extends PrilerexCallBack<T> {

    interface Handler<V, A> {
        void on(V view, A answer);
    }

    private final WeakReference<V> view;
    private final Handler<V, T> success;
    private final Handler<V, String> failure;

    ViewCallBack(WeakReference<V> view, Handler<V, T> success, Handler<V, String> failure) {
        this.view = view;
        this.success = success;
        this.failure = failure;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        V view = this.view.get();
        if (view != null) {
            if (response.isSuccessful() && response.body() != null) {
                if (response.body().getStatus()) {
                    success.on(view, response.body());
                } else {
                    failure.on(view, response.body().getMessage());
                }
            } else {
                failure.on(view, getErrorMessage(response));
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        V view = this.view.get();
        if (view != null) {
            failure.on(view, getCause());
        }
    }
}
