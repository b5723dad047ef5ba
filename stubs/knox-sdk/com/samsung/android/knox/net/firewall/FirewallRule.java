/*
 * Stand-in for the Samsung Knox SDK's FirewallRule (com.samsung.android.knox.net.firewall), which
 * is not served here: an IP rule for one app, address type, address and port. Rules with the same
 * values are equal, so a rule can be removed with a copy of the one that was added.
 */
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.Objects;

public class FirewallRule {

    public enum RuleType {
        DENY(2);

        /**
         * This type's bit in the mask that Firewall.clearRules takes.
         */
        final int bit;

        RuleType(int bit) {
            this.bit = bit;
        }
    }

    final RuleType ruleType;
    final Firewall.AddressType addressType;
    private String ipAddress;
    private String portNumber;
    private AppIdentity application;

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setPortNumber(String portNumber) {
        this.portNumber = portNumber;
    }

    public void setApplication(AppIdentity application) {
        this.application = application;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FirewallRule)) {
            return false;
        }
        FirewallRule other = (FirewallRule) o;
        return ruleType == other.ruleType && addressType == other.addressType
                && Objects.equals(ipAddress, other.ipAddress)
                && Objects.equals(portNumber, other.portNumber)
                && Objects.equals(application, other.application);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleType, addressType, ipAddress, portNumber, application);
    }
}
