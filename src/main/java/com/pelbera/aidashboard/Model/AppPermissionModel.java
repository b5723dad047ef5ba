package com.pelbera.aidashboard.Model;

/**
 * One row of the permission checklist: its label and whether the permission is granted.
 */
public class AppPermissionModel {

    int id;
    String permissionName;
    boolean isPermissionGiven;

    public AppPermissionModel(int id, String permissionName, boolean isPermissionGiven) {
        this.id = id;
        this.permissionName = permissionName;
        this.isPermissionGiven = isPermissionGiven;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public boolean isPermissionGiven() {
        return isPermissionGiven;
    }
}
