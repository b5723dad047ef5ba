package com.pelbera.aidashboard.Model;

/**
 * One entry of a profile or age-group spinner. The spinner's ArrayAdapter shows toString, which
 * is the profile name. profileId stays null after the two-argument constructor.
 */
public class ProfileListModel {

    int id;
    String profileName;
    String profileId;

    public ProfileListModel() {
    }

    public ProfileListModel(int id, String profileName) {
        this.id = id;
        this.profileName = profileName;
    }

    public ProfileListModel(int id, String profileName, String profileId) {
        this.id = id;
        this.profileName = profileName;
        this.profileId = profileId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Only the name is returned, so it is the text the spinner shows.
     */
    @Override
    public String toString() {
        return profileName;
    }
}
