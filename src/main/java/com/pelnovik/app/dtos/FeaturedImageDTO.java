package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A post's featured image: its URL and the post's like count.
 */
public class FeaturedImageDTO implements Serializable {

    private String source;
    private Long likes;

    public String getSource() {
        return source;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }
}
