/*
 * Pairs an id with a daily time given three ways: a text label, a TimeUnit and a long amount. It
 * implements Serializable, and its toString returns only the label.
 */
package com.pelbera.aidashboard.Model;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class DailyTimerModel implements Serializable {

    int id;
    String dailyTimeStr;
    /**
     * The unit and the amount are stored independently and are never converted here, so dailyTime
     * has meaning only when it is read together with dailyTimeUnit.
     */
    TimeUnit dailyTimeUnit;
    long dailyTime;

    public DailyTimerModel() {
    }

    public DailyTimerModel(int id, String dailyTimeStr, TimeUnit dailyTimeUnit, long dailyTime) {
        this.id = id;
        this.dailyTimeStr = dailyTimeStr;
        this.dailyTimeUnit = dailyTimeUnit;
        this.dailyTime = dailyTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDailyTimeStr() {
        return dailyTimeStr;
    }

    public void setDailyTimeStr(String dailyTimeStr) {
        this.dailyTimeStr = dailyTimeStr;
    }

    public TimeUnit getDailyTimeUnit() {
        return dailyTimeUnit;
    }

    public void setDailyTimeUnit(TimeUnit dailyTimeUnit) {
        this.dailyTimeUnit = dailyTimeUnit;
    }

    public long getDailyTime() {
        return dailyTime;
    }

    public void setDailyTime(long dailyTime) {
        this.dailyTime = dailyTime;
    }

    /**
     * Returns the label alone, so string conversion shows it, and the result is null when the
     * label was never set.
     */
    @Override
    public String toString() {
        return dailyTimeStr;
    }
}
