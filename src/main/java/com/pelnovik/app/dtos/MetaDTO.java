package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * Custom fields of a post (its outside source) or of a disease term (its image).
 */
public class MetaDTO implements Serializable {

    private String source_name;
    private String source_url;
    private String disease_image;

    public String getSource_name() {
        return source_name;
    }

    public String getSource_url() {
        return source_url;
    }

    public String getDisease_image() {
        return disease_image;
    }
}
