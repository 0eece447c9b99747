/*
 * Gson model of the library answer: ServerModel's fields plus the uploads under the key
 * "articles".
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The books the user has uploaded.
 */
public class UserLibraryModel extends ServerModel {

    @SerializedName("articles")
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Stands apart from BookItem: it maps title, author and image where BookItem uses name,
     * author_name and featured_image, so the two types are not interchangeable.
     */
    public static class Article {

        @SerializedName("id")
        private Integer id;

        @SerializedName("title")
        private String title;

        @SerializedName("author")
        private String author;

        @SerializedName("description")
        private String description;

        /**
         * A primitive float, so a missing rating reads as 0.0 rather than null.
         */
        @SerializedName("rating")
        private float rating;

        @SerializedName("image")
        private String image;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getDescription() {
            return description;
        }

        public float getRating() {
            return rating;
        }

        public String getImage() {
            return image;
        }
    }
}
