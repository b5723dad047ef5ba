/*
 * Stand-in for the Samsung Knox SDK's FirewallResponse (com.samsung.android.knox.net.firewall),
 * which is not served here: the outcome of one firewall call.
 */
package com.samsung.android.knox.net.firewall;

public class FirewallResponse {

    public enum Result {
        SUCCESS,
        FAILED
    }

    private final Result result;

    FirewallResponse(Result result) {
        this.result = result;
    }

    public Result getResult() {
        return result;
    }
}
