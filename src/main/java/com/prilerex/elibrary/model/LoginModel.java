/*
 * Gson model of the user answer: ServerModel's status and message plus a UserDetails. UserDetails
 * carries the id, token, full name, email and image url. Both classes have a setter, so a parsed
 * user can be replaced or its token changed on the client.
 */
package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login, register and profile updates: the user with the token that later calls send.
 */
public class LoginModel extends ServerModel {

    @SerializedName("user")
    private UserDetails userDetails;

    public UserDetails getUserDetails() {
        return userDetails;
    }

    /**
     * Replaces the whole user object.
     */
    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public static class UserDetails {

        @SerializedName("id")
        private Integer id;

        @SerializedName("token")
        private String token;

        @SerializedName("full_name")
        private String fullName;

        @SerializedName("email")
        private String email;

        @SerializedName("image_url")
        private String imageUrl;

        public Integer getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        /**
         * The only setter in UserDetails; it changes the token and leaves the other fields as
         * parsed.
         */
        public void setToken(String token) {
            this.token = token;
        }

        public String getFullName() {
            return fullName;
        }

        public String getEmail() {
            return email;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
