/*
 * Gson model of the fields every listed book shares, filled from JSON by the keys in
 * @SerializedName. It has only getters, so instances come from parsing.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

/**
 * A book as the lists show it; the book types of the answers extend it.
 */
public class BookItem {

    /**
     * This is a boxed Integer, so an absent id stays null instead of becoming 0.
     */
    @SerializedName("id")
    private Integer id;

    @SerializedName("name")
    private String name;

    @SerializedName("author_name")
    private String authorName;

    @SerializedName("description")
    private String description;

    @SerializedName("featured_image")
    private String featuredImage;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getDescription() {
        return description;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }
}
