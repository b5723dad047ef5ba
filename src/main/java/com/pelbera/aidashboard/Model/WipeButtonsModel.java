package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * One wipe action of the settings dialog, kept in wipeData.dat. status mirrors isSelected as 1 or
 * 0; the callers set both together.
 */
public class WipeButtonsModel implements Serializable {

    int id;
    int status;
    String settingName;
    boolean isSelected;

    public WipeButtonsModel(int id, int status, String settingName, boolean isSelected) {
        this.id = id;
        this.status = status;
        this.settingName = settingName;
        this.isSelected = isSelected;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSettingName() {
        return settingName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
