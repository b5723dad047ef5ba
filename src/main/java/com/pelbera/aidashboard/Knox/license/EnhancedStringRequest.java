/*
 * Builds a Volley GET request that hands the response body to the listener as a string and sends
 * the caller's headers. When headers is null, Volley's default headers are sent instead.
 */
package com.pelbera.aidashboard.Knox.license;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A GET StringRequest that also sends the given headers (none when null).
 */
public class EnhancedStringRequest extends StringRequest {

    /**
     * Stored as given; null means the default headers are used.
     */
    private final Map<String, String> headers;

    public EnhancedStringRequest(String url, Map<String, String> headers,
                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }
}
