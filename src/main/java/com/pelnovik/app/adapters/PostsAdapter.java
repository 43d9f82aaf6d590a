/*
 * Feeds a RecyclerView list of posts and mixes in native ad rows at an interval read from the
 * app's saved ad settings. The constructor and addPosts both copy posts into the adapter's own
 * list, inserting placeholder ad posts. They share one counter, so the ad spacing carries on
 * across pages. onBindViewHolder fills each row either as an ad, loaded through the ads SDK into
 * the row's ad container, or as a post with image, text, like and favourite state. It also asks
 * the listener for the next page when the end of the list is near. Clicks in a row go back to the
 * listener through its ViewHolder, which reads the post at the position recorded on bind.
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

@SuppressLint("RecyclerView")
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<Post> posts;
    private Listener listener;
    private boolean isPaginationEnabled = true;
    /**
     * onBindViewHolder sets this to true when it asks for the next page, and only
     * setIsRequestInProgress clears it. The caller must reset it once a page arrives, or no
     * further page is ever requested.
     */
    private boolean isRequestInProgress = false;
    private boolean showCategory;
    private RecyclerView recyclerView;
    /**
     * This stays empty unless the ad settings enable native list ads. With an empty id, ad rows
     * render with both containers hidden.
     */
    private String adMobId = "";
    /**
     * Counts the posts added since the last ad row. It carries over from the constructor into each
     * addPosts call, so the ad spacing continues across pages.
     */
    private int adsPosition = 0;
    /**
     * Sets the number of posts between ad rows. The default of -1 can never equal adsPosition,
     * which starts at 0 and only grows, so no ad rows are inserted unless the settings supply a
     * value.
     */
    private int adsFixedPosition = -1;

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public PostsAdapter(Activity activity, ArrayList<Post> posts, boolean showCategory,
                        Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.showCategory = showCategory;
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Any failure while reading the settings, such as a non-numeric row count, is printed and
        // leaves the interval at -1. The list then works without ad rows.
        try {
            App app = (App) activity.getApplication();
            AdsMain adsMain = app.getPreferences().getAdsDetails();
            if (adsMain != null) {
                if (adsMain.getNativeListScreen().getHealthBenefits().isEnabled()) {
                    adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();
                    adsFixedPosition = Integer.parseInt(adsMain.getNativeListScreen().getHealthBenefits().getRepeatAfterRows());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter builds its own list instead of keeping the caller's. A null or empty input
        // leaves posts null, which getItemCount reports as zero until addPosts creates the list.
        if (posts != null && posts.size() > 0) {
            this.posts = new ArrayList<>();
            // Add some ads.
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                // With an interval of 3 and posts A to G, the loop yields A B C ad D E F ad G. An
                // ad goes in just before the post that would be the fourth since the last ad.
                if (adsPosition == adsFixedPosition) {
                    Post adPost = new Post();
                    adPost.setIsAdvertise(true);
                    this.posts.add(adPost);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(post);
            }
            // This closes a run that ended exactly on the interval. For example, six posts with an
            // interval of 3 end with an ad after F, and the counter restarts at 0 for the next
            // page.
            if (adsPosition == adsFixedPosition) {
                Post adPost = new Post();
                adPost.setIsAdvertise(true);
                this.posts.add(adPost);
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

    /**
     * Appends a further page using the same ad interleaving, continuing from the current
     * adsPosition, then redraws the whole list.
     */
    public void addPosts(ArrayList<Post> posts) {
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }
        if (posts != null) {
            // Add some ads.
            for (int i = 0; i < posts.size(); i++) {
                Post post = posts.get(i);
                if (adsPosition == adsFixedPosition) {
                    Post adPost = new Post();
                    adPost.setIsAdvertise(true);
                    this.posts.add(adPost);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(post);
            }
            if (adsPosition == adsFixedPosition) {
                Post adPost = new Post();
                adPost.setIsAdvertise(true);
                this.posts.add(adPost);
                adsPosition = 0;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (this.posts != null) {
            size = this.posts.size();
        }
        return size;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(activity.getLayoutInflater()
                .inflate(R.layout.item_post_list, viewGroup, false));
    }

    /**
     * Notifying the RecyclerView while it computes layout throws an IllegalStateException. During
     * layout the refresh is therefore skipped, not queued.
     */
    public void updateCell(int position) {
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Binding the third-to-last row starts loading the next page, once, until
        // setIsRequestInProgress(false) clears the flag. The last row's timestamp and GMT date are
        // passed as the cursor. When that row has no ID, as with an ad row, the row before it is
        // used instead.
        if (isPaginationEnabled && !isRequestInProgress && position == posts.size() - 3) {
            isRequestInProgress = true;
            if (this.posts.get(this.posts.size() - 1).getID() != null) {
                listener.getNextPosts(this.posts.get(this.posts.size() - 1).getTimestamp(), this.posts.get(this.posts.size() - 1).getDateGMT());
            } else if (this.posts.get(this.posts.size() - 2).getID() != null) {
                // This is an Ad
                listener.getNextPosts(this.posts.get(this.posts.size() - 2).getTimestamp(), this.posts.get(this.posts.size() - 2).getDateGMT());
            }
        }
        // The holder stores this so its click handler can find the post for this row.
        viewHolder.position = position;
        Post post = posts.get(position);
        if (post.isAdvertise()) {
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            // An ad row with no ad unit configured hides both containers, leaving an empty row.
            if (TextUtils.isEmpty(adMobId)) {
                viewHolder.vgAdContainer.setVisibility(View.GONE);
            } else {
                viewHolder.vgAdContainer.setVisibility(View.VISIBLE);
                // Each bind of an ad row sends a new ad request. The result fills this holder's
                // container whenever it arrives.
                loadAd(viewHolder.vgAdContainer);
            }
        } else {
            // A recycled holder may still hold an ad view from an earlier ad row, so that view is
            // removed before the post is shown.
            viewHolder.vgAdContainer.removeAllViews();
            viewHolder.vgAdContainer.setVisibility(View.GONE);
            viewHolder.vgPostContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity)
                        .load(post.getImageUrl())
                        .placeholder(R.mipmap.loading_placeholder)
                        .error(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                        .into(viewHolder.ivPost);
            } else {
                // Loading the placeholder explicitly replaces any image left over in a recycled
                // holder.
                Picasso.with(activity)
                        .load(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                        .into(viewHolder.ivPost);
            }
            if (showCategory) {
                viewHolder.tvCategoryLabel.setVisibility(View.VISIBLE);
                viewHolder.tvCategoryLabel.setText(post.getCategoryName());
            } else {
                viewHolder.tvCategoryLabel.setVisibility(View.GONE);
            }
            viewHolder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));
            // The excerpt is reduced to plain text and trimmed, while the title keeps its HTML
            // styling.
            viewHolder.tvPostContent.setText(Html.fromHtml(post.getExcerpt()).toString().trim());
            if (post.isFav()) {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green);
            }

            // The click handler disables the like button after each tap; binding the row again
            // turns it back on.
            viewHolder.ivLike.setEnabled(true);
            if (post.isLiked()) {
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_lined);
            }

            viewHolder.likeCount.setText(post.getLikes().toString());

        }
    }

    /**
     * Requests one native ad, of either the app-install or the content format, for the configured
     * ad unit. The loaded ad goes to the matching fill method along with the same container.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId);
        adBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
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

    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        View adView;
        NativeAppInstallAdView nativeAppInstallAdView;
        View child;
        // An app-install ad view already in the container is reused. Any other child, such as a
        // content ad view, is replaced by a freshly inflated one.
        if ((child = vgAdContainer.getChildAt(0)) != null && child instanceof NativeAppInstallAdView) {
            adView = child;
            nativeAppInstallAdView = (NativeAppInstallAdView) child;
        } else {
            adView = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            nativeAppInstallAdView = (NativeAppInstallAdView) adView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(nativeAppInstallAdView, 0);
        }

        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
        ImageView ivAd = ButterKnife.findById(adView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adView, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(adView, R.id.click_action_text_view);
        // The icon is optional; without one, the image view keeps whatever it showed before.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // Registering the whole ad view as the call-to-action means a tap anywhere on the ad acts
        // on it.
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView);
    }

    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        View adView;
        NativeContentAdView nativeContentAdView;
        View child;
        // Content ad views follow the same reuse rule as app-install ad views.
        if ((child = vgAdContainer.getChildAt(0)) != null && child instanceof NativeContentAdView) {
            adView = child;
            nativeContentAdView = (NativeContentAdView) child;
        } else {
            adView = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            nativeContentAdView = (NativeContentAdView) adView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(nativeContentAdView, 0);
        }

        nativeContentAdView.setNativeAd(nativeContentAd);
        ImageView ivAd = ButterKnife.findById(adView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adView, R.id.ad_description_text_view);
        // Only the first image is shown, and only when the ad supplies one.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        nativeContentAdView.setCallToActionView(nativeContentAdView);
    }

    /**
     * Receives paging requests and row clicks. getNextPosts gets the last post's timestamp as page
     * and its GMT date as before. The position arguments count ad rows as well as posts.
     */
    public interface Listener {

        void getNextPosts(long page, String before);

        void onCategoryClick(String category);

        void onPostClick(Post post);

        void onPostShareClick(Post post);

        void onFavClick(Post post, int i);

        void onLikeClick(Post post, int position);
    }

    /**
     * Holds one row that contains both a post layout and an ad container; onBindViewHolder shows
     * one and hides the other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView tvCategoryLabel;
        final TextView tvPostTitle;
        final TextView tvPostContent;
        final ImageView ivPost;
        final ViewGroup vgPostContainer;
        final ImageView ivFav;
        final ImageView ivShare;
        final ImageView ivLike;
        final TextView likeCount;
        final ViewGroup vgAdContainer;
        /**
         * Set on each bind. Clicks read posts at this index, so it must match the current list.
         */
        int position;

        public ViewHolder(View view) {
            super(view);
            vgPostContainer = ButterKnife.findById(view, R.id.post_container);
            ivPost = ButterKnife.findById(view, R.id.post_image_view);
            tvCategoryLabel = ButterKnife.findById(view, R.id.category_text_view);
            tvPostTitle = ButterKnife.findById(view, R.id.post_title_text_view);
            tvPostContent = ButterKnife.findById(view, R.id.post_content_text_view);
            ivShare = ButterKnife.findById(view, R.id.share_image_view);
            ivFav = ButterKnife.findById(view, R.id.fav_image_view);
            vgAdContainer = ButterKnife.findById(view, R.id.ad_container);

            ivLike = ButterKnife.findById(view, R.id.like_image_view);
            likeCount = ButterKnife.findById(view, R.id.like_count_text_view);

            tvCategoryLabel.setOnClickListener(this);
            ivFav.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            ivLike.setOnClickListener(this);

            vgPostContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                switch (view.getId()) {
                    case R.id.category_text_view:
                        listener.onCategoryClick(posts.get(position).getCategoryName());
                        break;
                    case R.id.share_image_view:
                        listener.onPostShareClick(posts.get(position));
                        break;
                    case R.id.like_image_view:
                        // The local count update is skipped when the post is liked but shows zero
                        // likes, so unliking cannot drive the count below zero.
                        if (!(posts.get(position).getLikes() == 0 && posts.get(position).isLiked())) {
                            // Only a logged-in user changes the stored and shown count. For
                            // example, a post with 5 likes that is not yet liked gets liked set to
                            // true in the database, and the label shows 6.
                            if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                                // Update like count in local DB
                                App.getInstance().getDbHelper().updateLikeCount(
                                        posts.get(position).getID(), !posts.get(position).isLiked());
                                posts.get(position).setLikes(posts.get(position).getLikes() + (posts.get(position).isLiked() ? -1 : +1));
                                likeCount.setText(posts.get(position).getLikes().toString());
                            }
                        }
                        // The listener is told in every case. The icon is then set to the opposite
                        // of the isLiked value read after that call.
                        listener.onLikeClick(posts.get(position), position);
                        if (posts.get(position).isLiked()) {
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_filled);
                        }
                        // The button stays disabled until the row is bound again, so repeated taps
                        // do nothing in the meantime.
                        view.setEnabled(false);
                        break;
                    case R.id.fav_image_view:
                        listener.onFavClick(posts.get(position), position);
                        // As with likes, the icon shows the opposite of the isFav value read after
                        // the listener returns.
                        if (posts.get(position).isFav()) {
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;
                    case R.id.post_container:
                        listener.onPostClick(posts.get(position));
                        break;
                }
            }
        }
    }
}
