/*
 * Title and description of one change, set through the setters and held in a Build's items list.
 */
package ru.drarelor.merchant.utils.updateapp;

/**
 * One change listed in a build.
 */
public class Item {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
