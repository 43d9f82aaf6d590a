/*
 * Shows a list of food posts in a RecyclerView with native ad slots mixed in between them. The
 * constructor copies the given posts into its own list, inserting FoodDTO entries flagged as
 * advertise, and reads the ad unit id from the application's preferences. Every row uses one
 * layout that holds both a post container and an ad container, and binding shows one and hides the
 * other. Ad rows start an AdLoader request on each bind, and whichever native format arrives, app
 * install or content, is rendered into that row's ad container. Taps on a post or its share icon
 * go to the Listener with the entry at the holder's stored position.
 */
package com.pelnovik.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("RecyclerView")
public class RelatedFoodAdapter extends RecyclerView.Adapter<RelatedFoodAdapter.ViewHolder> {

    private Activity activity;
    private Listener listener;
    /**
     * Holds the posts plus the inserted ad entries, so adapter positions index this list rather
     * than the caller's. It stays null when the caller passes null or an empty list.
     */
    private ArrayList<FoodDTO> list;
    /**
     * Native ad unit id. It is null when reading it from the preferences fails, and then ad rows
     * show nothing.
     */
    private String adMobId;

    public RelatedFoodAdapter(Activity activity, ArrayList<FoodDTO> list, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // With no posts there are no ad slots either, so an empty screen never shows a lone ad.
        if(list != null && list.size() > 0) {
            this.list = new ArrayList<>();
            // An ad slot goes after every two posts, plus one at the end
            for(int i = 0; i < list.size(); i++) {
                FoodDTO actualPost = list.get(i);
                // Index 0 is excluded so no ad comes before the first post. For five posts the
                // result is P0, P1, ad, P2, P3, ad, P4, ad, which is eight entries.
                if(i != 0 && i%2 == 0){
                    FoodDTO blankPost = new FoodDTO();
                    blankPost.setAdvertise(true);
                    this.list.add(blankPost);
                }
                this.list.add(actualPost);
            }
            // For one post the list becomes P0, ad. For three posts it becomes P0, P1, ad, P2, ad.
            FoodDTO blankPost = new FoodDTO();
            blankPost.setAdvertise(true);
            this.list.add(blankPost);
        }
        // Any failure along the preference chain, including a null link, is caught and only
        // logged, which leaves adMobId null.
        try {
            App app = (App) activity.getApplication();
            adMobId = app.getPreferences().getAdsDetails().getNativeListScreen().getHealthBenefits().getAdUnitId();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no posts were given, because list is then null.
        int count = 0;
        if(list != null)
            count = list.size();
        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row inflates the same layout and onBindViewHolder
        // decides which container is visible.
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_related_post, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Stored so onClick can look up the entry. It is refreshed on every bind because holders
        // are reused across positions.
        viewHolder.position = position;

        FoodDTO foodDTO = list.get(position);
        if(foodDTO.isAdvertise()) {
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            // Without an ad unit id both containers are gone, so the ad row collapses to nothing
            // instead of leaving a blank slot.
            if(TextUtils.isEmpty(adMobId)){
                viewHolder.vgAdContainer.setVisibility(View.GONE);
            } else {
                viewHolder.vgAdContainer.setVisibility(View.VISIBLE);
                // A new request is made on every bind, including when a row scrolls back into
                // view. The loaded ad is placed into this container asynchronously, whatever row
                // the holder shows by then.
                loadAd(viewHolder.vgAdContainer);
            }
        } else {
            viewHolder.vgPostContainer.setVisibility(View.VISIBLE);
            viewHolder.vgAdContainer.setVisibility(View.GONE);
            // Both branches resize to the same fixed size. A missing or empty source loads the
            // placeholder directly, so a reused holder never keeps an older post's image.
            if (foodDTO.getFeatured_image() != null && !TextUtils.isEmpty(foodDTO.getFeatured_image().getSource())) {
                Picasso.with(activity).load(foodDTO.getFeatured_image().getSource()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPostImage);
            } else
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPostImage);

            // When a post has no category, the text view is cleared, so a reused row shows none.
            if (foodDTO.getTerms() != null && foodDTO.getTerms().getCategory() != null && foodDTO.getTerms().getCategory().size() > 0) {
                viewHolder.tvCategoryName.setText(foodDTO.getTerms().getCategory().get(0).getName());
            } else {
                viewHolder.tvCategoryName.setText(null);
            }
            // Title and excerpt are HTML fragments, and fromHtml turns their tags and entities
            // into styled text.
            viewHolder.tvPostTitle.setText(Html.fromHtml(foodDTO.getTitle()));
            viewHolder.tvContent.setText(Html.fromHtml(foodDTO.getExcerpt()));
            
        }
    }

    /**
     * Looks up the row's views once per inflation and routes taps. Each holder carries both the
     * post views and the ad container.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        int position;
        final ViewGroup vgPostContainer;
        final ImageView ivPostImage, ivShare, ivFav, ivLikes;
        final TextView tvCategoryName, tvPostTitle, tvContent, likeCount;

        final ViewGroup vgAdContainer;

        public ViewHolder(View v) {
            super(v);
            vgPostContainer = ButterKnife.findById(v, R.id.post_container);
            ivPostImage = ButterKnife.findById(v, R.id.post_image_view);
            tvCategoryName = ButterKnife.findById(v, R.id.post_category_text_view);
            tvPostTitle = ButterKnife.findById(v, R.id.post_title_text_view);
            tvContent = ButterKnife.findById(v, R.id.post_content_text_view);
            ivShare = ButterKnife.findById(v, R.id.share_image_view);
            ivFav = ButterKnife.findById(v, R.id.fav_image_view);
            ivLikes = ButterKnife.findById(v, R.id.like_image_view);
            likeCount = ButterKnife.findById(v, R.id.like_count_text_view);
            vgAdContainer = ButterKnife.findById(v, R.id.ad_container);

            vgPostContainer.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            ivLikes.setOnClickListener(this);
            ivFav.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, taps are ignored. The entry comes from the position saved at
            // bind time, so it is the one this holder last showed.
            if(listener != null)
                switch (v.getId()) {
                    case R.id.post_container:
                        listener.onFoodClick(list.get(position));
                        break;
                    case R.id.share_image_view:
                        listener.onShareClick(list.get(position));
                        break;
                }

        }
    }

    /**
     * Implemented by the host screen to react to a tapped post or share icon. The adapter calls it
     * only from ViewHolder.onClick.
     */
    public interface Listener {
        void onFoodClick(FoodDTO foodDTO);
        void onShareClick(FoodDTO foodDTO);
    }

    /**
     * Builds a loader that accepts both native formats and hands whichever is served to the
     * matching render method with the given container as target.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                                     public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                                         loadInstallAd(appInstallAd, viewGroup);
                                     }
                                 }
                )
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                                  @Override
                                  public void onContentAdLoaded(NativeContentAd contentAd) {
                                      loadContentAd(contentAd, viewGroup);
                                  }
                              }
                )
                .withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // Any failure hides the container, so no empty slot
                                        // shows, in an ad row or in a post row that has taken
                                        // over its holder.
                                        viewGroup.setVisibility(View.GONE);
                                    }
                                }
                );
        AdLoader adLoader = adBuilder.build();
        // A plain request with no targeting. The result arrives later through the listeners
        // registered above.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadInstallAd(NativeAppInstallAd appInstallAd, ViewGroup vgAdContainer) {
        // Reuses the container's first child when it is already an install-ad view, so rebinding
        // with this format avoids a new inflation.
        View currentView = vgAdContainer.getChildAt(0);
        NativeAppInstallAdView adView;
        if(currentView != null && currentView instanceof NativeAppInstallAdView) {
            adView = (NativeAppInstallAdView) currentView;
        } else {
            currentView = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) currentView;

            // Clearing first keeps a single child, which also drops a content-ad view left from an
            // earlier load into the same container.
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        // Binds this ad to its view so the SDK associates the rendered assets with it.
        adView.setNativeAd(appInstallAd);

        ImageView ad_image_view = ButterKnife.findById(currentView, R.id.ad_image_view);
        TextView ad_title_text_view = ButterKnife.findById(currentView, R.id.ad_title_text_view);
        TextView ad_description_text_view = ButterKnife.findById(currentView, R.id.ad_description_text_view);
        TextView click_action_text_view = ButterKnife.findById(currentView, R.id.click_action_text_view);

        // The icon may be absent. If so, the image view is cleared of a previous ad's icon.
        if (appInstallAd.getIcon() != null) {
            ad_image_view.setImageDrawable(appInstallAd.getIcon().getDrawable());
        } else {
            ad_image_view.setImageDrawable(null);
        }
        ad_title_text_view.setText(appInstallAd.getHeadline());
        ad_description_text_view.setText(appInstallAd.getBody());
        click_action_text_view.setText(appInstallAd.getCallToAction());

        // The whole ad view is the call-to-action target, so a tap anywhere on it opens the ad's
        // action.
        adView.setCallToActionView(adView);
    }

    private void loadContentAd(NativeContentAd contentAd, ViewGroup vgAdContainer) {
        // Applies the same reuse rule as loadInstallAd, here for content-ad views, and replaces an
        // install-ad child when one is present.
        View currentView = vgAdContainer.getChildAt(0);
        NativeContentAdView adView;
        if(currentView != null && currentView instanceof NativeContentAdView) {
            adView = (NativeContentAdView) currentView;
        } else {
            currentView = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) currentView;

            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }

        adView.setNativeAd(contentAd);

        ImageView ad_image_view = ButterKnife.findById(currentView, R.id.ad_image_view);
        TextView ad_title_text_view = ButterKnife.findById(currentView, R.id.ad_title_text_view);
        TextView ad_description_text_view = ButterKnife.findById(currentView, R.id.ad_description_text_view);

        // Only the first image is shown, and only when the ad supplies a non-null one.
        if (contentAd.getImages() != null && contentAd.getImages().size() > 0 && contentAd.getImages().get(0) != null)
            ad_image_view.setImageDrawable(contentAd.getImages().get(0).getDrawable());
        ad_title_text_view.setText(contentAd.getHeadline());
        ad_description_text_view.setText(contentAd.getBody());

        // As with install ads, the entire view serves as the click target.
        adView.setCallToActionView(adView);
    }
}
