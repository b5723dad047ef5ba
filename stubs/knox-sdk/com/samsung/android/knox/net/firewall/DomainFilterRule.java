/*
 * Stand-in for the Samsung Knox SDK's DomainFilterRule (com.samsung.android.knox.net.firewall),
 * which is not served here: the domains one app is denied, and the exceptions it is allowed.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.List;

public class DomainFilterRule {

    final AppIdentity application;
    final List<String> denyList;
    final List<String> allowList;

    public DomainFilterRule(AppIdentity application, List<String> denyList, List<String> allowList) {
        this.application = application;
        this.denyList = denyList == null ? new ArrayList<String>() : new ArrayList<>(denyList);
        this.allowList = allowList == null ? new ArrayList<String>() : new ArrayList<>(allowList);
    }
}
