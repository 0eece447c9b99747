/*
 * Gson model of the notification list: ServerModel's fields plus a list of Datum. Each entry has
 * an id, name, description, time, type, an optional book id and the seen flag.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's notifications: "manual" ones carry a message, "automatic" ones a book id as well.
 */
public class ProfileNotificationModel extends ServerModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {

        @SerializedName("id")
        private Integer id;

        @SerializedName("name")
        private String name;

        @SerializedName("description")
        private String description;

        @SerializedName("created_at")
        private String createdAt;

        @SerializedName("type")
        private String type;

        /**
         * This is a boxed Integer, so an entry without a book id keeps null.
         */
        @SerializedName("book_id")
        private Integer bookId;

        /** 1 once seen, else 0. */
        @SerializedName("seen")
        private Integer seen;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getType() {
            return type;
        }

        public Integer getBookId() {
            return bookId;
        }

        /**
         * The seen flag can be set but has no getter here. For example, setSeen(1) changes only
         * this object in memory and makes no server call.
         */
        public void setSeen(Integer seen) {
            this.seen = seen;
        }
    }
}
