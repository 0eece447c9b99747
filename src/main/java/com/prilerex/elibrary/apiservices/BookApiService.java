/*
 * Retrofit endpoints for one book and for book lists. Each method only builds a Call, and nothing
 * is sent until the caller enqueues or executes it. The POSTs send the book id as a form field,
 * with at most one other value. The three list reads (favourites, category and home list) all
 * answer with the same FavouriteBookModel shape.
 */
package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.model.BookModel;
import com.prilerex.elibrary.model.FavouriteBookModel;
import com.prilerex.elibrary.model.ServerModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookApiService {

    @GET("api/book")
    Call<BookModel> getBookDetail(@Query("book_id") String bookId);

    /**
     * status "1" adds the book to the favourites, "0" removes it.
     */
    @FormUrlEncoded
    @POST("api/favourite")
    Call<ServerModel> sendUserFavourite(@Field("book_id") String bookId, @Field("status") String status);

    @FormUrlEncoded
    @POST("api/read")
    Call<ServerModel> readBook(@Field("book_id") String bookId);

    /**
     * The rating goes as text, and the answer is a whole BookModel rather than a bare status.
     */
    @FormUrlEncoded
    @POST("api/rating")
    Call<BookModel> sendRating(@Field("book_id") String bookId, @Field("rating") String rating);

    /**
     * Like sendRating, this answers with the full BookModel.
     */
    @FormUrlEncoded
    @POST("api/review")
    Call<BookModel> sendReview(@Field("book_id") String bookId, @Field("review") String review);

    @GET("api/favourites")
    Call<FavouriteBookModel> getFavouriteBook();

    @GET("api/category-books")
    Call<FavouriteBookModel> getCategoryBook(@Query("category_id") String categoryId);

    @GET("api/home-list-books")
    Call<FavouriteBookModel> getHomeListBook(@Query("home_list_id") String homeListId);
}
