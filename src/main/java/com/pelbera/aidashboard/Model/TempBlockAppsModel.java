/*
 * Holds a package name with two int values, isAddedDashBoard and isFromBackGround, which the
 * single constructor sets and the setters change. The code here puts no limit on the range of
 * either int.
 */
package com.pelbera.aidashboard.Model;

public class TempBlockAppsModel {

    int isAddedDashBoard;
    int isFromBackGround;
    String packageName;

    /**
     * All three values are required, since there is no no-argument constructor.
     */
    public TempBlockAppsModel(int isAddedDashBoard, int isFromBackGround, String packageName) {
        this.isAddedDashBoard = isAddedDashBoard;
        this.isFromBackGround = isFromBackGround;
        this.packageName = packageName;
    }

    public int getIsAddedDashBoard() {
        return isAddedDashBoard;
    }

    public void setIsAddedDashBoard(int isAddedDashBoard) {
        this.isAddedDashBoard = isAddedDashBoard;
    }

    public int getIsFromBackGround() {
        return isFromBackGround;
    }

    public void setIsFromBackGround(int isFromBackGround) {
        this.isFromBackGround = isFromBackGround;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
