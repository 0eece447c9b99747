package com.prilerex.elibrary.apiservices;

import com.prilerex.elibrary.helper.PrilerexApplication;
import com.prilerex.elibrary.utils.UtilitiesFunctions;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's callbacks, with the texts a failed call shows.
 */
public abstract class PrilerexCallBack<T> implements Callback<T> {

    /**
     * Why a call got no answer: no connection, or the server out of reach.
     */
    public String getCause() {
        if (!UtilitiesFunctions.isNetworkAvailable(PrilerexApplication.getAppContext())) {
            return "No internet connection!";
        }
        return "Unable to reach the server. Please try again later.";
    }

    /**
     * The "message" of a JSON error body, or a general text when there is none.
     */
    protected String getErrorMessage(Response<T> response) {
        try {
            if (response.errorBody() != null) {
                return new JSONObject(response.errorBody().string()).getString("message");
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return "Some error occurred. Please try again later";
    }
}
