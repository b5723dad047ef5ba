/*
 * Applies and removes Samsung Knox firewall rules that filter domains per app. For Chrome it turns
 * the firewall on, denies the package's DNS traffic on port 53 over IPv4 and IPv6, and then adds a
 * domain filter rule holding the blocked list and the exceptions. For any other package it only
 * adds or removes the domain filter rule. Each public method fetches the firewall through
 * EnterpriseDeviceManager for the stored Context. Rules are bound to an AppIdentity of package
 * name and signature; the signature is null in addDomainRulesForChrome and comes from
 * getPackageSignature in every other method.
 */
package com.pelbera.aidashboard.BlockDomain;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.net.firewall.DomainFilterRule;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallResponse;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.pelbera.aidashboard.Extra.SerializeObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BlockDomains {
    /**
     * Chrome's package name, used for both the port-53 rules and the domain filter rule in the
     * Chrome methods.
     */
    private final String chromiumPackageName = "com.android.chrome";
    private final Context context;

    public BlockDomains(Context cxt) {
        this.context = cxt;
    }

    public void addDomainRulesForChrome(ArrayList<String> filteredDomainList, ArrayList<String> exceptions) {
        // This adds to the caller's list itself, so the caller's list still holds the entry after
        // the call returns.
        filteredDomainList.add("*.googlezip.net");

        // Getting Firewall instance
        Firewall firewallPolicy = EnterpriseDeviceManager.getInstance(context).getFirewall();

        try {
            // A failure here is only printed, and the steps below go ahead unchanged.
            getPackageSignature(chromiumPackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Turning ON Firewall
        FirewallResponse.Result result = firewallPolicy.enableFirewall(true).getResult();
        if (FirewallResponse.Result.FAILED == result) {
            Log.e("BlockDomains", "onCreate: enableFirewall FAILED ");
            return;
        }
        Log.e("BlockDomains", "onCreate: enableFirewall SUCCESS ");

        // IP Rule to Block
        FirewallResponse[] responses = firewallPolicy.addRules(getRulesToBlockIPv4AndIPv6(chromiumPackageName, null));

        // Only the first entry of the response array decides the outcome; FAILED returns before
        // the domain filter is added.
        result = responses[0].getResult();
        if (FirewallResponse.Result.FAILED == result) {
            Log.e("BlockDomains", "onCreate: addRules FAILED ");
            return;
        }
        Log.e("BlockDomains", "onCreate: addRules SUCCESS ");

        List<DomainFilterRule> domainFilterRuleList = new ArrayList<>();
        // One rule pairs the blocked list with the exceptions for Chrome, with a null signature.
        domainFilterRuleList.add(new DomainFilterRule(new AppIdentity(chromiumPackageName, null), filteredDomainList, exceptions));
        responses = firewallPolicy.addDomainFilterRules(domainFilterRuleList);

        result = responses[0].getResult();
        if (FirewallResponse.Result.FAILED == result) {
            Log.e("BlockDomains", "onCreate: addDomainFilterRules FAILED ");
        } else {
            Log.e("BlockDomains", "onCreate: addDomainFilterRules SUCCESS ");
        }
    }

    /**
     * With isRemoveAllDomains set, it clears rules, turns the firewall off, removes the port-53
     * rules and the domain filter, then empties the saved list file. Otherwise it removes only the
     * port-53 rules and the given domain filter, and the firewall stays on.
     */
    public void removeDomainRulesForChrome(ArrayList<String> filteredDomainList, ArrayList<String> exceptions, boolean isRemoveAllDomains) {
        if (isRemoveAllDomains) {
            // This appends to the caller's exceptions list, which keeps the entry after the call.
            exceptions.add("*.googlezip.net");
        }

        // Getting Firewall instance
        Firewall firewallPolicy = EnterpriseDeviceManager.getInstance(context).getFirewall();
        if (isRemoveAllDomains) {
            try {
                // A failure from clearRules is only printed, and the removal steps below still
                // run.
                firewallPolicy.clearRules(15);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String appSignature = null;
        try {
            // If Chrome isn't installed, appSignature stays null and the rules below are built
            // with it.
            appSignature = getPackageSignature(chromiumPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            if (isRemoveAllDomains) {
                // Turning OFF Firewall
                FirewallResponse.Result result = firewallPolicy.enableFirewall(false).getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "onCreate: enableFirewall FAILED ");
                    return;
                }

                // IP Rule to Block
                FirewallResponse[] firewallResponses = firewallPolicy.removeRules(getRulesToBlockIPv4AndIPv6(chromiumPackageName, appSignature));

                // A FAILED first response returns early, leaving the domain filter and the saved
                // file as they were.
                result = firewallResponses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "onCreate: removeRules FAILED ");
                    return;
                }

                List<DomainFilterRule> domainFilterRuleList = new ArrayList<>();
                domainFilterRuleList.add(new DomainFilterRule(new AppIdentity(chromiumPackageName, appSignature), filteredDomainList, exceptions));
                firewallResponses = firewallPolicy.removeDomainFilterRules(domainFilterRuleList);

                result = firewallResponses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "onCreate: removeDomainFilterRules FAILED ");
                    return;
                }
                if (isRemoveAllDomains) {
                    // The file in the app's files directory is deleted, then
                    // SerializeObject.WriteSettings is called with an empty string under the same
                    // name.
                    String path = context.getFilesDir().getAbsolutePath();
                    File myFile = new File(path, "block_domain_website_list.dat");
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    SerializeObject.WriteSettings(context, "", "block_domain_website_list.dat");
                }
                Log.e("BlockDomains", "onCreate: removeDomainFilterRules SUCCESS ");

            } else {
                // IP Rule to Block
                FirewallResponse[] firewallResponses = firewallPolicy.removeRules(getRulesToBlockIPv4AndIPv6(chromiumPackageName, appSignature));

                FirewallResponse.Result result = firewallResponses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "onCreate: removeRules FAILED ");
                    return;
                }

                List<DomainFilterRule> domainFilterRuleList = new ArrayList<>();
                domainFilterRuleList.add(new DomainFilterRule(new AppIdentity(chromiumPackageName, appSignature), filteredDomainList, exceptions));
                firewallResponses = firewallPolicy.removeDomainFilterRules(domainFilterRuleList);

                result = firewallResponses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "onCreate: removeDomainFilterRules FAILED ");
                    return;
                }
                if (isRemoveAllDomains) {
                    String path = context.getFilesDir().getAbsolutePath();
                    File myFile = new File(path, "block_domain_website_list.dat");
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                    SerializeObject.WriteSettings(context, "", "block_domain_website_list.dat");
                }
                Log.e("BlockDomains", "onCreate: removeDomainFilterRules SUCCESS ");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 28 and above it reads the signing certificate history; below that it reads the
     * signatures field. Either way it returns the first entry in toCharsString's hex text form. A
     * package that isn't installed throws NameNotFoundException, which callers catch and then go
     * on with a null signature.
     */
    private String getPackageSignature(String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = packageInfo.signingInfo.getSigningCertificateHistory();
        } else {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            signatures = packageInfo.signatures;
        }
        return signatures[0].toCharsString();
    }

    /**
     * Returns IPv4 and IPv6 rules that deny DNS (port 53) traffic to any address for the given package.
     *
     * @param packageName
     * @param appSignature
     * @return Firewall Rule Array
     */
    private FirewallRule[] getRulesToBlockIPv4AndIPv6(String packageName, String appSignature) {
        // IP Rule to Block
        FirewallRule[] firewallRule = new FirewallRule[2];
        // IPv4 Rule
        firewallRule[0] = new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
        firewallRule[0].setIpAddress("*");
        firewallRule[0].setPortNumber("53");
        firewallRule[0].setApplication(new AppIdentity(packageName, appSignature));
        // IPv6 Rule
        firewallRule[1] = new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV6);
        firewallRule[1].setIpAddress("*");
        firewallRule[1].setPortNumber("53");
        firewallRule[1].setApplication(new AppIdentity(packageName, appSignature));
        return firewallRule;
    }

    /**
     * Unlike the Chrome path, this neither enables the firewall nor adds port-53 rules; it only
     * adds the package's domain filter rule.
     */
    public void addDomainRulesForNonChromiumPackage(String packageName, ArrayList<String> filteredDomainList, ArrayList<String> exceptions) {
        // Getting Firewall instance
        Firewall firewallPolicy = EnterpriseDeviceManager.getInstance(context).getFirewall();

        String appSignature = null;
        try {
            appSignature = getPackageSignature(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<DomainFilterRule> domainFilterRuleList = new ArrayList<>();
        domainFilterRuleList.add(new DomainFilterRule(new AppIdentity(packageName, appSignature), filteredDomainList, exceptions));
        FirewallResponse[] responses;
        try {
            responses = firewallPolicy.addDomainFilterRules(domainFilterRuleList);
            // A null response array is logged, and no result is read from it.
            if (responses != null) {

                FirewallResponse.Result result = responses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "addDomainRulesForNonChromiumPackage: FAILED");
                } else {
                    Log.e("BlockDomains", "addDomainRulesForNonChromiumPackage: SUCCESS");
                }
            } else {
                Log.e("BlockDomains", "addDomainRulesForNonChromiumPackage: Response NULL");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only this package's domain filter. The firewall's IP rules, such as Chrome's port-53
     * rules, stay.
     */
    public void removeDomainRulesForNonChromiumPackage(String packageName, ArrayList<String> filteredDomainList, ArrayList<String> exceptions) {
        // Getting Firewall instance
        Firewall firewallPolicy = EnterpriseDeviceManager.getInstance(context).getFirewall();

        String appSignature = null;
        try {
            appSignature = getPackageSignature(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        List<DomainFilterRule> domainFilterRuleList = new ArrayList<>();
        domainFilterRuleList.add(new DomainFilterRule(new AppIdentity(packageName, appSignature), filteredDomainList, exceptions));
        FirewallResponse[] responses;
        try {
            // This mirrors the add method, removing a rule built from the same package, lists and
            // signature lookup.
            responses = firewallPolicy.removeDomainFilterRules(domainFilterRuleList);
            if (responses != null) {
                FirewallResponse.Result result = responses[0].getResult();
                if (FirewallResponse.Result.FAILED == result) {
                    Log.e("BlockDomains", "removeDomainRulesForNonChromiumPackage: FAILED");
                } else {
                    Log.e("BlockDomains", "removeDomainRulesForNonChromiumPackage: SUCCESS");
                }
            } else {
                Log.e("BlockDomains", "removeDomainRulesForNonChromiumPackage: Response NULL");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
