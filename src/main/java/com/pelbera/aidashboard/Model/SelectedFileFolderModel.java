/*
 * Records one selected file or folder with an id, file text, a creation time, selection and
 * directory flags, and a list of SubSelectedFileFolderModel entries. The short constructor leaves
 * the list null and the time 0, while the long one takes every field. It implements Serializable,
 * and toString reports the scalar fields but not the list.
 */
package com.pelbera.aidashboard.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectedFileFolderModel implements Serializable {
    private int id;
    private String fileStr;
    private boolean isSelected;
    private boolean isFileDirectory;
    private long fileCreateDate;

    /**
     * Holds the list passed in by reference, so later changes a caller makes to that list, or to
     * the one returned by getFilePathList, show up here too.
     */
    private ArrayList<SubSelectedFileFolderModel> filePathList;

    /**
     * When this constructor is used, getFilePathList returns null until setFilePathList is called,
     * so callers must allow for null.
     */
    public SelectedFileFolderModel(int id, String fileStr, boolean isSelected, boolean isFileDirectory) {
        this.id = id;
        this.fileStr = fileStr;
        this.isSelected = isSelected;
        this.isFileDirectory = isFileDirectory;
    }

    public SelectedFileFolderModel(int id, String fileStr, long fileCreateDate, boolean isSelected, boolean isFileDirectory, ArrayList<SubSelectedFileFolderModel> filePathList) {
        this.id = id;
        this.fileStr = fileStr;
        this.fileCreateDate = fileCreateDate;
        this.isSelected = isSelected;
        this.isFileDirectory = isFileDirectory;
        this.filePathList = filePathList;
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

    public ArrayList<SubSelectedFileFolderModel> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(ArrayList<SubSelectedFileFolderModel> filePathList) {
        this.filePathList = filePathList;
    }

    /**
     * Leaves out filePathList, so two objects that differ only in their lists print the same.
     */
    @Override
    public String toString() {
        return "SelectedFileFolderModel(id=" + id + ", fileStr=" + fileStr + ", fileCreateDate=" + fileCreateDate + ", isSelected=" + isSelected + " isFileDirectory=" + isFileDirectory + ")";
    }
}
