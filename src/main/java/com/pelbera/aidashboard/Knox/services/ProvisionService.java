/*
 * Reports a provisioning status string to the server using the shared token. Each handled intent's
 * "ProvisionStatus" extra is placed in the request path before the token from TokenManager. The
 * request is queued on the application's Volley queue, and both its success and error listeners
 * release the token reference and stop the service. When no token is stored yet, nothing is sent.
 */
package com.pelbera.aidashboard.Knox.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelbera.aidashboard.CustomDashboardApplication;
import com.pelbera.aidashboard.Knox.license.EnhancedStringRequest;
import com.pelbera.aidashboard.Knox.license.TokenManager;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ProvisionService extends IntentService
{
    private TokenManager tokenManager;
    private String status ="";

    public ProvisionService() {
        super("ProvisionService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent == null) {
            return;
        }
        tokenManager = TokenManager.getInstance();
        status = intent.getStringExtra("ProvisionStatus");
        updateProvisionStatus();
    }

    private void updateProvisionStatus()
    {
        String tokenValue = tokenManager.getToken();
        // The server path ends with the token, so without a token the status is dropped.
        if(tokenValue == null || tokenValue.length() <= 0 )
        {
            return;
        }
        String url ="https://api.service.example/api/v1/setdeviceprovisionstatus/" + status + '/' + tokenValue;
        // Only spaces are escaped, for example "In progress" becomes "In%20progress"; other
        // characters are left as they are.
        url = url.replaceAll(" ", "%20");
        EnhancedStringRequest stringRequest = new EnhancedStringRequest(url, null, createSuccessListener(), createErrorListener());
        CustomDashboardApplication.getInstance().addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> createSuccessListener()
    {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                releaseService();
            }
        };
    }

    private Response.ErrorListener createErrorListener()
    {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                releaseService();
            }
        };
    }

    private void releaseService()
    {
        tokenManager.releaseTokenRef();
        stopSelf();
    }
}
