/*
 * Gson model of the book detail answer. Status and message come from ServerModel, followed by one
 * Book and a list of SimilarBook, both extending BookItem. Book adds the file url, type, category,
 * date, favourite flag and comments, and each comment holds a User. FeedsModel reuses Comment and
 * User for the timeline's entries.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One book's details with its comments, and books of the same category.
 */
public class BookModel extends ServerModel {

    @SerializedName("book")
    private Book book;

    /**
     * Read from the JSON key similar_books, and null when that key is absent.
     */
    @SerializedName("similar_books")
    private List<SimilarBook> similarBooks;

    public Book getBook() {
        return book;
    }

    public List<SimilarBook> getSimilarBooks() {
        return similarBooks;
    }

    /**
     * Declared static so Gson can build it without an outer BookModel instance.
     */
    public static class Book extends BookItem {

        @SerializedName("url")
        private String url;

        @SerializedName("type")
        private String type;

        @SerializedName("category")
        private String category;

        @SerializedName("published_date")
        private String publishedDate;

        /** 1 when the user has it among the favourites, else 0. */
        @SerializedName("favourite")
        private Integer favourite;

        /**
         * The field is named comment but holds the whole list read from "comments".
         */
        @SerializedName("comments")
        private List<Comment> comment;

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public String getCategory() {
            return category;
        }

        public String getPublishedDate() {
            return publishedDate;
        }

        public Integer getFavourite() {
            return favourite;
        }

        public List<Comment> getComment() {
            return comment;
        }

        /**
         * The comment's writer comes both as user_id and as a nested user object.
         */
        public static class Comment {

            @SerializedName("user_id")
            private Integer userId;

            @SerializedName("comment")
            private String comment;

            /**
             * This is a boxed Double, so a comment without a rating keeps null.
             */
            @SerializedName("rating")
            private Double rating;

            @SerializedName("created_at")
            private String createdAt;

            @SerializedName("user")
            private User user;

            public Integer getUserId() {
                return userId;
            }

            public String getComment() {
                return comment;
            }

            public Double getRating() {
                return rating;
            }

            public String getCreatedAt() {
                return createdAt;
            }

            public User getUser() {
                return user;
            }
        }
    }

    /**
     * Adds nothing to BookItem; it is a separate type only for the similar_books list.
     */
    public static class SimilarBook extends BookItem {
    }

    /** A user as comments and feeds show one. */
    public static class User {

        /**
         * Only the first name and image are mapped, and Gson ignores any other user keys in the
         * JSON.
         */
        @SerializedName("first_name")
        private String firstName;

        @SerializedName("image")
        private String image;

        public String getFirstName() {
            return firstName;
        }

        public String getImage() {
            return image;
        }
    }
}
