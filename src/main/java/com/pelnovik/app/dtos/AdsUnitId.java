package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The ad unit ids of the web view's two native ad slots.
 */
public class AdsUnitId implements Serializable {

    @SerializedName("top")
    private String top;

    @SerializedName("bottom")
    private String bottom;

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }
}
