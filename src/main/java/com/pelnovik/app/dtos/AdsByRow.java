/*
 * Gson fills one row-interval ad setting from JSON: whether it is on, after how many rows it
 * repeats, and which ad unit it uses; omitted keys keep the initial values (off, "0", empty).
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsByRow implements Serializable {


    @SerializedName("enabled")
    private boolean enabled = false;

    /**
     * Held as a String, so callers must parse it before doing any arithmetic.
     */
    @SerializedName("repeat_after_rows")
    private String repeatAfterRows = "0";

    @SerializedName("ad_unit_id")
    private String adUnitId = "";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRepeatAfterRows() {
        return repeatAfterRows;
    }

    public void setRepeatAfterRows(String repeatAfterRows) {
        this.repeatAfterRows = repeatAfterRows;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
