package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * One advanced (hardware) setting of the settings dialog, kept in advanceSettings.dat. status
 * mirrors isChecked as 1 or 0; the callers set both together.
 */
public class AdvanceSettingsModel implements Serializable {

    int id;
    int status;
    String advanceSettingName;
    boolean isChecked;

    public AdvanceSettingsModel(int id, int status, String advanceSettingName, boolean isChecked) {
        this.id = id;
        this.status = status;
        this.advanceSettingName = advanceSettingName;
        this.isChecked = isChecked;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdvanceSettingName() {
        return advanceSettingName;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
