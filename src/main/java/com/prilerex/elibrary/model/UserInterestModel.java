/*
 * Gson model of the interest answer: a list of Datum categories, each with an id, a name and the
 * user's choice flag.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The interest categories, each with the user's choice.
 */
public class UserInterestModel extends ServerModel {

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

        /** 1 when the user chose it, else 0. */
        @SerializedName("status")
        private int status;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * status is a primitive int, so a missing key reads as 0, the same as not chosen.
         */
        public int getStatus() {
            return status;
        }
    }
}
