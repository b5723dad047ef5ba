package com.pelbera.aidashboard.Model;

/**
 * One item of a settings section: an icon resource and a label. The id equals the item's
 * position in its section.
 */
public class SettingsAppsModel {

    int id;
    int drawableId;
    String settingName;

    public SettingsAppsModel(int id, int drawableId, String settingName) {
        this.id = id;
        this.drawableId = drawableId;
        this.settingName = settingName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getSettingName() {
        return settingName;
    }
}
