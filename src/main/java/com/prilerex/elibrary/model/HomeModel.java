/*
 * Gson model of the home answer, extending ServerModel with two counts and two lists. Categories
 * are flat records of id, name and image. Each HomeList has an id, a title and its own books as
 * Booklist, which is a plain BookItem.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The home screen: book count, unseen notices, categories and the home lists of books.
 */
public class HomeModel extends ServerModel {

    /**
     * This is a boxed Integer, so it is null when the key is missing rather than 0.
     */
    @SerializedName("unseen_notice")
    private Integer unseenNotice;

    @SerializedName("total_book")
    private Integer totalBook;

    /**
     * Each CategoriesList element is one category despite its name; the list itself is this field.
     */
    @SerializedName("categories")
    private List<CategoriesList> categoriesList;

    @SerializedName("home_lists")
    private List<HomeList> homeList;

    public Integer getUnseenNotice() {
        return unseenNotice;
    }

    public Integer getTotalBook() {
        return totalBook;
    }

    public List<CategoriesList> getCategoriesList() {
        return categoriesList;
    }

    public List<HomeList> getHomeList() {
        return homeList;
    }

    public static class CategoriesList {

        @SerializedName("id")
        private Integer id;

        @SerializedName("name")
        private String name;

        @SerializedName("image")
        private String image;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }

    public static class HomeList {

        @SerializedName("id")
        private Integer id;

        @SerializedName("title")
        private String title;

        /**
         * Each home list carries its own books, read from the key "books".
         */
        @SerializedName("books")
        private List<Booklist> booklists;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<Booklist> getBooklists() {
            return booklists;
        }

        /**
         * An empty subclass, because home list books need nothing beyond BookItem.
         */
        public static class Booklist extends BookItem {
        }
    }
}
