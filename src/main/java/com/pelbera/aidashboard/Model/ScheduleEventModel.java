/*
 * Holds one schedule event as plain fields filled one at a time through setters after the
 * no-argument constructor. Being Serializable lets a whole list of events be written out and read
 * back. Only some fields have getters here: id, profileId and days are written but never read in
 * this class.
 */
package com.pelbera.aidashboard.Model;

import java.io.Serializable;

/**
 * One schedule event as listed by profile-events-list and cached in schedule.dat. Events made
 * together for several days share groupId, which is what a delete sends.
 */
public class ScheduleEventModel implements Serializable {

    int id;
    String profileId;
    String eventName;
    int days;
    String startTime;
    String endTime;
    String groupId;
    String day;

    /**
     * A fresh instance has null strings and zero ints until the setters run.
     */
    public ScheduleEventModel() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setDays(int days) {
        this.days = days;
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

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
