/*
 * Per-category native ad settings for the detail screen, one AdsByRow each for nutrition news,
 * health benefits and home remedies; unlike AdsNativeList it has no quick_tips entry, and a
 * category missing from the JSON leaves its field null.
 */
package com.pelnovik.app.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdsNativeDetail implements Serializable {
    @SerializedName("nutrition_news")
    private AdsByRow nutritionNews;

    @SerializedName("health_benefits")
    private AdsByRow healthBenefits;

    @SerializedName("home_remedies")
    private AdsByRow homeRemedies;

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
}
