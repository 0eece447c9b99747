/*
 * Presenter that runs BookApiService's calls and hands each answer to a View callback. Each public
 * method builds a fresh service through ApiClient and enqueues the call. It passes a ViewCallBack
 * holding the weak view reference plus a success and a failure method reference. readBook uses its
 * own callback instead and never reaches the view. Rating and review both return the book detail
 * but land in different View methods, while category and home list share one.
 */
package com.prilerex.elibrary.presenters;

import com.prilerex.elibrary.apiservices.ApiClient;
import com.prilerex.elibrary.apiservices.BookApiService;
import com.prilerex.elibrary.apiservices.PrilerexCallBack;
import com.prilerex.elibrary.helper.PrilerexToast;
import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.ServerModel;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Book details, favourites, ratings, reviews and the book lists of a category or home list, for
 * a weakly held view.
 */
public class BookPresenter {

    /**
     * The screen implements this interface and must implement every method, even those its own
     * calls never trigger.
     */
    public interface View {
        void onBookResponseSuccess(BookModel bookModel);
        void onCommentResponseSuccess(BookModel bookModel);
        void onCategoryBookResponseSuccess(FavouriteBookModel favouriteBookModel);
        void onFavouriteResponseSuccess(ServerModel serverModel);
        /**
         * Overloaded with the ServerModel version, so callers referring to it must fix
         * ViewCallBack's type arguments.
         */
        void onFavouriteResponseSuccess(FavouriteBookModel favouriteBookModel);
        void onResponseFailure(String message);
    }

    /**
     * A weak reference keeps a pending call from holding on to a screen that has gone away.
     */
    private WeakReference<View> view;

    public BookPresenter(View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Creates the service anew on every call rather than keeping one.
     */
    private BookApiService service() {
        return ApiClient.getClient().create(BookApiService.class);
    }

    public void getBookDetail(String bookId) {
        service().getBookDetail(bookId)
                .enqueue(new ViewCallBack<>(view, View::onBookResponseSuccess, View::onResponseFailure));
    }

    /**
     * status "1" adds the book to the favourites, "0" removes it.
     */
    public void sendUserFavourite(String bookId, String status) {
        // The explicit type arguments pick the ServerModel overload. The overloaded method
        // reference is inexact, so the diamond cannot infer them.
        service().sendUserFavourite(bookId, status)
                .enqueue(new ViewCallBack<View, ServerModel>(view, View::onFavouriteResponseSuccess, View::onResponseFailure));
    }

    /**
     * Counts a read. Success is silent; status false shows a toast and a failure is dropped.
     */
    public void readBook(String bookId) {
        // No view is involved, so nothing on screen depends on this call.
        service().readBook(bookId).enqueue(new PrilerexCallBack<ServerModel>() {
            @Override
            public void onResponse(Call<ServerModel> call, Response<ServerModel> response) {
                // A toast appears only for a successful HTTP answer whose status is false. HTTP
                // errors and a null body stay silent too.
                if (response.isSuccessful() && response.body() != null && !response.body().getStatus()) {
                    PrilerexToast.showToastWithMessage(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<ServerModel> call, Throwable t) {
                // A network failure is only logged.
                t.printStackTrace();
            }
        });
    }

    /**
     * The server answers with the refreshed book detail.
     */
    public void sendRating(String bookId, String rating) {
        // Lands in onBookResponseSuccess, the same method getBookDetail uses, because the answer
        // is a BookModel.
        service().sendRating(bookId, rating)
                .enqueue(new ViewCallBack<>(view, View::onBookResponseSuccess, View::onResponseFailure));
    }

    /**
     * The user's review replaces an earlier one; the answer is the refreshed book detail.
     */
    public void sendReview(String bookId, String review) {
        // Unlike sendRating, this lands in onCommentResponseSuccess.
        service().sendReview(bookId, review)
                .enqueue(new ViewCallBack<>(view, View::onCommentResponseSuccess, View::onResponseFailure));
    }

    public void getFavouriteBook() {
        // The explicit type arguments select the FavouriteBookModel overload of
        // onFavouriteResponseSuccess.
        service().getFavouriteBook()
                .enqueue(new ViewCallBack<View, FavouriteBookModel>(view, View::onFavouriteResponseSuccess, View::onResponseFailure));
    }

    public void getCategoryBook(String categoryId) {
        service().getCategoryBook(categoryId)
                .enqueue(new ViewCallBack<>(view, View::onCategoryBookResponseSuccess, View::onResponseFailure));
    }

    /**
     * Shares onCategoryBookResponseSuccess with getCategoryBook, so the view cannot tell from the
     * callback which of the two answered.
     */
    public void getHomeListBook(String homeListId) {
        service().getHomeListBook(homeListId)
                .enqueue(new ViewCallBack<>(view, View::onCategoryBookResponseSuccess, View::onResponseFailure));
    }
}
