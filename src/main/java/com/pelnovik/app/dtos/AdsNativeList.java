/*
 * Per-category native ad settings for list screens, each an AdsByRow that Gson fills from the
 * keyed JSON object; a category missing from the JSON leaves its field null.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsNativeList implements Serializable {

    @SerializedName("nutrition_news")
    private AdsByRow nutritionNews;

    @SerializedName("health_benefits")
    private AdsByRow healthBenefits;

    @SerializedName("home_remedies")
    private AdsByRow homeRemedies;

    /**
     * Only the list-screen settings carry quick_tips; AdsNativeDetail has no such entry, so code
     * for the detail screen cannot read it from there.
     */
    @SerializedName("quick_tips")
    private AdsByRow quickTips;

    public AdsByRow getNutritionNews() {
        return nutritionNews;
    }

    public void setNutritionNews(AdsByRow nutritionNews) {
        this.nutritionNews = nutritionNews;
    }

    public AdsByRow getHealthBenefits() {
        return healthBenefits;
    }

    public void setHealthBenefits(AdsByRow healthBenefits) {
        this.healthBenefits = healthBenefits;
    }

    public AdsByRow getHomeRemedies() {
        return homeRemedies;
    }

    public void setHomeRemedies(AdsByRow homeRemedies) {
        this.homeRemedies = homeRemedies;
    }

    public AdsByRow getQuickTips() {
        return quickTips;
    }

    public void setQuickTips(AdsByRow quickTips) {
        this.quickTips = quickTips;
    }

}
