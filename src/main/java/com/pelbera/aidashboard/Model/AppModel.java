/*
 * Carries one app record as a mutable bean: an id, package text, version, info and SDK strings,
 * the install date as text and as a long time, category data, several state flags, and a row,
 * column and position with a location string. Several constructors fill different subsets, and
 * every field a constructor skips keeps its Java default of 0, false or null until a setter runs.
 * It implements Serializable, and all of its fields are primitives or strings. The getters and
 * setters read and write the fields directly, with no validation.
 */
package com.pelbera.aidashboard.Model;

import java.io.Serializable;

public class AppModel implements Serializable {

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * going through the accessors.
     */
    int id;
    boolean isSelected;
    boolean isSystemApp;
    boolean isWebShortCut;
    boolean isLocked;
    int viewType;
    String packageDetails;
    String appVersion;
    String appInfo;
    String targetSdk;
    /**
     * The install date is held twice, as text here and as a long below, and setting one leaves the
     * other unchanged.
     */
    String dateInstalled;
    long appInstallTime;
    String appCategory;
    /**
     * This is a string rather than an int, so any size stored here is text.
     */
    String categoryAppsSize;
    boolean isShowAllApp;
    boolean isUpgradableApp;
    boolean isAfterDateInstall;
    int row;
    int column;
    int position;
    String location;




    /**
     * Leaves every field at its default, so the record must be filled through setters.
     */
    public AppModel() {
    }

    /**
     * Sets only the package text: new AppModel("x") has id 0, every flag false and every other
     * string null.
     */
    public AppModel(String packageDetails) {
        this.packageDetails = packageDetails;
    }



    /**
     * Sets the id, selection flag, package text and info, while the version, SDK, date, other
     * flags and grid fields stay at their defaults.
     */
    public AppModel(int id, boolean isSelected, String packageDetails, String appInfo) {
        this.id = id;
        this.isSelected = isSelected;
        this.packageDetails = packageDetails;
        this.appInfo = appInfo;
    }

    /**
     * Adds the system flag, version, target SDK and install-date text to the shorter form, while
     * the web shortcut flag and the grid fields stay false and 0.
     */
    public AppModel(int id, boolean isSelected, boolean isSystemApp, String packageDetails, String appVersion, String appInfo, String targetSdk, String dateInstalled) {
        this.id = id;
        this.isSelected = isSelected;
        this.isSystemApp = isSystemApp;
        this.packageDetails = packageDetails;
        this.appVersion = appVersion;
        this.appInfo = appInfo;
        this.targetSdk = targetSdk;
        this.dateInstalled = dateInstalled;
    }

    /**
     * Fills more fields than any other constructor, including row, column, position and location,
     * but view type, lock, category, install time and the show-all, upgradable and after-date
     * flags are still left at defaults and need setters.
     */
    public AppModel(int id, boolean isSelected, boolean isSystemApp, boolean isWebShortCut, String packageDetails, String appVersion, String appInfo, String targetSdk, String dateInstalled, int row, int column, int position, String location) {
        this.id = id;
        this.isSelected = isSelected;
        this.isSystemApp = isSystemApp;
        this.isWebShortCut = isWebShortCut;
        this.packageDetails = packageDetails;
        this.appVersion = appVersion;
        this.appInfo = appInfo;
        this.targetSdk = targetSdk;
        this.dateInstalled = dateInstalled;
        this.row = row;
        this.column = column;
        this.position = position;
        this.location = location;
    }

    /**
     * Boolean setters drop the "is" prefix, so the field isLocked is written by setLocked.
     */
    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPackageDetails() {
        return packageDetails;
    }

    public void setPackageDetails(String packageDetails) {
        this.packageDetails = packageDetails;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }

    public void setSystemApp(boolean systemApp) {
        isSystemApp = systemApp;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getTargetSdk() {
        return targetSdk;
    }

    public void setTargetSdk(String targetSdk) {
        this.targetSdk = targetSdk;
    }

    public String getDateInstalled() {
        return dateInstalled;
    }

    public void setDateInstalled(String dateInstalled) {
        this.dateInstalled = dateInstalled;
    }

    public boolean isWebShortCut() {
        return isWebShortCut;
    }

    public void setWebShortCut(boolean webShortCut) {
        isWebShortCut = webShortCut;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getCategoryAppsSize() {
        return categoryAppsSize;
    }

    public void setCategoryAppsSize(String categoryAppsSize) {
        this.categoryAppsSize = categoryAppsSize;
    }

    public boolean isAfterDateInstall() {
        return isAfterDateInstall;
    }

    public void setAfterDateInstall(boolean afterDateInstall) {
        isAfterDateInstall = afterDateInstall;
    }

    public boolean isShowAllApp() {
        return isShowAllApp;
    }

    public void setShowAllApp(boolean showAllApp) {
        isShowAllApp = showAllApp;
    }

    public long getAppInstallTime() {
        return appInstallTime;
    }

    public void setAppInstallTime(long appInstallTime) {
        this.appInstallTime = appInstallTime;
    }

    public boolean isUpgradableApp() {
        return isUpgradableApp;
    }

    public void setUpgradableApp(boolean upgradableApp) {
        isUpgradableApp = upgradableApp;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Prints all 21 fields on one line, wrapping the strings and the three grid ints in single
     * quotes; a record from new AppModel("x") shows packageDetails='x', row='0' and
     * appVersion='null'.
     */
    @Override
    public String toString() {
        return "AppModel{" +
                "id=" + id +
                ", viewType=" + viewType +
                ", isSelected=" + isSelected +
                ", isSystemApp=" + isSystemApp +
                ", isWebShortCut=" + isWebShortCut +
                ", isLocked=" + isLocked +
                ", isAfterDateInstall=" + isAfterDateInstall +
                ", isShowAllApp=" + isShowAllApp +
                ", isUpgradableApp=" + isUpgradableApp +
                ", appInstallTime=" + appInstallTime +
                ", packageDetails='" + packageDetails + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appInfo='" + appInfo + '\'' +
                ", targetSdk='" + targetSdk + '\'' +
                ", dateInstalled='" + dateInstalled + '\'' +
                ", appCategory='" + appCategory + '\'' +
                ", categoryAppsSize='" + categoryAppsSize + '\'' +
                ", row='" + row + '\'' +
                ", column='" + column + '\'' +
                ", position='" + position + '\'' +
                ", location='" + location + '\'' +
                '}';
    }
}
