/*
 * Shows search results as a scrolling list of posts and mixes native ad rows in among them. The
 * constructor and addNewPosts both add a placeholder post marked as an ad after every configured
 * number of real posts. A counter carried across calls keeps that spacing even when posts arrive
 * in pages. Binding a row near the end of the list asks the listener for the next page. Each row
 * shows either the post view or the ad container, and the listener handles clicks.
 */
package com.pelnovik.app.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
 * One row layout serves both row kinds. onBindViewHolder switches between the post and ad
 * containers, and a native ad is loaded into the ad container on every bind of an ad row.
 */
public class GeneralSearchAdapter extends RecyclerView.Adapter<GeneralSearchAdapter.ViewHolder> {
    private ArrayList<Post> posts;
    private Activity activity;
    private Listener listener;
    private RecyclerView recyclerView;
    /**
     * Together with isRequestInProgress, this decides whether binding near the end of the list may
     * request another page.
     */
    private boolean isPaginationEnabled = true;
    private boolean isRequestInProgress = false;
    /**
     * An empty id means ad rows are kept in the list but shown collapsed.
     */
    private String adMobId = "";
    /**
     * Counts the real posts added since the last ad row. It is not reset between addNewPosts
     * calls, so spacing continues across pages.
     */
    private int adsPosition = 0;
    /**
     * Stays -1 when ads are disabled or the configuration is missing. adsPosition starts at 0 and
     * only grows, so it never equals -1 and no ad rows are inserted.
     */
    private int adsFixedPosition = -1;
    public ArrayList<Post> getPosts() {
        return posts;
    }

    public GeneralSearchAdapter(Activity activity, ArrayList<Post> posts, Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.posts = new ArrayList<>();
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Any failure while reading the ad configuration is only logged. If the row count fails to
        // parse after the unit id is set, the id is kept but adsFixedPosition stays -1, so no ad
        // rows are added.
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



        // Example with a repeat value of 3 and five posts: p1, p2 and p3 raise the counter to 3.
        // Before p4 the counter matches, so an ad is added and the counter resets, giving p1 p2 p3
        // ad p4 p5 with the counter left at 2.
        if (posts != null && posts.size() > 0) {
            this.posts = new ArrayList<>();
            for (int i=0; i < posts.size(); i++) {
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
            // This trailing check adds an ad when the last post exactly fills a group. Three posts
            // with a repeat value of 3 end as p1 p2 p3 ad, with the counter reset to 0.
            if (adsPosition == adsFixedPosition) {
                Post adPost = new Post();
                adPost.setIsAdvertise(true);
                this.posts.add(adPost);
                adsPosition = 0;
            }
        }
    }

    /**
     * Sets the flag to decide if we should make api requests for more posts.
     */
    public void setIsPaginationEnabled(boolean isPaginationEnabled) {
        this.isPaginationEnabled = isPaginationEnabled;
    }

    /**
     * Sets the flag to decide if a request is already in progress.
     */
    public void setIsRequestInProgress(boolean isRequestInProgress) {
        // Binding sets this flag to true when it requests a page. The caller must clear it after
        // the page arrives, or no further pages are requested.
        this.isRequestInProgress = isRequestInProgress;
    }

    /**
     * Adds new posts to the dataset, inserting an ad row after every configured number of posts.
     */
    public void addNewPosts(ArrayList<Post> posts) {
        // Uses the same insertion loop as the constructor and continues from its counter. With a
        // repeat value of 3 and the counter left at 2, the first new post completes the group, so
        // the ad lands before the second new post.
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }

        if (posts != null) {
            for (int i=0; i < posts.size(); i++) {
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

        // The whole list is refreshed rather than only the appended range.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return posts != null ? posts.size() : 0;
    }

    @Override
    public GeneralSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GeneralSearchAdapter.ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_general_search, parent, false));
    }

    /**
     * RecyclerView throws IllegalStateException if notified while it is computing a layout. In
     * that case the update is skipped, and the row keeps its old look until it is next bound.
     */
    public void updateCell(int position) {
        if(!recyclerView.isComputingLayout())
            notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Start the queries for more posts if we reach the third last item or so
        if (isPaginationEnabled && !isRequestInProgress && (position == posts.size() - 3)) {
            isRequestInProgress = true;
            listener.getNextPosts();
        }

        // onClick needs the bound position to find the post.
        viewHolder.position = position;

        final Post post = posts.get(position);

        if (post.isAdvertise()) {
            viewHolder.postContainer.setVisibility(View.GONE);
            // Ad rows with no unit id collapse to nothing. They still take up a position in the
            // list.
            if (TextUtils.isEmpty(adMobId))
                viewHolder.adcontainer.setVisibility(View.GONE);
            else{
                viewHolder.adcontainer.setVisibility(View.VISIBLE);
                // A new AdLoader and request are made on every bind of an ad row, so scrolling
                // back to an ad fetches a fresh one.
                loadAd(viewHolder.adcontainer);
            }
        } else {
            viewHolder.adcontainer.setVisibility(View.GONE);
            viewHolder.postContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
            } else {
                // Even without an image URL, the placeholder is loaded through Picasso. This also
                // replaces whatever image a recycled holder still showed.
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
            }
            viewHolder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));
            viewHolder.tvPostContent.setText(Html.fromHtml(post.getExcerpt()));

            if(post.isFav()){
                viewHolder.isFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.isFav.setImageResource(R.mipmap.ic_fav_green);
            }
            if(post.isLiked()){
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_lined);
            }
            viewHolder.likeCount.setText(post.getLikes().toString());
            // Re-enables the like button that onClick disables, so it can be tapped again after
            // the row is bound again.
            viewHolder.ivLike.setEnabled(true);
        }
    }

    /**
     * Whichever native format arrives, its listener fills the given container. The callbacks fire
     * later, after the holder may already have been rebound.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        loadInstallAd(appInstallAd, viewGroup);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd contentAd) {
                        loadContentAd(contentAd, viewGroup);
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
        // An ad view of the same type left from an earlier load is reused. Otherwise the layout is
        // inflated and replaces all children, including a view of the other ad type.
        View viewInstallAd = vgAdContainer.getChildAt(0);

        NativeAppInstallAdView installAdView;
        if (viewInstallAd != null && viewInstallAd instanceof NativeAppInstallAdView) {
            installAdView = (NativeAppInstallAdView) viewInstallAd;
        } else {
            viewInstallAd = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            installAdView = (NativeAppInstallAdView) viewInstallAd;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(installAdView, 0);
        }

        // The ad is attached before its texts are filled in.
        installAdView.setNativeAd(nativeAppInstallAd);

        ImageView adImageView = ButterKnife.findById(viewInstallAd, R.id.ad_image_view);
        TextView adTitleTextView = ButterKnife.findById(viewInstallAd, R.id.ad_title_text_view);
        TextView adDescriptionTextView = ButterKnife.findById(viewInstallAd, R.id.ad_description_text_view);
        TextView clickActionTextView = ButterKnife.findById(viewInstallAd, R.id.click_action_text_view);

        // When the ad has no icon, the image view keeps whatever drawable it already shows.
        if (nativeAppInstallAd.getIcon() != null) {
            adImageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }

        adTitleTextView.setText(nativeAppInstallAd.getHeadline());
        adDescriptionTextView.setText(nativeAppInstallAd.getBody());
        clickActionTextView.setText(nativeAppInstallAd.getCallToAction());

        // Makes the whole ad view the click target, not only the button text.
        installAdView.setCallToActionView(installAdView);
    }

    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        // Follows the same reuse-or-inflate pattern as loadInstallAd, with the content-ad layout.
        View viewContentAd = vgAdContainer.getChildAt(0);

        NativeContentAdView contentAdView;
        if (viewContentAd != null && viewContentAd instanceof NativeContentAdView) {
            contentAdView = (NativeContentAdView) viewContentAd;
        } else {
            viewContentAd = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            contentAdView = (NativeContentAdView) viewContentAd;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(contentAdView, 0);
        }

        contentAdView.setNativeAd(nativeContentAd);

        ImageView adImageView = ButterKnife.findById(viewContentAd, R.id.ad_image_view);
        TextView adTitleTextView = ButterKnife.findById(viewContentAd, R.id.ad_title_text_view);
        TextView adDescriptionTextView = ButterKnife.findById(viewContentAd, R.id.ad_description_text_view);

        // Only the first image is shown. With no images, the previous drawable is left in place.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
            adImageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }

        adTitleTextView.setText(nativeContentAd.getHeadline());
        adDescriptionTextView.setText(nativeContentAd.getBody());

        // Makes the whole ad view the click target.
        contentAdView.setCallToActionView(contentAdView);
    }

    /**
     * This interface is implemented by the activity which holds this adapter. The methods defined
     * are used to handle clicks on the views in each row item.
     */
    public interface Listener {
        /**
         * This method is called when the user clicks on any post
         */
        void onPostClick(Post post);
        /**
         * This method is called if the user clicks the share button in a post row
         */
        void onPostShareClick(Post post);

        /**
         * Called from onBindViewHolder, which has already set isRequestInProgress. The implementer
         * should load more posts and call setIsRequestInProgress(false) when the load is done.
         */
        void getNextPosts();

        /**
         * The position is the list index including ad rows, so it can be passed back to
         * updateCell.
         */
        void onFavClick(Post post, int position);

        void onLikeClick(Post post, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set on every bind, and used by onClick to find the post for this row.
         */
        int position;
        final ImageView ivPost;
        final TextView tvPostTitle;
        final TextView tvPostContent;
        final ImageView ivShare;
        final FrameLayout adcontainer;
        final RelativeLayout postContainer;
        final ImageView isFav;
        final ImageView ivLike;
        final TextView likeCount;

        public ViewHolder(View view) {
            super(view);
            ivPost = ButterKnife.findById(view, R.id.post_image_view);
            tvPostTitle = ButterKnife.findById(view, R.id.post_title_text_view);
            tvPostContent = ButterKnife.findById(view, R.id.post_content_text_view);
            ivShare = ButterKnife.findById(view, R.id.share_image_view);
            adcontainer = ButterKnife.findById(view, R.id.ad_container);
            postContainer = ButterKnife.findById(view, R.id.post_container);
            isFav = ButterKnife.findById(view, R.id.fav_image_view);
            ivShare.setOnClickListener(this);
            isFav.setOnClickListener(this);
            // Clicks on the row itself go to the default branch and open the post.
            view.setOnClickListener(this);
            ivLike = ButterKnife.findById(view,R.id.like_image_view);
            likeCount = ButterKnife.findById(view,R.id.like_count_text_view);
            ivLike.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.share_image_view:
                        listener.onPostShareClick(posts.get(position));
                        break;
                    case R.id.fav_image_view:
                        // The listener runs first. The icon is then set to the opposite of the
                        // favourite flag as read after the listener returns.
                        listener.onFavClick(posts.get(position), position);
                        if (posts.get(position).isFav()){
                            ((ImageView)v).setImageResource(R.mipmap.ic_fav_green);
                        }else{
                            ((ImageView)v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;

                    case R.id.like_image_view:

                        // The stored count is skipped when the count is zero while the post is
                        // marked liked, or when no user is logged in. Otherwise the database gets
                        // the flipped liked value and the count changes. For example, 4 likes and
                        // not liked becomes liked with 5, and 5 likes and liked becomes 4.
                        if (!((posts.get(position).getLikes() == 0 && posts.get(position).isLiked())
                                || App.getInstance().getPreferences().getLoginUser().isEmpty())){
                            App.getInstance().getDbHelper().updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());
                            posts.get(position).setLikes(posts.get(position).getLikes()
                                    + (posts.get(position).isLiked() ? -1 : 1));
                            likeCount.setText(posts.get(position).getLikes().toString());
                        }
                        // The listener receives the post after its count has changed but before
                        // the icon is set. The icon shows the opposite of the liked flag as read
                        // after the listener returns.
                        listener.onLikeClick(posts.get(position), position);
                        if (posts.get(position).isLiked()){
                            ((ImageView)v).setImageResource(R.mipmap.ic_like_lined);
                        }else{
                            ((ImageView)v).setImageResource(R.mipmap.ic_like_filled);
                        }
                        ((ImageView)v).setEnabled(false);
                        break;
                    default:
                        // Any other click, including one on the row root, opens the post.
                        listener.onPostClick(posts.get(position));
                        break;
                }
            }

        }
    }
}
