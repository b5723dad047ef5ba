package com.pelbera.aidashboard.Model;

/**
 * One address suggested in the browser's address bar.
 */
public class HistoryUrlModel {

    int id;
    String url;

    public HistoryUrlModel(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
