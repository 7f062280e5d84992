/*
 * Holds one material's standard, title, description and file path as strings, set and read through
 * plain accessors.
 */
package com.miterix.vatsalyakhambhat;

/**
 * One study material entry.
 */
public class OnlineModel {

    /**
     * No value is checked, and any field not set stays null.
     */
    private String standard_name, title, description, file_path;

    public String getStandard_name() {
        return standard_name;
    }

    public void setStandard_name(String standard_name) {
        this.standard_name = standard_name;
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

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
