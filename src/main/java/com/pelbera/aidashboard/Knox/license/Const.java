/*
 * Holds the shared constants for the license flow. The request endpoints are built once, at class
 * load, by adding fixed paths to the base that getUrlBase returns. Alongside them sit the key
 * passed to Knox activation, the password that LoginService hashes before it authenticates,
 * preference keys and the retry limit.
 */
package com.pelbera.aidashboard.Knox.license;

public class Const {
    public static final String IOS="alpine";
    public static final String HARD_CODE_SUB_CODE="SUBSCRIPTION_CODE_PLACEHOLDER";
    public static   final String KNOX_LICENSE_SDK_KEY="KNOX_LICENSE_KEY_PLACEHOLDER";
    protected static final String URL_BASE="https://b2b.vendor.example/api/v1";
    public static final String BASIC_PASSWORD="BASIC_PASSWORD_PLACEHOLDER";
    /**
     * These static finals call getUrlBase while the class is being initialized. URL_BASE is a
     * compile-time constant, so it already holds its value when these initializers run.
     */
    public static final String AUTHENTICATE =getUrlBase()+"/authenticate/";
    public static final String REGISTER=getUrlBase()+"/register/";
    public static final String DEVICE_PROFILE_LICENCES=getUrlBase()+"/deviceprofilelicences/";
    public static final String DEVICE_DEVICE_DETAILS =getUrlBase()+"/setdevicedetails/";
    public static final String DEVICE_LOG_TO_CLOUD =getUrlBase()+"/setdevicelog/";
    public static final String DEVICE_PROVISION_STATUS =getUrlBase()+"/setdeviceprovisionstatus/";
    public static String ask_profile_name="ask_profile_name";
    public static final String PDP_WEB_PASS="PDP_WEB_PASS";
    public static final String PDP_WEB_LICENCE="PDP_WEB_LICENCE";
    public static final int PROFILE_ID=179;
    public static final String GENERAL_SERIAL_NUMBER="PDP_WEB_APP_SRNO";
    /**
     * LicenseManagerActivity's runnable activates again while the stored count is 0 to 3, and
     * redirects once the count reaches 4.
     */
    public static final int MAX_RETRY_COUNT=3;
    public static final String IGNORE_KNOX_LICENSE="ignore_knox_samsung_license";

    public static String getUrlBase() {
        return URL_BASE;
    }
}
