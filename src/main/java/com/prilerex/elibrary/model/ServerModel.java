package com.prilerex.elibrary.model;

import com.google.gson.annotations.SerializedName;

/**
 * The plain answer of the server: a status and its message; the version check adds the app
 * version. The other answers extend it.
 */
public class ServerModel {

    @SerializedName("status")
    private boolean status;

    @SerializedName("message")
    private String message;

    @SerializedName("app_version")
    private String appVersion;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
