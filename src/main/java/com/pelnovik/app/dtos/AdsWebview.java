/*
 * Webview ad settings in which the enabled and ad_unit_id keys are read into AdsEnabled and
 * AdsUnitId objects, not the boolean and String that Ads uses.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsWebview implements Serializable {

    @SerializedName("enabled")
    private AdsEnabled enabled;

    @SerializedName("ad_unit_id")
    private AdsUnitId adsUnitId;

    public AdsEnabled getEnabled() {
        return enabled;
    }

    public void setEnabled(AdsEnabled enabled) {
        this.enabled = enabled;
    }

    public AdsUnitId getAdsUnitId() {
        return adsUnitId;
    }

    public void setAdsUnitId(AdsUnitId adsUnitId) {
        this.adsUnitId = adsUnitId;
    }
}
