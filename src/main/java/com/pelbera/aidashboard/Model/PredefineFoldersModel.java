package com.pelbera.aidashboard.Model;

/**
 * One predefined folder button of the file-wipe dialog: an icon resource and a label.
 */
public class PredefineFoldersModel {

    int id;
    int drawableId;
    String folderName;

    public PredefineFoldersModel(int id, int drawableId, String folderName) {
        this.id = id;
        this.drawableId = drawableId;
        this.folderName = folderName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getFolderName() {
        return folderName;
    }
}
