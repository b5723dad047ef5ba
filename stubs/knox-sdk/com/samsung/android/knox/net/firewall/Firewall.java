/*
 * Stand-in for the Samsung Knox SDK's Firewall (com.samsung.android.knox.net.firewall), which is
 * not served here. It keeps in memory whether the firewall is on, its IP rules, and each app's
 * denied domains and allowed exceptions, and answers each call from that state: adding a rule
 * that is already there changes nothing and succeeds, removing one that is not there fails.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Firewall {

    public enum AddressType {
        IPV4,
        IPV6
    }

    private boolean enabled;
    private final List<FirewallRule> rules = new ArrayList<>();
    private final Map<AppIdentity, Set<String>> deniedDomains = new HashMap<>();
    private final Map<AppIdentity, Set<String>> allowedDomains = new HashMap<>();

    public Firewall() {
    }

    public synchronized FirewallResponse enableFirewall(boolean enable) {
        enabled = enable;
        return new FirewallResponse(FirewallResponse.Result.SUCCESS);
    }

    public synchronized FirewallResponse[] addRules(FirewallRule[] firewallRules) {
        FirewallResponse[] responses = new FirewallResponse[firewallRules.length];
        for (int i = 0; i < firewallRules.length; i++) {
            if (firewallRules[i] == null) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED);
                continue;
            }
            if (!rules.contains(firewallRules[i])) {
                rules.add(firewallRules[i]);
            }
            responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS);
        }
        return responses;
    }

    public synchronized FirewallResponse[] removeRules(FirewallRule[] firewallRules) {
        FirewallResponse[] responses = new FirewallResponse[firewallRules.length];
        for (int i = 0; i < firewallRules.length; i++) {
            responses[i] = new FirewallResponse(rules.remove(firewallRules[i])
                    ? FirewallResponse.Result.SUCCESS : FirewallResponse.Result.FAILED);
        }
        return responses;
    }

    /**
     * Removes the IP rules whose type's bit is set in ruleTypes.
     */
    public synchronized FirewallResponse[] clearRules(int ruleTypes) {
        for (int i = rules.size() - 1; i >= 0; i--) {
            if ((rules.get(i).ruleType.bit & ruleTypes) != 0) {
                rules.remove(i);
            }
        }
        return new FirewallResponse[]{new FirewallResponse(FirewallResponse.Result.SUCCESS)};
    }

    /**
     * Adds each rule's domains to its app's lists.
     */
    public synchronized FirewallResponse[] addDomainFilterRules(List<DomainFilterRule> domainFilterRules) {
        FirewallResponse[] responses = new FirewallResponse[domainFilterRules.size()];
        for (int i = 0; i < domainFilterRules.size(); i++) {
            DomainFilterRule rule = domainFilterRules.get(i);
            domainsOf(deniedDomains, rule.application).addAll(rule.denyList);
            domainsOf(allowedDomains, rule.application).addAll(rule.allowList);
            responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS);
        }
        return responses;
    }

    /**
     * Takes each rule's domains off its app's lists. A rule for an app that has no domain lists
     * fails.
     */
    public synchronized FirewallResponse[] removeDomainFilterRules(List<DomainFilterRule> domainFilterRules) {
        FirewallResponse[] responses = new FirewallResponse[domainFilterRules.size()];
        for (int i = 0; i < domainFilterRules.size(); i++) {
            DomainFilterRule rule = domainFilterRules.get(i);
            if (!deniedDomains.containsKey(rule.application) && !allowedDomains.containsKey(rule.application)) {
                responses[i] = new FirewallResponse(FirewallResponse.Result.FAILED);
                continue;
            }
            domainsOf(deniedDomains, rule.application).removeAll(rule.denyList);
            domainsOf(allowedDomains, rule.application).removeAll(rule.allowList);
            if (deniedDomains.get(rule.application).isEmpty() && allowedDomains.get(rule.application).isEmpty()) {
                deniedDomains.remove(rule.application);
                allowedDomains.remove(rule.application);
            }
            responses[i] = new FirewallResponse(FirewallResponse.Result.SUCCESS);
        }
        return responses;
    }

    private static Set<String> domainsOf(Map<AppIdentity, Set<String>> domains, AppIdentity application) {
        Set<String> set = domains.get(application);
        if (set == null) {
            set = new LinkedHashSet<>();
            domains.put(application, set);
        }
        return set;
    }
}
