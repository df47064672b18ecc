package com.dalvavan.mobile.model;

/**
 * One saved instant message. The list is stored with Gson as JSON, so the field names are the
 * keys of the stored text.
 */
public class InstantMessageModel {
    private String title;
    private String description;
    private String file;
    private boolean caption;
    private int id;

    public InstantMessageModel(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getmTitle() {
        return title;
    }

    public void setmTitle(String title) {
        this.title = title;
    }

    public String getmDesc() {
        return description;
    }

    public void setmDesc(String description) {
        this.description = description;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isCaption() {
        return caption;
    }

    public void setCaption(boolean caption) {
        this.caption = caption;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return title;
    }
}
