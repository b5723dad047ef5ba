package com.pelbera.aidashboard.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson view of the login reply stored under profile_data, e.g.
 * {"status":1,"data":{"api_auth_token":"...","user_profiles":[{"id":7,...}]}}.
 * Only data.user_profiles[].id is mapped; every other key is ignored. A reply without
 * user_profiles gives a null list.
 */
public class ProfileData {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        @SerializedName("user_profiles")
        private List<UserProfile> userProfiles;

        public List<UserProfile> getUserProfiles() {
            return userProfiles;
        }
    }

    public static class UserProfile {

        @SerializedName("id")
        private Integer id;

        public Integer getId() {
            return id;
        }
    }
}
