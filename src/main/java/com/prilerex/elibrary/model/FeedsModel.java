/*
 * Gson model of the timeline answer: a list of Datum entries. Each entry has its type text, the
 * acting user (BookModel's User type), a book and a time. The book here is FeedsModel.Book, which
 * adds a favourite count and the comments to BookItem.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The timeline: favourites ("fab"), uploads ("uploaded") and reviews ("review"), newest first.
 */
public class FeedsModel extends ServerModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        /**
         * Callers compare this text against the entry kinds to tell entries apart; the model
         * itself does no check.
         */
        @SerializedName("type")
        private String type;

        @SerializedName("user")
        private BookModel.User user;

        @SerializedName("book")
        private Book book;

        @SerializedName("updated_time")
        private String updatedTime;

        public String getType() {
            return type;
        }

        public BookModel.User getUser() {
            return user;
        }

        public Book getBook() {
            return book;
        }

        public String getUpdatedTime() {
            return updatedTime;
        }
    }

    /**
     * Differs from BookModel.Book: it carries favourite_count and comments, but no url, category
     * or favourite flag.
     */
    public static class Book extends BookItem {

        @SerializedName("favourite_count")
        private Integer favouriteCount;

        @SerializedName("comments")
        private List<BookModel.Book.Comment> comment;

        public Integer getFavouriteCount() {
            return favouriteCount;
        }

        public List<BookModel.Book.Comment> getComment() {
            return comment;
        }
    }
}
