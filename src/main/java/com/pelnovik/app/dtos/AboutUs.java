package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * The site's about-us post.
 */
public class AboutUs implements Serializable {

    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
