package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Which of the web view's two native ad slots are on.
 */
public class AdsEnabled implements Serializable {

    @SerializedName("top")
    private boolean top;

    @SerializedName("bottom")
    private boolean bottom;

    public boolean isTop() {
        return top;
    }

    public boolean isBottom() {
        return bottom;
    }
}
