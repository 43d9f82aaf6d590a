/*
 * Root of the ad configuration: Gson fills each field from its keyed sub-object, giving
 * interstitial, list-screen, detail-screen and webview settings. The fields have no initializer,
 * so a section missing from the JSON stays null and must be checked before use.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsMain implements Serializable {


    @SerializedName("interstitial")
    private Ads interstitial;

    /**
     * These JSON keys contain hyphens, which Java names cannot, so SerializedName is what ties the
     * fields to them.
     */
    @SerializedName("native-list-screen")
    private AdsNativeList nativeListScreen;

    @SerializedName("native-detail-screen")
    private AdsNativeDetail nativeDetailScreen;

    @SerializedName("webview")
    private AdsWebview adsWebview;

    public Ads getInterstitial() {
        return interstitial;
    }

    public void setInterstitial(Ads interstitial) {
        this.interstitial = interstitial;
    }

    public AdsNativeList getNativeListScreen() {
        return nativeListScreen;
    }

    public void setNativeListScreen(AdsNativeList nativeListScreen) {
        this.nativeListScreen = nativeListScreen;
    }

    public AdsNativeDetail getNativeDetailScreen() {
        return nativeDetailScreen;
    }

    public void setNativeDetailScreen(AdsNativeDetail nativeDetailScreen) {
        this.nativeDetailScreen = nativeDetailScreen;
    }

    public AdsWebview getAdsWebview() {
        return adsWebview;
    }

    public void setAdsWebview(AdsWebview adsWebview) {
        this.adsWebview = adsWebview;
    }
}
