/*
 * Declares the app's HTTP API as a Retrofit interface. Each method returns an unexecuted
 * Call<JsonObject> that the caller runs with execute or enqueue, and the response body is read as
 * a Gson JsonObject. A converter that handles Gson types must therefore be registered on the
 * Retrofit instance. Annotated paths resolve against that instance's base URL, while @Url methods
 * take the target address from the caller. Most writes send a JsonObject the caller builds, and
 * most reads pass a token as a query parameter.
 */
package com.pelbera.aidashboard.Extra;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RetrofitService {

    /**
     * The JsonObject is serialized as the whole request body, so the field names the server
     * expects are set entirely by the caller.
     */
    @POST("deviceRegistration")
    Call<JsonObject> profileDeviceRegister(@Body JsonObject jsonObject);

    @POST("savephoneHistory")
    Call<JsonObject> savePhoneHistory(@Body JsonObject jsonObject);

    @POST("checkForDeviceExist")
    Call<JsonObject> checkDeviceExists(@Body JsonObject jsonObject);

    @POST("deviceLogin")
    Call<JsonObject> checkUserAuthentication(@Body JsonObject jsonObject);

    @POST("forgotPassword")
    Call<JsonObject> forgotPassword(@Body JsonObject jsonObject);

    @POST("ProfileDeviceAuth")
    Call<JsonObject> profileDeviceAuthentication(@Body JsonObject jsonObject);

    @GET
    Call<JsonObject> getAuthenticate(@Url String url);

    /**
     * profile_id is appended as a query parameter to whatever URL the caller supplies, after any
     * query already in it.
     */
    @GET
    Call<JsonObject> getProfile(@Url String url, @Query("profile_id") String profile_id);

    @POST("add-profile-calendar-event")
    Call<JsonObject> addScheduleEvent(@Body JsonObject jsonObject);

    @POST("setDeviceLocation")
    Call<JsonObject> setDeviceLocation(@Body JsonObject jsonObject);

    @POST("profile-events-list")
    Call<JsonObject> getScheduleEventList(@Body JsonObject jsonObject);

    @POST("loginWithGoogle")
    Call<JsonObject> loginWithGoogle(@Body JsonObject jsonObject);

    @GET
    Call<JsonObject> updateDataOnServer(@Url String url);

    /**
     * Same endpoint as the filtered variant below, sent with only the token.
     */
    @GET("getProfileApplicationList/")
    Call<JsonObject> getAllApplicationList(@Query("token") String token);

    /**
     * Retrofit converts the int filters to their decimal text, so a value of 1 is sent as
     * added_to_dashboard=1.
     */
    @GET("getProfileApplicationList/")
    Call<JsonObject> getApplicationList(@Query("token") String token, @Query("added_to_dashboard") int added_to_dashboard, @Query("device_application_type") int device_application_type);

    /**
     * Each MultipartBody.Part carries its own form-data name, so the caller chooses the field
     * names; Retrofit omits a null part from the body.
     */
    @POST("update-profile-wallpaper")
    @Multipart
    Call<JsonObject> updateProfile(
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @Part MultipartBody.Part file3);

    @POST("update-profile-pin")
    Call<JsonObject> updatePin(@Body JsonObject jsonObject);

    @POST("delete-profile-wallpaper")
    Call<JsonObject> deleteWallpaper(@Body JsonObject jsonObject);

    @POST("delete-profile-calendar-event")
    Call<JsonObject> deleteScheduleEvent(@Body JsonObject jsonObject);

    @GET("get-device-web-application-shortcuts")
    Call<JsonObject> getWebShortcuts(@Query("token") String token);

    /**
     * Deletion goes through GET, with the item identified only by the token and id query
     * parameters.
     */
    @GET("delete-device-web-application-shortcuts")
    Call<JsonObject> deleteWebShortcut(@Query("token") String token, @Query("id") String id);

    @POST("store-device-web-application-shortcuts")
    Call<JsonObject> saveWebShortcuts(@Body JsonObject jsonObject);

    @GET("get-kids-user-payment-status")
    Call<JsonObject> checkPaymentStatus(@Query("token") String token, @Query("profile_id") String profile_id);

    /**
     * Posts to the same path as updateProfileSettings; the two differ only in the body the caller
     * builds.
     */
    @POST("update-kids-profile-setting")
    Call<JsonObject> updateAdvanceSettings(@Body JsonObject jsonObject);

    @GET
    Call<JsonObject> getDailyTimeLimit(@Url String url);

    @GET
    Call<JsonObject> getCounter(@Url String url);

    @POST("store-application-secure_web_browser-history")
    Call<JsonObject> addWebHistory(@Body JsonObject jsonObject);

    @GET("get-application-secure_web_browser-history")
    Call<JsonObject> getWebHistory(@Query("token") String token);

    @POST("store-application-usage-history")
    Call<JsonObject> uploadAppsAnalyticsData(@Body JsonObject jsonObject);

    @GET("get-application-usage-history")
    Call<JsonObject> getAppsAnalyticsData(@Query("token") String token);

    @POST("update-profile-schedule")
    Call<JsonObject> updateProfileSchedule(@Body JsonObject jsonObject);

    @POST("update-kids-profile-setting")
    Call<JsonObject> updateProfileSettings(@Body JsonObject jsonObject);

    @POST("saveDeviceApplication")
    Call<JsonObject> uploadDeviceApplication(@Body JsonObject jsonObject);

    @POST("update-kids-profile-wipe-details")
    Call<JsonObject> updateWipeDetails(@Body JsonObject jsonObject);

    @GET
    public Call<JsonObject> logoutUser(@Url String url);
}
