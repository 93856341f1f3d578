package com.jalvetro.models;

import java.util.Date;

/**
 * Holds a video's id, title, attribution and URL along with its creation and update times, each
 * with a getter and setter.
 */
public class Video {

    private long id;
    private String title;
    private String attribution;
    /**
     * Stays a plain string; nothing here parses or checks it.
     */
    private String url;

    private Date createdAt;
    private Date updatedAt;

    /**
     * Leaves id at 0 and the strings and dates null, to be filled through setters.
     */
    public Video() {

    }

    public Video(long id, String title, String attribution, String url, Date createdAt, Date updatedAt) {
        this();
        this.id = id;
        this.title = title;
        this.attribution = attribution;
        this.url = url;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
