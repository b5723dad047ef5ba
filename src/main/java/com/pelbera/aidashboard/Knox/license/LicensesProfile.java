/*
 * Gson model of one entry in the licence list the server returns. LicensesProfileService passes
 * its licence_name and licence_code on as an intent extra.
 */
package com.pelbera.aidashboard.Knox.license;

import com.google.gson.annotations.SerializedName;

public class LicensesProfile {
    @SerializedName("id")
    public int id;
    @SerializedName("licence_name")
    public String licence_name;
    @SerializedName("licence_code")
    public String licence_code;
    @SerializedName("maximum_quantity")
    public int maximum_quantity;
    @SerializedName("used_quantity")
    public int used_quantity;
    @SerializedName("profile_id")
    public String profile_id;
    @SerializedName("created_at")
    public String created_at;
    @SerializedName("updated_at")
    public String updated_at;
}
