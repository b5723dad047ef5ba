/*
 * Describes one settings entry by an id, an int type, a name, an int drawable id and a list of
 * SettingsAppsModel values. Four constructors each set a different subset of these, and whatever a
 * constructor skips stays 0 or null.
 */
package com.pelbera.aidashboard.Model;

import java.util.ArrayList;

public class SettingsModel {

    int id;
    int type;
    String settingName;
    int drawableId;
    ArrayList<SettingsAppsModel> settingsAppsModels;

    public SettingsModel(int id, int drawableId, String settingName) {
        this.id = id;
        this.drawableId = drawableId;
        this.settingName = settingName;
    }

    /**
     * Sets only the name and the list, so the id, type and drawable id are 0.
     */
    public SettingsModel(String settingName, ArrayList<SettingsAppsModel> settingsAppsModels) {
        this.settingName = settingName;
        this.settingsAppsModels = settingsAppsModels;
    }


    /**
     * Sets the id, type and list, so the name stays null and the drawable id is 0.
     */
    public SettingsModel(int id, int type, ArrayList<SettingsAppsModel> settingsAppsModels) {
        this.id = id;
        this.type = type;
        this.settingsAppsModels = settingsAppsModels;
    }

    public ArrayList<SettingsAppsModel> getSettingsAppsModels() {
        return settingsAppsModels;
    }

    public void setSettingsAppsModels(ArrayList<SettingsAppsModel> settingsAppsModels) {
        this.settingsAppsModels = settingsAppsModels;
    }

    /**
     * Sets only the type, so the name and the list stay null and getSettingsAppsModels returns
     * null for such entries.
     */
    public SettingsModel(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getSettingName() {
        return settingName;
    }

    public void setSettingName(String settingName) {
        this.settingName = settingName;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
