package com.pelbera.aidashboard.Model;

/**
 * One choice of a date-range spinner. The id equals the list position.
 */
public class DateSelectionModel {

    int id;
    String dateStr;
    boolean isSelected;

    public DateSelectionModel(int id, String dateStr, boolean isSelected) {
        this.id = id;
        this.dateStr = dateStr;
        this.isSelected = isSelected;
    }

    /**
     * Only the label is returned, so it is the text the spinner shows.
     */
    @Override
    public String toString() {
        return dateStr;
    }
}
