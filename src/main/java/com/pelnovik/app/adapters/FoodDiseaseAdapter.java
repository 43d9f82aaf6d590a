/*
 * Lists foods related to a disease as RecyclerView rows and mixes native ad rows between them. The
 * ad unit and the spacing come from the stored ad details. Each run of adsFixedPosition foods is
 * followed by a blank FoodDTO marked as an advertisement, built the same way in the constructor
 * and in loadFoods. Binding shows either the food content or the ad frame, and an ad frame starts
 * a new AdLoader request each time it binds, then renders an app install or content ad into the
 * frame when one arrives. Tapping a food row leaves the entry in DataCache.foodDTO and opens
 * FoodDetailsActivity.
 */
package com.pelnovik.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelnovik.app.R;
import com.pelnovik.app.activities.FoodDetailsActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.DataCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FoodDiseaseAdapter extends RecyclerView.Adapter<FoodDiseaseAdapter.ViewHolder> {

    /**
     * Combined list of foods and ad placeholders. Adapter positions index this list, not the
     * caller's list.
     */
    private ArrayList<FoodDTO> list;

    private Activity activity;

    /**
     * Ad unit id for AdLoader; it stays empty when ads are off or the details are missing.
     */
    private String adMobId = "";

    /**
     * Foods added since the last ad placeholder, counted while the list is built.
     */
    private int adsPosition = 0;

    /**
     * Number of foods between ad placeholders. -1 means no ads, because the counter starts at 0
     * and only grows, so it never equals -1.
     */
    private int adsFixedPosition = -1;

    public FoodDiseaseAdapter(Activity activity, ArrayList<FoodDTO> foodDTOs) {
        this.activity = activity;
        // Any failure reading or parsing the ad details, including a non-numeric repeat value, is
        // caught and leaves adsFixedPosition at -1, so the list is built without ads.
        try {
            App app = (App) activity.getApplication();
            AdsMain adsMain = app.getPreferences().getAdsDetails();


            if (adsMain != null && adsMain.getNativeListScreen().getHealthBenefits().isEnabled()) {
                adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();
                adsFixedPosition = Integer.parseInt(adsMain.getNativeListScreen().getHealthBenefits().getRepeatAfterRows());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        list = new ArrayList<>();
        for (int i = 0; i < foodDTOs.size(); i++) {

          FoodDTO actualPost = foodDTOs.get(i);

            // With a spacing of 2 and foods A, B, C, the counter reaches 2 before C, giving A, B,
            // ad, C. A spacing of 0 puts a single ad before the first food, because after the
            // reset the counter never returns to 0.
            if (adsPosition == adsFixedPosition) {
              FoodDTO blankPost = new FoodDTO();
                blankPost.setAdvertise(true);
                list.add(blankPost);

                adsPosition = 0;
            }

            adsPosition++;
           list.add(actualPost);
        }

        // Adds a trailing ad when the last run is complete: with a spacing of 2, foods A, B become
        // A, B, ad. With a spacing of 0 and no foods, the list holds a single ad.
        if (adsPosition == adsFixedPosition) {
          FoodDTO blankPost = new FoodDTO();
            blankPost.setAdvertise(true);
            list.add(blankPost);

            adsPosition = 0;
        }
    }

    /**
     * Rebuilds the list from scratch using the ad settings read in the constructor. It resets the
     * counter first so ads are placed relative to the new data, then refreshes every row.
     */
    public void loadFoods(ArrayList<FoodDTO> foodDTOs) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        adsPosition = 0;

        for (int i = 0; i < foodDTOs.size(); i++) {

          FoodDTO actualPost = foodDTOs.get(i);

            if (adsPosition == adsFixedPosition) {
             FoodDTO blankPost = new FoodDTO();
                blankPost.setAdvertise(true);
                list.add(blankPost);

                adsPosition = 0;
            }

            adsPosition++;
            list.add(actualPost);
        }

        if (adsPosition == adsFixedPosition) {
         FoodDTO blankPost = new FoodDTO();
            blankPost.setAdvertise(true);
            list.add(blankPost);

            adsPosition = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * Does nothing if the list was never built; otherwise it empties the list and resets the
     * counter.
     */
    public void removeFoods(){
        if(list != null) {
            list.clear();
            adsPosition = 0;

            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_food_related_to_disease, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Stored for onClick, which reads the entry from list at this position.
        viewHolder.position = position;

       FoodDTO foodDTO = list.get(position);

        // Holders are reused for both kinds of row, so each branch sets the visibility of both the
        // content group and the ad frame.
        if (foodDTO.isAdvertise()) {
            viewHolder.vgContainer.setVisibility(View.GONE);
            viewHolder.flAd.setVisibility(View.VISIBLE);
            // A new ad request is made on every bind of an ad row, including rebinds after
            // scrolling.
            loadAd(viewHolder.flAd);

        } else {
            viewHolder.vgContainer.setVisibility(View.VISIBLE);
            viewHolder.flAd.setVisibility(View.GONE);

            if (null != foodDTO.getFeatured_image() && !TextUtils.isEmpty(foodDTO.getFeatured_image().getSource())) {
                Picasso.with(activity).load(foodDTO.getFeatured_image().getSource()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivImage);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivImage);
            }

            viewHolder.tvTitle.setText(Html.fromHtml(foodDTO.getTitle()));

            // Disease names are joined with ", " and rendered as HTML, so two names give "Name1,
            // Name2". With no diseases the tag text is cleared, so a reused holder shows none.
            if (null != foodDTO.getTerms() && null != foodDTO.getTerms().getDiseases() && foodDTO.getTerms().getDiseases().size() > 0) {

                StringBuilder sbTags = new StringBuilder();
                int count = foodDTO.getTerms().getDiseases().size();
                for (int j = 0; j < count; j++) {
                    sbTags.append(((DiseaseDTO) foodDTO.getTerms().getDiseases().get(j)).getName());
                    if (j < count - 1) {
                        sbTags.append(", ");
                    }
                }

                viewHolder.tvTags.setText(Html.fromHtml(sbTags.toString()));

            } else {
                viewHolder.tvTags.setText(null);
            }

            // The padding view shows only on the last row of the combined list; a trailing ad row
            // does not reach this branch.
            if (position == getItemCount() - 1) {
                viewHolder.vPadding.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vPadding.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;

        final ViewGroup vgContainer;
        final ImageView ivImage;
        final TextView tvTitle;
        final TextView tvTags;
        final View vPadding;
        final FrameLayout flAd;

        public ViewHolder(View view) {
            super(view);

            vgContainer = ButterKnife.findById(view, R.id.container);
            ivImage = ButterKnife.findById(view, R.id.food_image_view);
            tvTitle = ButterKnife.findById(view, R.id.title_text_view);
            tvTags = ButterKnife.findById(view, R.id.tags_text_view);
            vPadding = ButterKnife.findById(view, R.id.padding_view);
            flAd = ButterKnife.findById(view, R.id.ad_container);

            // listeners
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           // The entry is written to the static cache before the check, so ad rows also replace
           // it. The intent carries only the SHOW_RELATED_POSTS flag.
           DataCache.foodDTO  = list.get(position);
            if (null != DataCache.foodDTO && !DataCache.foodDTO.isAdvertise()) {
                Intent intent = new Intent(activity, FoodDetailsActivity.class);
                intent.putExtra("SHOW_RELATED_POSTS", true);
                activity.startActivity(intent);
            }else {
                // Taps on ad placeholder rows reach this branch and show the toast.
                Toast.makeText(activity,"Unable load the details",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a loader for adMobId that accepts both native formats; whichever arrives is drawn
     * into the given frame. The frame belongs to the holder, so a result that arrives after the
     * holder is rebound still lands in it.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                loadInstallAd(nativeAppInstallAd, viewGroup);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                loadContentAd(nativeContentAd, viewGroup);
            }
        }).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Any failure hides the container, so no empty slot shows, in an ad row or in a
                // post row that has taken over its holder.
                viewGroup.setVisibility(View.GONE);
            }
        });

        AdLoader adLoader = adBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reuses the frame's first child when it is already an app install ad view. Otherwise it
     * inflates one and replaces all children, which also removes a content ad view left from an
     * earlier load.
     */
    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        NativeAppInstallAdView adView;
        View view = vgAdContainer.getChildAt(0);
        if (null == view || !(view instanceof NativeAppInstallAdView)) {
            view = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        } else {
            adView = (NativeAppInstallAdView) view;
        }

        // Attaches the ad to its view before the fields are filled.
        adView.setNativeAd(nativeAppInstallAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(view, R.id.click_action_text_view);

        // The icon is optional; without one, a reused view keeps its previous drawable.
        if (null != nativeAppInstallAd.getIcon()) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // Registers the whole ad view as the call to action, so a tap anywhere on it is handled by
        // the ads SDK.
        adView.setCallToActionView(adView);
    }

    /**
     * Follows the same reuse-or-replace rule as loadInstallAd, using the content ad layout.
     */
    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        NativeContentAdView adView;
        View view = vgAdContainer.getChildAt(0);
        if (null == view || !(view instanceof NativeContentAdView)) {
            view = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        } else {
            adView = (NativeContentAdView) view;
        }

        adView.setNativeAd(nativeContentAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);

        // Shows only the first image, and only when the list has a non-null first entry; otherwise
        // a reused view keeps its old image.
        if (null != nativeContentAd.getImages() && nativeContentAd.getImages().size() > 0 && null != nativeContentAd.getImages().get(0)) {
            ivAd.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        adView.setCallToActionView(adView);
    }
}
