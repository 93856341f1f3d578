/*
 * Plain holder for a notification: an id, its message text and the time it was sent, plus creation
 * and update times.
 */
package com.jalvetro.models;

import java.util.Date;

public class Notification {

    private long id;
    private String message;
    private Date sentAt;

    private Date createdAt;
    private Date updatedAt;

    /**
     * Leaves id at 0 and every other field null until setters run.
     */
    public Notification() {

    }

    /**
     * Leaves createdAt and updatedAt null.
     */
    public Notification(long id, String message, Date sentAt) {
        this();
        this.id = id;
        this.message = message;
        this.sentAt = sentAt;
    }

    public Notification(long id, String message, Date sentAt, Date createdAt, Date updatedAt) {
        // Chains through the three-argument form, so only the two timestamps are set here.
        this(id, message, sentAt);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getSentAt() {
        return sentAt;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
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
