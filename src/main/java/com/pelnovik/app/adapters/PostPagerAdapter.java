/*
 * Supplies a view pager with five pages, each a fragment built by the caller and handed to the
 * constructor. getItem maps positions 0 to 4 onto those fragments in a fixed order, and getCount
 * reports 5, so the pager only asks for those five positions.
 */
package com.pelnovik.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnovik.app.fragments.CommonFeedFragment;
import com.pelnovik.app.fragments.HealthTipsFragment;
import com.pelnovik.app.fragments.NutritionNewsFragment;
import com.pelnovik.app.fragments.PostsFragment;

public class PostPagerAdapter extends FragmentPagerAdapter {

    private NutritionNewsFragment nutritionNewsFragment;
    private PostsFragment healthBenefitsFragment;
    private PostsFragment homeRemediesFragment;
    private CommonFeedFragment commonFeedFragment;
    private HealthTipsFragment healthTipsFragment;

    public PostPagerAdapter(FragmentManager fm,
                            CommonFeedFragment commonFeedFragment,
                            NutritionNewsFragment nutritionNewsFragment,
                            PostsFragment healthBenefitsFragment,
                            PostsFragment homeRemediesFragment,
                            HealthTipsFragment healthTipsFragment) {
        super(fm);
        this.commonFeedFragment = commonFeedFragment;
        this.nutritionNewsFragment = nutritionNewsFragment;
        this.healthBenefitsFragment = healthBenefitsFragment;
        this.homeRemediesFragment = homeRemediesFragment;
        this.healthTipsFragment = healthTipsFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to 4 matches no case and returns null. getCount keeps the pager's
        // positions inside that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = commonFeedFragment;
                break;
            case 1:
                fragment = nutritionNewsFragment;
                break;
            case 2:
                fragment = healthBenefitsFragment;
                break;
            case 3:
                fragment = homeRemediesFragment;
                break;
            case 4:
                fragment = healthTipsFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // This must match the number of cases in getItem. Raising it without adding a case would
        // hand the pager a null fragment.
        return 5;
    }
}
