/*
 * Gson model whose token field is filled from the JSON key "token".
 */
package com.pelbera.aidashboard.Knox.license;

import com.google.gson.annotations.SerializedName;

public class Tocken
{
    @SerializedName("token")
    public String token;
}
