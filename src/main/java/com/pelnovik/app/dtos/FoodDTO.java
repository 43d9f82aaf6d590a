/*
 * Holds one food post as Gson builds it from the server's JSON. Each field name matches its JSON
 * key, so renaming a field without adding a @SerializedName stops that value from being read.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A food post of the health boosters; "related" holds the related foods' ids.
 */
public class FoodDTO implements Serializable {

    private Long ID;
    private String title;
    private String excerpt;
    private String content;
    private String link;
    private TermsDTO terms;
    private FeaturedImageDTO featured_image;
    /**
     * Maps the JSON key "related" onto relatedFoods; each entry carries only the id of another
     * food, not its data.
     */
    @SerializedName("related")
    private ArrayList<RelatedDTO> relatedFoods;

    //Custom Attribute
    private boolean advertise = false;

    public Long getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public TermsDTO getTerms() {
        return terms;
    }

    public FeaturedImageDTO getFeatured_image() {
        return featured_image;
    }

    public ArrayList<RelatedDTO> getRelatedFoods() {
        return relatedFoods;
    }

    public boolean isAdvertise() {
        return advertise;
    }

    /**
     * advertise starts false on each new instance, and it is the only field in this class with a
     * setter.
     */
    public void setAdvertise(boolean advertise) {
        this.advertise = advertise;
    }
}
