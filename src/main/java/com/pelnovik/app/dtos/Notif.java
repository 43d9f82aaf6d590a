/*
 * Carries one notification record with every value kept as a string, including the time stamp and
 * the seen flag. The seven-argument constructor is the only way to give it an id, because id has a
 * getter and no setter; the no-argument constructor leaves all seven fields null.
 */
package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A received push notification as stored in the database; seen is "true" or "false".
 */
public class Notif implements Serializable {

    private String id;
    private String title;
    private String message;
    private String screenName;
    private String postSlugName;
    private String timeStamp;
    private String seen;

    public Notif() {
    }

    /**
     * The arguments follow the field order. All seven are strings, so swapping two of them still
     * compiles, and callers must keep the order themselves.
     */
    public Notif(String id, String title, String message, String screenName, String postSlugName, String timeStamp, String seen) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.screenName = screenName;
        this.postSlugName = postSlugName;
        this.timeStamp = timeStamp;
        this.seen = seen;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getPostSlugName() {
        return postSlugName;
    }

    public void setPostSlugName(String postSlugName) {
        this.postSlugName = postSlugName;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSeen() {
        return seen;
    }

    /**
     * The flag is taken as text, so a caller marking the notification seen passes the string
     * "true" rather than a boolean.
     */
    public void setSeen(String seen) {
        this.seen = seen;
    }
}
