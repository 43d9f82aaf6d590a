package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A category term of a post.
 */
public class CategoryDTO implements Serializable {

    private String name;
    private String slug;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
