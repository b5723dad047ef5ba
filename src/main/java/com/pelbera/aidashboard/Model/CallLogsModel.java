package com.pelbera.aidashboard.Model;

/**
 * One call-log entry. duration and date are display text; dateLong is the call time in
 * milliseconds used for filtering. type is "Incoming", "Outgoing", "Missed", "Rejected" or
 * "Blocked".
 */
public class CallLogsModel {

    int id;
    String name;
    String duration;
    String date;
    long dateLong;
    String type;
    boolean isSelected;

    public CallLogsModel(int id, String name, String duration, String date, long dateLong, String type, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.duration = duration;
        this.date = date;
        this.dateLong = dateLong;
        this.type = type;
        this.isSelected = isSelected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getDate() {
        return date;
    }

    public long getDateLong() {
        return dateLong;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
