/*
 * Holds one list entry's title, category, description and an int thumbnail value, filled by a
 * no-argument or an all-field constructor and then read or replaced by plain getters and setters
 * with no checks.
 */
package com.pelbera.aidashboard.Model;

public class AppIconList {
    private String Title;
    private String Category;
    private String Description;
    private int Thumbnail;

    /**
     * Leaves the three strings null and the thumbnail 0 until the setters run.
     */
    public AppIconList() {
    }

    public AppIconList(String name, String category, String description, int thumbnail)
    {
        Title = name;
        Category = category;
        Description = description;
        Thumbnail = thumbnail;
    }

    public String getTitle()
    {
        return Title;
    }

    public String getCategory() {
        return Category;
    }

    public String getDescription() {
        return Description;
    }

    public int getThumbnail() {
        return Thumbnail;
    }




    public void setTitle(String title)
    {
        this.Title = title;
    }

    public void setCategory(String category) {
        this.Category = category;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setThumbnail(int thumbnail) {
        this.Thumbnail = thumbnail;
    }
}
