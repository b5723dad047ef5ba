/*
 * Carries one stored location: an id, latitude and longitude as text, and an upload flag. Every
 * field starts empty and is filled only through the setters.
 */
package com.pelbera.aidashboard.Model;

/**
 * One row of location_tbl. isUpload is stored as is_upload 1 or 0.
 */
public class LocationModel {

    int id;
    String latitude;
    String longitude;
    /**
     * Starts false, so a new model counts as not uploaded until setUpload(true).
     */
    boolean isUpload;

    public LocationModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
