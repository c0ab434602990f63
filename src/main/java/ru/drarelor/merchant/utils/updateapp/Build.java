/*
 * Plain holder for one build's fields, filled through its setters; the items list is created empty
 * and has no setter, so changes are added through getItems.
 */
package ru.drarelor.merchant.utils.updateapp;

import java.util.ArrayList;
import java.util.List;

/**
 * One published build: its version, date, texts, critical flag and the list of changes.
 */
public class Build {
    /**
     * Held as text; App.toString prints it as it is, and null prints as null.
     */
    private String buildVersion;
    private String buildDate;
    private String title;
    private String description;
    private String message;
    private String link;
    /**
     * False unless setCritical sets it; UpdateHandler copies it to needInstallUpdate.
     */
    private boolean critical;
    /**
     * Final and never null, so callers can add to the returned list directly.
     */
    private final List<Item> items = new ArrayList<>();

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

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

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * A critical build must be installed before the app can be used.
     */
    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public List<Item> getItems() {
        return items;
    }
}
