/*
 * Stand-in for the Samsung Knox SDK's AppIdentity (com.samsung.android.knox), which is not served
 * here: names an app by package and, optionally, signature. Two identities for the same package
 * are equal, so rules added without a signature can be removed with one.
 */
package com.samsung.android.knox;

public class AppIdentity {

    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppIdentity)) {
            return false;
        }
        AppIdentity other = (AppIdentity) o;
        return packageName == null ? other.packageName == null : packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public String toString() {
        return packageName;
    }
}
