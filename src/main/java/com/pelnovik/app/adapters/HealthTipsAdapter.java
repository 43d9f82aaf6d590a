/*
 * Shows health-tip posts in a RecyclerView and mixes in native ad rows at an interval read from
 * the stored ad settings. The constructor converts the first page of PostDTOs into Posts and adds
 * placeholder ad Posts. addTips appends later pages and keeps the same counter, so the ad spacing
 * carries on across pages. Binding the third-to-last row asks the Listener for the page in
 * currentPageNo. The adapter never changes isRequestInProgress or the page number itself, so the
 * caller must set them around each request. Ad rows request a fresh native ad on every bind, and
 * taps on post rows go to the Listener.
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
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RecyclerView")
public class HealthTipsAdapter extends RecyclerView.Adapter<HealthTipsAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Holds real posts and placeholder ad Posts marked with isAdvertise, in display order; it
     * stays null until the constructor gets a non-empty page or addTips runs.
     */
    private List<Post> posts;
    private Listener listener;
    private App app;
    /**
     * Page number passed to getPostsForPage. It starts at the app's default page and changes only
     * through incrementCurrentPageNo.
     */
    private int currentPageNo;
    private boolean isPaginationEnabled = true;
    /**
     * While true, binding near the end asks for no further page, which keeps one scroll from
     * sending the same request several times.
     */
    private boolean isRequestInProgress = false;
    private String adMobId = "";
    /**
     * Counts posts added since the last ad row. It is shared by the constructor and addTips so the
     * spacing continues from one page to the next.
     */
    private int adsPosition = 0;
    /**
     * The default of -1 never equals adsPosition, which is never negative, so no ad rows are added
     * unless the settings supply a value.
     */
    private int adsFixedPosition = -1;
    private RecyclerView recyclerView;

    /**
     * Returns the adapter's own list, ad rows included, so positions from the Listener index
     * straight into it.
     */
    public List<Post> getPosts() {
        return posts;
    }

    public HealthTipsAdapter(Activity activity, final List<PostDTO> posts, Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;
        this.app = (App) activity.getApplication();
        this.currentPageNo = AppConstants.POSTS_DEFAULT_PAGE_NUMBER;
        Post p;
        try {//quickTips
            AdsMain ads = app.getPreferences().getAdsDetails();
            if (ads != null && ads.getNativeListScreen().getQuickTips().isEnabled()) {
                adMobId = ads.getNativeListScreen().getQuickTips().getAdUnitId();
                // If parsing fails, the catch below leaves adsFixedPosition at -1, so no ad rows
                // appear even if adMobId was already set.
                adsFixedPosition = Integer.parseInt(ads.getNativeListScreen().getQuickTips().getRepeatAfterRows());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (posts != null && posts.size() > 0) {
            this.posts = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                p = new Post(posts.get(i), null);
                // Example with adsFixedPosition 3 and five posts: p0 p1 p2 ad p3 p4, leaving
                // adsPosition at 2 for the next page. A value of 0 puts a single ad before the
                // first post and never again, because the counter is past 0 before each later
                // check.
                if (adsPosition == adsFixedPosition) {
                    Post ad = new Post();
                    ad.setIsAdvertise(true);
                    this.posts.add(ad);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(p);
            }
            // Adds an ad after the last post when the page ends exactly on the interval, for
            // example three posts with an interval of 3. Without this check the ad would wait for
            // the next page's first post.
            if (adsPosition == adsFixedPosition) {
                p = new Post();
                p.setIsAdvertise(true);
                this.posts.add(p);
                adsPosition = 0;
            }
        }
    }

    public void setIsPaginationEnabled(boolean isPaginationEnabled) {
        this.isPaginationEnabled = isPaginationEnabled;
    }

    public void setIsRequestInProgress(boolean isRequestInProgress) {
        this.isRequestInProgress = isRequestInProgress;
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public int incrementCurrentPageNo() {
        return ++currentPageNo;
    }

    /**
     * Appends an already-built page using the same ad spacing as the constructor. It doesn't
     * notify the RecyclerView, so the caller must do that.
     */
    public void addTips(final List<Post> posts) {
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }
        Post p;
        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                p = posts.get(i);
                if (adsPosition == adsFixedPosition) {
                    Post ad = new Post();
                    ad.setIsAdvertise(true);
                    this.posts.add(ad);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(p);
            }
            if (adsPosition == adsFixedPosition) {
                p = new Post();
                p.setIsAdvertise(true);
                this.posts.add(p);
                adsPosition = 0;
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (posts != null) {
            count = posts.size();
        }
        return count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_health_tips, parent, false));
    }

    /**
     * RecyclerView throws if it is notified while computing a layout, so in that case the refresh
     * is skipped and not retried.
     */
    public void updateCell(int position) {
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Counts ad rows as well. A list with fewer than three rows has no position equal to size
        // minus 3, so binding never requests another page for it.
        if (isPaginationEnabled &&
                !isRequestInProgress &&
                position == (posts.size() - 3) && listener != null) {
            // Near the end of the list: request the next page
            listener.getPostsForPage(currentPageNo);
        }
        // Remembers the bound row for the holder's click handling.
        holder.position = position;
        Post p = posts.get(position);

        if (p.isAdvertise()) {
            holder.vgPostContainer.setVisibility(View.GONE);
            // With no ad unit id, the ad row is still in the list but shows nothing.
            if (TextUtils.isEmpty(adMobId)) {
                holder.vgAdContainer.setVisibility(View.GONE);
            } else {
                holder.vgAdContainer.setVisibility(View.VISIBLE);
                loadAd(holder.vgAdContainer);
            }
        } else {
            holder.vgPostContainer.setVisibility(View.VISIBLE);
            holder.vgAdContainer.setVisibility(View.GONE);

            // Without an image URL the placeholder is loaded through Picasso too, so the recycled
            // ImageView doesn't keep the previous row's picture.
            if (p.getImageUrl() != null && !TextUtils.isEmpty(p.getImageUrl())) {
                Picasso.with(activity).load(p.getImageUrl())
                        .placeholder(R.mipmap.loading_placeholder)
                        .error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivHealthTip);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivHealthTip);
            }
            holder.tvTitle.setText(Html.fromHtml(p.getTitle()));
            // Flattens the HTML content to plain text on one line by turning line breaks into
            // spaces.
            String excerptText = Html.fromHtml(p.getContent()).toString().replace('\n', ' ');
            holder.tvExcerpt.setText(excerptText);
            if (p.getHealthTipsTags() != null) {
                holder.tvTags.setText(p.getHealthTipsTags());
            } else {
                // Clears tags that a recycled holder may still show from an earlier post.
                holder.tvTags.setText(null);
            }
        }

        // Only the last row shows the extra padding view.
        if (position == (getItemCount() - 1)) {
            holder.vPadding.setVisibility(View.VISIBLE);
        } else {
            holder.vPadding.setVisibility(View.GONE);
        }

        if (p.isFav()) {
            holder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
        } else {
            holder.ivFav.setImageResource(R.mipmap.ic_fav_green);
        }

        if (p.isLiked()) {
            holder.ivLike.setImageResource(R.mipmap.ic_like_filled);
        } else {
            holder.ivLike.setImageResource(R.mipmap.ic_like_lined);
        }
        holder.likeCount.setText(p.getLikes().toString());
        // Re-enables the like button that onClick disables after a tap, so a row accepts a new
        // like tap only after it is bound again.
        holder.ivLike.setEnabled(true);
    }

    /**
     * Asks for either an app-install or a content native ad, and whichever format arrives is drawn
     * into the given container. A new request goes out each time an ad row is bound.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adMobId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        loadInstallAd(nativeAppInstallAd, viewGroup);
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        loadContentAd(nativeContentAd, viewGroup);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Any failure hides the container, so no empty slot shows, in an ad row or in a
                        // post row that has taken over its holder.
                        viewGroup.setVisibility(View.GONE);
                    }
                });
        AdLoader adLoader = builder.build();
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Reuses the container's first child when it is already an app-install ad view; otherwise it
     * inflates one and replaces all children. setNativeAd is called before the text and icon are
     * filled in.
     */
    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        //add the view of NativeAppInstallAd in it
        View view = vgAdContainer.getChildAt(0);
        NativeAppInstallAdView adView;

        if (view != null && view instanceof NativeAppInstallAdView) {
            adView = (NativeAppInstallAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        // Set the nativeAppInstallAd on the customized ad view.
        adView.setNativeAd(nativeAppInstallAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(view, R.id.click_action_text_view);
        // The icon is set only when present, so a reused view keeps its earlier image when the new
        // ad has no icon.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // The whole ad view acts as the call to action
        adView.setCallToActionView(adView);
    }

    /**
     * Same reuse-or-inflate pattern as loadInstallAd, but for content ads. It shows the first
     * image only and sets no call-to-action text.
     */
    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        //add the view of NativeContentAd in it
        View view = vgAdContainer.getChildAt(0);
        NativeContentAdView adView;
        if (view != null && view instanceof NativeContentAdView) {
            adView = (NativeContentAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        // Set the nativeContentAd on the customized ad view.
        adView.setNativeAd(nativeContentAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);
        if (nativeContentAd.getImages() != null &&
                nativeContentAd.getImages().size() > 0 &&
                nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        // The whole ad view acts as the call to action
        adView.setCallToActionView(adView);
    }

    /**
     * Callbacks for the HealthTipsAdapter.Listener.
     */
    public interface Listener {
        void onShareClick(Post post);

        void onPostClick(Post post);

        void onFavClick(Post post, int position);

        void onLikeClick(Post post, int position);

        /**
         * Called from onBindViewHolder with the current page number when the third-to-last row is
         * bound.
         */
        void getPostsForPage(int page);
    }

    /**
     * One holder serves both post rows and ad rows. The row type switches by showing either the
     * post container or the ad container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ViewGroup vgPostContainer;
        final ImageView ivHealthTip;
        final TextView tvTitle, tvExcerpt, tvTags;
        final ImageView ivShare;
        final ImageView ivFav;
        final ViewGroup vgAdContainer;
        final View vPadding;
        final ImageView ivLike;
        final TextView likeCount;

        /**
         * Set on each bind. Clicks use this value to index posts rather than asking for the
         * holder's current adapter position.
         */
        int position;

        public ViewHolder(View view) {
            super(view);
            vgPostContainer = ButterKnife.findById(view, R.id.post_container);
            tvTitle = ButterKnife.findById(view, R.id.title_text_view);
            tvExcerpt = ButterKnife.findById(view, R.id.excerpt_text_view);
            tvTags = ButterKnife.findById(view, R.id.tags_text_view);
            ivHealthTip = ButterKnife.findById(view, R.id.health_tip_image_view);
            ivShare = ButterKnife.findById(view, R.id.share_image_view);
            ivFav = ButterKnife.findById(view, R.id.fav_image_view);
            vgAdContainer = ButterKnife.findById(view, R.id.ad_container);
            vPadding = ButterKnife.findById(view, R.id.padding_view);

            ivShare.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
            ivFav.setOnClickListener(this);

            ivLike = ButterKnife.findById(view, R.id.like_image_view);
            likeCount = ButterKnife.findById(view, R.id.like_count_text_view);
            ivLike.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.like_image_view:
                        // Only tells the Listener, without a local count change, when the user
                        // isn't logged in or when the post is liked but shows zero likes.
                        if ((posts.get(position).getLikes() == 0
                                && posts.get(position).isLiked())
                                || App.getInstance().getPreferences()
                                .getLoginUser().isEmpty()) {
                            listener.onLikeClick(posts.get(position), position);
                        } else {
                            // Saves the new liked state, the opposite of the current one, to the
                            // local database before the count changes.
                            App.getInstance().getDbHelper().
                                    updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());
                            // Example: 5 likes and not liked gives 6; 5 likes and already liked
                            // gives 4. isLiked itself is not changed here.
                            posts.get(position).setLikes(posts.get(position).getLikes().longValue()
                                    + ((!posts.get(position).isLiked()) ? 1 : -1));

                            likeCount.setText(posts.get(position).getLikes().toString());
                            listener.onLikeClick(posts.get(position), position);
                        }
                        // The icon shows the opposite of isLiked as read after the Listener call.
                        if (posts.get(position).isLiked()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_filled);
                        }
                        // Blocks more taps until the next bind re-enables the button.
                        v.setEnabled(false);
                        break;
                    case R.id.post_container:
                        listener.onPostClick(posts.get(position));
                        break;
                    case R.id.share_image_view:
                        listener.onShareClick(posts.get(position));
                        break;
                    case R.id.fav_image_view:
                        listener.onFavClick(posts.get(position), position);
                        // Like the like icon, the favourite icon is set from isFav as it stands
                        // after the Listener has handled the tap.
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;
                }
            }
        }
    }
}
