package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * One use of an app, kept in appanalytics.dat. date is "dd-MMMM-yyyy", startTime and endTime are
 * "hh:mm:ss aa" text, and time is the usage time as the server reports it.
 */
public class ApplicationTimerModel implements Serializable {

    int id;
    String appName;
    String appPackageName;
    String date;
    String time;
    String startTime;
    String endTime;

    public ApplicationTimerModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
