/*
 * Process-wide holder for a single token string that the services share. getInstance lazily builds
 * the singleton and raises a counter, and releaseTokenRef lowers that counter.
 */
package com.pelbera.aidashboard.Knox.license;

public class TokenManager {

    private static int mCount = 0;
    private static String token = "";
    private static TokenManager instance = null;

    public static synchronized TokenManager getInstance() {

        if (instance == null) {
            instance = new TokenManager();
        }
        mCount++;
        return instance;
    }

    public static synchronized void releaseTokenRef() {

        mCount--;
    }

    public static String getToken() {

        return token;
    }

    public static synchronized void setToken(String value) {

        token = value;
    }
}
