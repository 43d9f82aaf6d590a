/*
 * Gson maps one ad placement's JSON object onto an enabled flag, a screen-change count and an ad
 * unit id; any key the JSON omits keeps its initial value (off, "0", empty). The count is held as
 * a String, so readers must parse it.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Ads implements Serializable {

    @SerializedName("enabled")
    private boolean enabled = false;

    @SerializedName("screen_changes")
    private String screenChanges = "0";

    @SerializedName("ad_unit_id")
    private String adUnitId = "";

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getScreenChanges() {
        return screenChanges;
    }

    public void setScreenChanges(String screenChanges) {
        this.screenChanges = screenChanges;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
