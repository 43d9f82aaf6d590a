/*
 * Shows related posts in a RecyclerView, with native ad rows mixed in at a spacing read from the
 * stored ad settings for the given list type. The constructor and addRelatedPosts build one flat
 * list in which ad rows are placeholder Post objects flagged as advertisements. They share a
 * counter, so the spacing carries on across pages that are added later. onBindViewHolder shows
 * either the post views or the ad container, and loadAd then requests a native ad that fills that
 * container. Clicks go from the ViewHolder to the Listener, and the like button also updates the
 * database and the shown count.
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
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Silences lint's RecyclerView check, which warns against holding on to the bound position the way
 * holder.position does.
 */
@SuppressLint("RecyclerView")
public class RelatedPostsAdapter extends RecyclerView.Adapter<RelatedPostsAdapter.ViewHolder> {

    /**
     * Used for the application object, the layout inflater, Picasso and the ad loader.
     */
    private Activity activity;
    private Listener listener;
    private ArrayList<Post> posts;
    /**
     * Stays empty unless the settings for the list type enable ads; an empty id makes ad rows bind
     * as hidden.
     */
    private String adMobId = "";
    /**
     * Counts the real posts added since the last ad placeholder. It is not reset between the
     * constructor and addRelatedPosts, so spacing continues across pages.
     */
    private int currentAdPosition = 0;
    /**
     * Number of posts between ad placeholders. The -1 default never matches the counter, which
     * starts at 0 and only goes up, so no placeholders are inserted.
     */
    private int fixAdPosition = -1;
    private RecyclerView recyclerView;

    /**
     * Returns the list with placeholders included, or null if the constructor got no posts and
     * nothing has been added since.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Only the three exact listType strings below pick an ad setting; any other value leaves ads
     * off.
     */
    public RelatedPostsAdapter(Activity activity, ArrayList<Post> posts, RelatedPostsAdapter.Listener listener, String listType, RecyclerView recyclerView) {
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Any failure, such as a repeat count that is not a number, is only printed. If parseInt
        // fails after adMobId was set, the id stays but fixAdPosition stays -1, so no ad rows
        // appear.
        try {
            App app = (App) activity.getApplication();
            AdsMain adsMain = app.getPreferences().getAdsDetails();
            if (null != adsMain) {
                switch (listType) {
                    case "HEALTH BENEFITS":
                        if (adsMain.getNativeDetailScreen().getHealthBenefits().isEnabled()) {
                            adMobId = adsMain.getNativeDetailScreen().getHealthBenefits().getAdUnitId();
                            fixAdPosition = Integer.parseInt(adsMain.getNativeDetailScreen().getHealthBenefits().getRepeatAfterRows());
                        }
                        break;
                    case "NUTRITION NEWS":
                        if (adsMain.getNativeDetailScreen().getNutritionNews().isEnabled()) {
                            adMobId = adsMain.getNativeDetailScreen().getNutritionNews().getAdUnitId();
                            fixAdPosition = Integer.parseInt(adsMain.getNativeDetailScreen().getNutritionNews().getRepeatAfterRows());
                        }
                        break;
                    case "HOME REMEDIES":
                        if (adsMain.getNativeDetailScreen().getHomeRemedies().isEnabled()) {
                            adMobId = adsMain.getNativeDetailScreen().getHomeRemedies().getAdUnitId();
                            fixAdPosition = Integer.parseInt(adsMain.getNativeDetailScreen().getHomeRemedies().getRepeatAfterRows());
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // With null or empty posts, this.posts stays null; getItemCount then returns 0 and
        // addRelatedPosts creates the list.
        if (null != posts && posts.size() > 0) {

            // Insert an ad placeholder after every fixAdPosition posts
            this.posts = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);

                // Example with fixAdPosition 3 and posts A B C D: A, B and C raise the counter to
                // 3. Before D it matches, so an ad goes in, the counter resets and D makes it 1.
                // With 0, an ad goes only before the first post, because the counter never returns
                // to 0.
                if (currentAdPosition == fixAdPosition) {
                    Post adsPost = new Post();
                    adsPost.setIsAdvertise(true);
                    this.posts.add(adsPost);
                    currentAdPosition = 0;
                }
                currentAdPosition++;
                this.posts.add(post);
            }
            // Appends a trailing ad when the last page ends exactly on the interval, e.g. three
            // posts with fixAdPosition 3 give A B C ad.
            if (currentAdPosition == fixAdPosition) {
                Post adsPost = new Post();
                adsPost.setIsAdvertise(true);
                this.posts.add(adsPost);
                currentAdPosition = 0;
            }
        }
    }

    /**
     * Uses the same insertion rules as the constructor and carries on from its counter. It
     * notifies the whole data set only when something was added.
     */
    public void addRelatedPosts(ArrayList<Post> posts) {
        if (null != posts && posts.size() > 0) {
            if (null == this.posts) {
                this.posts = new ArrayList<>();
            }
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);

                if (currentAdPosition == fixAdPosition) {
                    Post adsPost = new Post();
                    adsPost.setIsAdvertise(true);
                    this.posts.add(adsPost);
                    currentAdPosition = 0;
                }
                currentAdPosition++;
                this.posts.add(post);
            }
            if (currentAdPosition == fixAdPosition) {
                Post adsPost = new Post();
                adsPost.setIsAdvertise(true);
                this.posts.add(adsPost);
                currentAdPosition = 0;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Counts placeholder rows as items, so positions seen by callers include ads.
        return (null != posts) ? posts.size() : 0;
    }

    @Override
    public RelatedPostsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedPostsAdapter.ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_related_post, parent, false));
    }

    /**
     * RecyclerView throws if notified while it is computing layout, so in that case the change is
     * dropped, not deferred.
     */
    public void updateCell(int pos) {
        if (!recyclerView.isComputingLayout())
            notifyItemChanged(pos);
    }

    @Override
    public void onBindViewHolder(RelatedPostsAdapter.ViewHolder holder, final int position) {

        // Saved so onClick can find the post; it is only refreshed when the holder is bound again.
        holder.position = position;
        Post post = posts.get(position);
        // Every row uses the same layout, and a recycled holder may have shown the other kind, so
        // both containers get their visibility set on each bind.
        if (post.isAdvertise()){
            holder.vgPostContainer.setVisibility(View.GONE);
            if(TextUtils.isEmpty(adMobId)){
                holder.vgAdContainer.setVisibility(View.GONE);
            } else {
                holder.vgAdContainer.setVisibility(View.VISIBLE);
                // Starts a new ad request on every bind of an ad row.
                loadAd(holder.vgAdContainer);
            }
        } else {

            holder.vgPostContainer.setVisibility(View.VISIBLE);
            holder.vgAdContainer.setVisibility(View.GONE);

            // A post without an image URL still gets the placeholder drawn, replacing any image
            // left from a recycled row.
            if (post.getImageUrl() != null) {
                Picasso.with(activity)
                        .load(post.getImageUrl())
                        .placeholder(R.mipmap.loading_placeholder)
                        .error(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                        .into(holder.ivPostImage);
            }
            else {
                Picasso.with(activity)
                        .load(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                        .into(holder.ivPostImage);
            }

            holder.tvCategoryName.setText(post.getCategoryName());
            // Title and excerpt are rendered from HTML.
            holder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));
            holder.tvContent.setText(Html.fromHtml(post.getExcerpt()));
            if (post.isFav()) {
                holder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                holder.ivFav.setImageResource(R.mipmap.ic_fav_green);
            }
            if (post.isLiked()) {
                holder.ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                holder.ivLike.setImageResource(R.mipmap.ic_like_lined);
            }
            holder.likeCount.setText(post.getLikes().toString());

            // Re-enables the like button, which onClick disables after a tap.
            holder.ivLike.setEnabled(true);
        }

    }


    /**
     * Reads the post from the shared posts list at the position saved by the last bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        int position;
        final ViewGroup vgPostContainer;
        final ImageView ivPostImage;
        final TextView tvCategoryName;
        final TextView tvPostTitle;
        final TextView tvContent;
        final ImageView ivShare;
        final ImageView ivFav;
        final ImageView ivLike;
        final TextView likeCount;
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
            ivLike = ButterKnife.findById(v, R.id.like_image_view);
            likeCount = ButterKnife.findById(v, R.id.like_count_text_view);
            ivLike.setOnClickListener(this);

            vgAdContainer = ButterKnife.findById(v, R.id.ad_container);
            vgPostContainer.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            ivFav.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (null != listener) {
                switch (view.getId()) {
                    case R.id.post_container:
                        listener.onPostClick(posts.get(position));
                        break;
                    case R.id.share_image_view:
                        listener.onPostShareClick(posts.get(position));
                        break;
                    case R.id.fav_image_view:
                        listener.onFavClick(posts.get(position), position);
                        // The icon is picked from the fav state after the listener runs: a post
                        // that is now a favourite gets the unfilled icon.
                        if (posts.get(position).isFav())
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green);
                        else
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green_filled);
                        break;
                    case R.id.like_image_view:
                        // Skips the database and count update when there is no logged-in user, or
                        // when the post is liked but its count is 0. The empty statement is the
                        // skip branch.
                        if ((0 == posts.get(position).getLikes() && posts.get(position).isLiked())
                                || App.getInstance().getPreferences().getLoginUser().isEmpty())
                            ;
                        else {
                            App.getInstance().getDbHelper().updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());
                            // Adjusts the count by the current, not yet toggled, like state: 5
                            // likes and not liked gives 6. isLiked itself is not changed here.
                            posts.get(position).setLikes(posts.get(position).getLikes() + (posts.get(position).isLiked() ? -1 : 1));
                            likeCount.setText(posts.get(position).getLikes().toString());
                        }

                        // Called even when the update above was skipped. The icon then shows the
                        // opposite of isLiked as it is after this call.
                        listener.onLikeClick(posts.get(position), position);
                        if (posts.get(position).isLiked())
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_lined);
                        else
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_filled);
                        // Blocks more taps until the row is bound again.
                        view.setEnabled(false);


                        break;
                }
            }
        }
    }

    /**
     * onFavClick and onLikeClick receive adapter positions, which count ad placeholder rows.
     */
    public interface Listener {
        void onPostShareClick(Post post);

        void onPostClick(Post post);

        void onFavClick(Post post, int position);

        void onLikeClick(Post post, int position);
    }

    /**
     * Accepts both app-install and content formats; whichever loads fills viewGroup. A loaded ad
     * does not change visibility, so a container hidden by a later post bind stays hidden.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adMobId);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                loadInstallAd(ad, viewGroup);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                loadContentAd(ad, viewGroup);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Any failure hides the container, so no empty slot shows, in an ad row or in a
                // post row that has taken over its holder.
                viewGroup.setVisibility(View.GONE);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reuses an app-install view already in the container. Otherwise it inflates one and replaces
     * all children, for example a content ad view left from before.
     */
    private void loadInstallAd(NativeAppInstallAd ad, ViewGroup vgAdContainer) {
        View nativeAppInstallView = vgAdContainer.getChildAt(0);
        NativeAppInstallAdView adView;
        if ((null != nativeAppInstallView) && (nativeAppInstallView instanceof NativeAppInstallAdView)) {
            adView = (NativeAppInstallAdView) nativeAppInstallView;
        } else {
            nativeAppInstallView = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) nativeAppInstallView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }

        // The native ad is attached before the text and image are filled in.
        adView.setNativeAd(ad);
        ImageView ivAdImage = ButterKnife.findById(nativeAppInstallView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(nativeAppInstallView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(nativeAppInstallView, R.id.ad_description_text_view);
        TextView tvAdClickAction = ButterKnife.findById(nativeAppInstallView, R.id.click_action_text_view);

        // The icon is set only when the ad supplies one.
        if(null != ad.getIcon())
            ivAdImage.setImageDrawable(ad.getIcon().getDrawable());
        tvAdTitle.setText(ad.getHeadline());
        tvAdDescription.setText(ad.getBody());
        tvAdClickAction.setText(ad.getCallToAction());
        // Makes the whole ad view the clickable call to action.
        adView.setCallToActionView(adView);
    }

    /**
     * Mirrors loadInstallAd for content ads, but with no call-to-action text view.
     */
    private void loadContentAd(NativeContentAd ad, ViewGroup vgAdContainer) {

        View nativeContentView = vgAdContainer.getChildAt(0);
        NativeContentAdView adView;
        if ((null != nativeContentView) && (nativeContentView instanceof NativeContentAdView)) {
            adView = (NativeContentAdView) nativeContentView;
        } else {
            nativeContentView = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) nativeContentView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }

        adView.setNativeAd(ad);
        ImageView ivAdImage = ButterKnife.findById(nativeContentView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(nativeContentView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(nativeContentView, R.id.ad_description_text_view);

        // Uses only the first image, and only when the list is non-empty and that entry is not
        // null.
        if (ad.getImages() != null && ad.getImages().size() > 0 && ad.getImages().get(0) != null)
            ivAdImage.setImageDrawable(ad.getImages().get(0).getDrawable());
        tvAdTitle.setText(ad.getHeadline());
        tvAdDescription.setText(ad.getBody());
        adView.setCallToActionView(adView);
    }
}
