/*
 * Holds one file entry of the kind kept in a SelectedFileFolderModel list, with an id, file text,
 * selection and directory flags, and a creation time. It does not implement Serializable.
 */
package com.pelbera.aidashboard.Model;

public class SubSelectedFileFolderModel {
    private int id;
    private String fileStr;
    private boolean isSelected;
    private boolean isFileDirectory;
    /**
     * The constructor does not set this package-access field, so it stays 0 until
     * setFileCreateDate is called.
     */
    long fileCreateDate;

    /**
     * Unlike the long SelectedFileFolderModel constructor, this one takes no creation time.
     */
    public SubSelectedFileFolderModel(int id, String fileStr, boolean isSelected, boolean isFileDirectory) {
        this.id = id;
        this.fileStr = fileStr;
        this.isSelected = isSelected;
        this.isFileDirectory = isFileDirectory;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileStr() {
        return fileStr;
    }

    public void setFileStr(String fileStr) {
        this.fileStr = fileStr;
    }

    public long getFileCreateDate() {
        return fileCreateDate;
    }

    public void setFileCreateDate(long fileCreateDate) {
        this.fileCreateDate = fileCreateDate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isFileDirectory() {
        return isFileDirectory;
    }

    public void setFileDirectory(boolean fileDirectory) {
        isFileDirectory = fileDirectory;
    }
}
