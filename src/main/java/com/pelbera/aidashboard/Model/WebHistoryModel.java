package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * One visited page of the secure browser, kept in webHistory.dat. startTime and endTime are
 * "hh:mm:ss aa" text, date is "dd-MMMM-yyyy"; an empty endTime marks a visit still open. time is
 * the time spent, filled once the visit ends.
 */
public class WebHistoryModel implements Serializable {

    int id;
    String linkStr;
    String startTime;
    String endTime;
    String time;
    String date;

    public WebHistoryModel() {
    }

    public WebHistoryModel(String linkStr, String startTime, String endTime, String time, String date) {
        this.linkStr = linkStr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.time = time;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkStr() {
        return linkStr;
    }

    public void setLinkStr(String linkStr) {
        this.linkStr = linkStr;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
