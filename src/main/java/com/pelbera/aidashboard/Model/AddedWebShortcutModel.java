/*
 * Holds one user-added web shortcut as a Java-serializable record: its name, URL, icon text and
 * selection flag, plus its cell on the grid. Setters exist only for id, name, URL, icon and
 * selection. The placement fields have no setters, so code outside this package can only fix them
 * through the full constructor.
 */
package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * A web shortcut for the dashboard, kept in webShortcuts.dat. row, column, position and location
 * place it on the dashboard grid like an AppModel; location is "row,column".
 */
public class AddedWebShortcutModel implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing
     * or retyping a field changes that value, and objects saved earlier then fail to deserialize.
     */
    int id;
    String webSiteName;
    String webSiteUrl;
    String websiteIcon;
    boolean isSelected;
    int row;
    int column;
    int position;
    String location;

    /**
     * Leaves the ints at 0, the strings null and isSelected false until the setters run.
     */
    public AddedWebShortcutModel() {
    }

    public AddedWebShortcutModel(int id, String webSiteName, String webSiteUrl, String websiteIcon, boolean isSelected, int row, int column, int position, String location) {
        this.id = id;
        this.webSiteName = webSiteName;
        this.webSiteUrl = webSiteUrl;
        this.websiteIcon = websiteIcon;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;
        this.position = position;
        this.location = location;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWebSiteName() {
        return webSiteName;
    }

    public void setWebSiteName(String webSiteName) {
        this.webSiteName = webSiteName;
    }

    public String getWebSiteUrl() {
        return webSiteUrl;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }

    public void setWebsiteIcon(String websiteIcon) {
        this.websiteIcon = websiteIcon;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getPosition() {
        return position;
    }

    public String getLocation() {
        return location;
    }
}
