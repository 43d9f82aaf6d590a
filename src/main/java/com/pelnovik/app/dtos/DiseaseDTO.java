package com.pelnovik.app.dtos;

import java.io.Serializable;

/**
 * A term of the diseases taxonomy; its taxonomy and slug select the foods for it.
 */
public class DiseaseDTO implements Serializable {

    private String name;
    private String slug;
    private String taxonomy;
    private MetaDTO meta;

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public String getTaxonomy() {
        return taxonomy;
    }

    public MetaDTO getMeta() {
        return meta;
    }
}
