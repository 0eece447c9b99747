package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of books with their ratings: the user's favourites, or the books of a category or home
 * list.
 */
public class FavouriteBookModel extends ServerModel {

    @SerializedName("books")
    private List<BooksList> booksList;

    public List<BooksList> getBooksList() {
        return booksList;
    }

    public static class BooksList extends BookItem {

        /** The average rating as text, e.g. "3.5". */
        @SerializedName("rating")
        private String rating;

        public String getRating() {
            return rating;
        }
    }
}
