package com.pelbera.aidashboard.Model;

/**
 * One weekday of the add-event dialog. id runs 1 (Sunday) to 7 (Saturday); isSelected is the
 * day's check state.
 */
public class ScheduleDaysModel {

    int id;
    String dayName;
    boolean isSelected;

    public ScheduleDaysModel(int id, String dayName, boolean isSelected) {
        this.id = id;
        this.dayName = dayName;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public String getDayName() {
        return dayName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
