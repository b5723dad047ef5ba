package com.pelbera.aidashboard.Extra;

import com.google.gson.JsonObject;

import retrofit2.Response;

/**
 * Receives the reply of an APIManager request made for a screen.
 */
public interface OnResponseListener {

    void onSuccess(Response<JsonObject> response);

    void onFailed(Throwable t);
}
