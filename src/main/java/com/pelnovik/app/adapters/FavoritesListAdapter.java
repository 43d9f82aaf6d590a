/*
 * Shows a list of posts in a RecyclerView, mixing three post layouts with native ad rows. The
 * constructor and addPosts copy incoming posts into one list and insert an empty Post flagged as
 * an ad after every configured number of real posts. adsPosition carries that count across calls,
 * and clearData resets it. onBindViewHolder shows one of four containers in a single item layout
 * for each row, starts an ad load for ad rows, and asks the Listener for the next page near the
 * end. The ViewHolder sends taps back through the Listener, using the row index saved at bind
 * time.
 */
package com.pelnovik.app.adapters;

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
import com.google.android.gms.ads.formats.NativeAd;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every row, including ad placeholders, is one entry in posts, so adapter positions and list
 * indexes are the same.
 */
public class FavoritesListAdapter extends RecyclerView.Adapter<FavoritesListAdapter.ViewHolder> {

    /**
     * Used to inflate layouts, resolve strings and give Picasso a context.
     */
    private Activity activity;
    /**
     * Null until the constructor gets a non-empty list or addPosts runs; getItemCount treats null
     * as zero rows.
     */
    private ArrayList<Post> posts;
    private boolean showCategory;
    private Listener listener;
    private boolean isPaginationEnabled = false;
    private boolean isRequestInProgress = false;
    /**
     * Stays empty unless the ad config is enabled; an empty id makes ad rows hide their container
     * instead of loading.
     */
    private String adMobId = "";
    /**
     * Queried by updateCell so it does not notify while a layout pass is running.
     */
    private RecyclerView recyclerView;
    /**
     * Number of real posts added since the last ad placeholder, kept between addPosts calls so ad
     * spacing continues across pages.
     */
    private int adsPosition = 0;
    /**
     * Read from the config's repeat-after-rows value; -1 disables ads, because adsPosition only
     * counts up from zero and never equals it.
     */
    private int adsFixedPosition = -1;

    /**
     * Returns the adapter's own list, ad placeholders included, so its indexes match adapter
     * positions.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Reads the ad settings first so that adsFixedPosition is known before the initial posts are
     * interleaved.
     */
    public FavoritesListAdapter(Activity activity, ArrayList<Post> posts, boolean showCategory, Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.showCategory = showCategory;
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Any failure here, such as missing config sections or a repeat value that is not a
        // number, is caught and printed. adsFixedPosition then stays -1 and no ads are inserted,
        // even if adMobId was already set.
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

        // With a repeat of 3 and posts A to G, the loop builds A B C ad D E F ad G and leaves
        // adsPosition at 1.
        if (posts != null && posts.size() > 0) {
            this.posts = new ArrayList<>();
            for (int i = 0; i < posts.size(); i++) {
                Post real = posts.get(i);
                if (adsPosition == adsFixedPosition) {
                    Post ads = new Post();
                    ads.setIsAdvertise(true);
                    this.posts.add(ads);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(real);
            }
            // Closes a group that ended exactly on the last post. With 6 posts and a repeat of 3
            // the list becomes A B C ad D E F ad, and the next addPosts starts a new group.
            if (adsPosition == adsFixedPosition) {
                Post ads = new Post();
                ads.setIsAdvertise(true);
                this.posts.add(ads);
                adsPosition = 0;
            }
        }
    }

    public void setIsPaginationEnabled(boolean isPaginationEnabled) {
        this.isPaginationEnabled = isPaginationEnabled;
    }

    /**
     * onBindViewHolder sets this to true when it asks for a page, and it blocks further requests
     * until the caller passes false here.
     */
    public void setIsRequestInProgress(boolean isRequestInProgress) {
        this.isRequestInProgress = isRequestInProgress;
    }

    /**
     * Uses the same interleaving as the constructor, continuing from the current adsPosition. A
     * page of two posts after a list ending with one real post past its last ad gives X A ad B
     * when the repeat is 3. It then redraws the whole list.
     */
    public void addPosts(ArrayList<Post> posts) {
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }

        if (posts != null) {

            for (int i = 0; i < posts.size(); i++) {
                Post real = posts.get(i);

                if (adsPosition == adsFixedPosition) {
                    Post ads = new Post();
                    ads.setIsAdvertise(true);
                    this.posts.add(ads);
                    adsPosition = 0;
                }
                adsPosition++;

                this.posts.add(real);
            }

            if (adsPosition == adsFixedPosition) {
                Post ads = new Post();
                ads.setIsAdvertise(true);
                this.posts.add(ads);
                adsPosition = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only checks the upper bound. adsPosition is not changed, so later ad spacing counts from the
     * state before the removal.
     */
    public void removePost(int position) {
        if (position < posts.size()) {
            posts.remove(position);
            notifyDataSetChanged();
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

    /**
     * Does not notify the RecyclerView, so the caller must refresh it. Resetting adsPosition makes
     * the next page start a fresh ad group.
     */
    public void clearData() {
        if (posts != null) {
            posts.clear();
        }
        adsPosition = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row inflates the same layout holding all four containers; onBindViewHolder picks
        // which one is visible.
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_fav_list, parent, false));
    }

    /**
     * RecyclerView throws if the adapter notifies during a layout pass, so a change requested then
     * is dropped instead of posted later.
     */
    public void updateCell(int position) {
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Asks for the next page when the third row from the end is bound. The flag stays true
        // until the caller clears it with setIsRequestInProgress(false), so only one request runs
        // at a time. The cursor passed on is the timestamp and GMT date of the last post; when the
        // last row is an ad, the row before it is that post.
        if (isPaginationEnabled && !isRequestInProgress && position == posts.size() - 3) {
            isRequestInProgress = true;
            Post last = posts.get(posts.size() - 1).isAdvertise() ? posts.get(posts.size() - 2) : posts.get(posts.size() - 1);
            listener.getNextPosts(last.getTimestamp(), last.getDateGMT());
        }
        // Saved for onClick, which indexes posts with this value rather than asking the holder for
        // its adapter position.
        viewHolder.position = position;
        final Post post = posts.get(position);

        // Only the final row shows the padding view, so space is added below the end of the list.
        if (position == getItemCount() - 1) {
            viewHolder.vPadding.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vPadding.setVisibility(View.GONE);
        }

        // Ad placeholders have no content of their own. The holder keeps any ad view already in
        // its container, and the loaders reuse that view when its type matches.
        if (post.isAdvertise()) {
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            viewHolder.vgTipsPostContainer.setVisibility(View.GONE);
            viewHolder.vgNutritionNewsContainer.setVisibility(View.GONE);
            // Ad rows only exist when the repeat value parsed. With an empty id the row stays in
            // the list but shows nothing.
            if (TextUtils.isEmpty(adMobId)) {
                viewHolder.vgAdContainer.setVisibility(View.GONE);
            } else {
                viewHolder.vgAdContainer.setVisibility(View.VISIBLE);
                loadAd(viewHolder.vgAdContainer);
            }

        } else if (post.getType().contentEquals("NutritionNews")) {
            // Drops any ad view left in a recycled holder, so an ad bound earlier does not linger
            // under this post.
            viewHolder.vgAdContainer.removeAllViews();
            viewHolder.vgAdContainer.setVisibility(View.GONE);
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            viewHolder.vgTipsPostContainer.setVisibility(View.GONE);
            viewHolder.vgNutritionNewsContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivNutritionNews);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivNutritionNews);
            }
            viewHolder.tvNNTitle.setText(Html.fromHtml(post.getTitle()));
            viewHolder.tvNNDescription.setText(trimHtmlString(Html.fromHtml(post.getExcerpt())));
            String source = "Source: ";
            if (post.getSource() != null && !TextUtils.isEmpty(post.getSource())) {
                source += post.getSource();
            } else {
                source += "N/A";
            }
            viewHolder.tvNNSource.setText(source);
            if (post.isFav()) {
                viewHolder.ivNNFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.ivNNFav.setImageResource(R.mipmap.ic_fav_green);
            }
            if (post.isLiked()) viewHolder.ivNNLike.setImageResource(R.mipmap.ic_like_filled);
            else viewHolder.ivNNLike.setImageResource(R.mipmap.ic_like_lined);
            viewHolder.tvNNlikeCount.setText(post.getLikes().toString());
            viewHolder.ivNNLike.setEnabled(true);
            // The date is read as GMT in the fixed pattern, then the age is formatted. A date that
            // does not match is shown as a dash.
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date postDate = simpleDateFormat.parse(post.getDateGMT());
                viewHolder.tvNNDate.setText(getDateString(new Date().getTime() - postDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.tvNNDate.setText("-");
            }
        } else if (post.getType().contentEquals("HealthTips")) {
            viewHolder.vgTipsPostContainer.setVisibility(View.VISIBLE);
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            viewHolder.vgNutritionNewsContainer.setVisibility(View.GONE);
            viewHolder.vgAdContainer.removeAllViews();
            viewHolder.vgAdContainer.setVisibility(View.GONE);

            if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivTipsHealthTip);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivTipsHealthTip);
            }
            viewHolder.tvTipsTitle.setText(Html.fromHtml(post.getTitle()));
            // Newlines from the HTML conversion become spaces, so the excerpt reads as one run of
            // text.
            String ex = Html.fromHtml(post.getExcerpt()).toString().replace('\n', ' ');
            viewHolder.tvTipsExcerpt.setText(ex);
            if (post.getHealthTipsTags() != null) {
                viewHolder.tvTipsTags.setText(post.getHealthTipsTags());
            } else {
                viewHolder.tvTipsTags.setText(null);
            }

            if (post.isFav()) {
                viewHolder.ivTipsFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.ivTipsFav.setImageResource(R.mipmap.ic_fav_green);
            }
            if (post.isLiked()) viewHolder.ivTipsLike.setImageResource(R.mipmap.ic_like_filled);
            else viewHolder.ivTipsLike.setImageResource(R.mipmap.ic_like_lined);
            viewHolder.tvTipslikeCount.setText(post.getLikes().toString());
            viewHolder.ivTipsLike.setEnabled(true);
        } else if (post.getType().contentEquals("HealthBenefits") || post.getType().contentEquals("HomeRemedies") || post.getType().isEmpty()) {
            // Posts with an empty type use the general post layout as well.
            viewHolder.vgAdContainer.removeAllViews();
            viewHolder.vgAdContainer.setVisibility(View.GONE);
            viewHolder.vgPostContainer.setVisibility(View.VISIBLE);
            viewHolder.vgTipsPostContainer.setVisibility(View.GONE);
            viewHolder.vgNutritionNewsContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
            }

            // The category label is hidden for every post here, so its click handler is never
            // reached from this layout.
            viewHolder.tvCategoryLabel.setVisibility(View.GONE);

            viewHolder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));
            viewHolder.tvPostContent.setText(Html.fromHtml(post.getExcerpt()).toString().trim());

            if (post.isFav()) {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green);
            }

            if (post.isLiked()) viewHolder.ivLike.setImageResource(R.mipmap.ic_like_filled);
            else viewHolder.ivLike.setImageResource(R.mipmap.ic_like_lined);
            viewHolder.tvlikeCount.setText(post.getLikes().toString());
            // Re-enables the like buttons that onClick disables after a tap, as the other branches
            // do for their own.
            viewHolder.ivLike.setEnabled(true);
            viewHolder.ivNNLike.setEnabled(true);
            viewHolder.ivTipsLike.setEnabled(true);
        } else {
            // Nothing is bound for an unknown type, and the holder's containers keep the
            // visibility from their last binding.
            App.getInstance().getLogger().debug("no cell type found ");
        }
    }

    /**
     * Removes only trailing newline characters, which Html.fromHtml adds after block elements. For
     * example, "Tip\n\n" becomes "Tip". Empty or null input is returned as it is.
     */
    private CharSequence trimHtmlString(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            while (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text = text.subSequence(0, text.length() - 1);
            }
        }
        return text;
    }

    /**
     * Takes the post's age in milliseconds and picks a relative label by minute bands. Ages below
     * zero also fall in the first band.
     */
    private String getDateString(long milliseconds) {
        // Whole minutes, truncated. For example, 299,999 ms is 4 minutes, so it shows "just now".
        long postDiff = milliseconds / 1000 / 60;
        if (postDiff < 5) {
            return activity.getString(R.string.lbl_just_now);
        } else if (postDiff < 60 * 24) {
            // From 5 up to one day. Ages over 60 minutes show whole hours (150 gives 2), exactly
            // 60 shows the single-hour label, and 5 to 59 show minutes.
            if (postDiff > 60) {
                return activity.getString(R.string.lbl_hours_ago, postDiff / 60);
            } else {
                if (60 == postDiff) {
                    return activity.getString(R.string.lbl_an_hour_ago);
                } else {
                    return activity.getString(R.string.lbl_mins_ago, postDiff);
                }
            }
        } else if (postDiff < 60 * 24 * 7) {
            // Ages under a week: 2000 minutes is 1 whole day and gets the single-day label, while
            // 3000 minutes gives 2 days.
            if (postDiff / (60 * 24) > 1) {
                return activity.getString(R.string.lbl_days_ago, postDiff / (60 * 24));
            } else {
                return activity.getString(R.string.lbl_a_day_ago);
            }
        } else if (postDiff < 60 * 24 * 30) {
            // Ages under 30 days: 20000 minutes is 1 whole week and gets the single-week label,
            // while 25000 minutes gives 2 weeks.
            if (postDiff / (60 * 24 * 7) > 1) {
                return activity.getString(R.string.lbl_weeks_ago, postDiff / (60 * 24 * 7));
            } else {
                return activity.getString(R.string.lbl_a_week_ago);
            }
        } else {
            // A month is counted as 30 days. 50000 minutes is 1 month and gets the single-month
            // label, while 90000 minutes gives 2 months.
            if (postDiff / (60 * 24 * 30) > 1) {
                return activity.getString(R.string.lbl_months_ago, postDiff / (60 * 24 * 30));
            } else {
                return activity.getString(R.string.lbl_a_month_ago);
            }
        }
    }

    /**
     * Asks for either an app-install or a content native ad with the configured unit id. Whichever
     * arrives is drawn into the container passed in. The callbacks run later and write into that
     * container even if its holder has since been rebound to another row.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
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

        // A new loader and request are made on every call, so each bind of an ad row starts a
        // fresh load.
        AdLoader adLoader = adBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reuses the container's first child when it is already an app-install ad view, otherwise
     * inflates one and makes it the only child. It then fills in the view's fields from the ad.
     */
    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        NativeAppInstallAdView adView;
        View view = vgAdContainer.getChildAt(0);
        // A content ad view left from an earlier load fails this check, so the view is replaced
        // rather than cast to the wrong type.
        if (null != view && view instanceof NativeAppInstallAdView) {
            adView = (NativeAppInstallAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        // Links the view to the ad through the Google Mobile Ads SDK so that impressions and
        // clicks are tracked against it.
        adView.setNativeAd(nativeAppInstallAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(view, R.id.click_action_text_view);

        // With no icon the image view keeps whatever drawable it already had, which may be from an
        // earlier ad in a reused view.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }

        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // The whole ad view is registered as the call-to-action target, so a tap anywhere on it
        // counts as an ad click.
        adView.setCallToActionView(adView);
    }

    /**
     * Works like loadInstallAd but for content ads, which show their first image instead of an
     * icon and have no call-to-action text.
     */
    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        NativeContentAdView adView;
        View view = vgAdContainer.getChildAt(0);
        if (null != view && view instanceof NativeContentAdView) {
            adView = (NativeContentAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        adView.setNativeAd(nativeContentAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);

        // The first image is used only when the list has one and it is not null; otherwise the
        // previous drawable stays.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(((NativeAd.Image) nativeContentAd.getImages().get(0)).getDrawable());
        }

        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        adView.setCallToActionView(adView);
    }

    /**
     * Implemented by the screen that hosts the list; each method matches a tap or the pagination
     * trigger in this adapter.
     */
    public interface Listener {
        void onPostClick(Post post);

        /**
         * onClick passes the post's category name here.
         */
        void onCategoryClick(String categoryId);

        void onFavClick(Post post, int position, View rootView);

        void onNNPostClick(Post post);

        void onShareClick(Post post);

        void onNNSourceClick(Post post);

        void onLikeClick(Post post, int position);

        void onPostShareClick(Post post);

        void onNNShareClick(Post post);

        /**
         * Receives the timestamp and GMT date of the last real post as the cursor for the next
         * page. The implementer must call setIsRequestInProgress(false) afterwards, or no further
         * page is requested.
         */
        void getNextPosts(long timeStamp, String dateGMT);
    }

    /**
     * Holds views for the general post, health-tip and nutrition-news layouts plus the ad
     * container. Taps on every clickable view come to the one onClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View vPadding;
        final ViewGroup vgPostContainer;
        final ImageView ivPost;
        final TextView tvCategoryLabel;
        final TextView tvPostTitle;
        final TextView tvPostContent;
        final ImageView ivShare;
        final ImageView ivFav;
        final ImageView ivLike;
        final TextView tvlikeCount;
        final ViewGroup vgAdContainer;
        final ViewGroup vgTipsPostContainer;
        final TextView tvTipsTitle;
        final TextView tvTipsExcerpt;
        final TextView tvTipsTags;
        final ImageView ivTipsHealthTip;
        final ImageView ivTipsShare;
        final ImageView ivTipsFav;
        final ImageView ivTipsLike;
        final TextView tvTipslikeCount;
        final ViewGroup vgNutritionNewsContainer;
        final TextView tvNNTitle;
        final TextView tvNNSource;
        final TextView tvNNDescription;
        final TextView tvNNDate;
        final ImageView ivNutritionNews;
        final ImageView ivNNShare;
        final ImageView ivNNFav;
        final ImageView ivNNLike;
        final TextView tvNNlikeCount;
        /**
         * Set by onBindViewHolder, it is the index into posts for the row this holder last showed.
         */
        int position;

        /**
         * Looks up every child once and registers this holder as click listener on each tappable
         * view in all three layouts.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            vgPostContainer = ButterKnife.findById(itemView, R.id.post_container);
            ivPost = ButterKnife.findById(itemView, R.id.post_image_view);
            tvCategoryLabel = ButterKnife.findById(itemView, R.id.category_text_view);
            tvPostTitle = ButterKnife.findById(itemView, R.id.post_title_text_view);
            tvPostContent = ButterKnife.findById(itemView, R.id.post_content_text_view);
            ivShare = ButterKnife.findById(itemView, R.id.share_image_view);
            ivFav = ButterKnife.findById(itemView, R.id.fav_image_view);
            ivLike = ButterKnife.findById(itemView, R.id.like_image_view);
            tvlikeCount = ButterKnife.findById(itemView, R.id.like_count_text_view);
            vgAdContainer = ButterKnife.findById(itemView, R.id.ad_container);
            tvCategoryLabel.setOnClickListener(this);
            ivFav.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
            ivLike.setOnClickListener(this);

            vgTipsPostContainer = ButterKnife.findById(itemView, R.id.tips_post_container);
            tvTipsTitle = ButterKnife.findById(itemView, R.id.tips_title_text_view);
            tvTipsExcerpt = ButterKnife.findById(itemView, R.id.tips_excerpt_text_view);
            tvTipsTags = ButterKnife.findById(itemView, R.id.tips_tags_text_view);
            ivTipsHealthTip = ButterKnife.findById(itemView, R.id.tips_health_tip_image_view);
            ivTipsShare = ButterKnife.findById(itemView, R.id.tips_share_image_view);
            ivTipsFav = ButterKnife.findById(itemView, R.id.tips_fav_image_view);
            vPadding = ButterKnife.findById(itemView, R.id.padding_view);
            ivTipsLike = ButterKnife.findById(itemView, R.id.tips_like_image_view);
            tvTipslikeCount = ButterKnife.findById(itemView, R.id.tips_like_count_text_view);

            ivTipsShare.setOnClickListener(this);
            vgTipsPostContainer.setOnClickListener(this);
            ivTipsFav.setOnClickListener(this);
            ivTipsLike.setOnClickListener(this);

            vgNutritionNewsContainer = ButterKnife.findById(itemView, R.id.nutrition_news_container);
            tvNNTitle = ButterKnife.findById(itemView, R.id.nn_title_text_view);
            tvNNSource = ButterKnife.findById(itemView, R.id.source_text_view);
            tvNNDescription = ButterKnife.findById(itemView, R.id.description_text_view);
            tvNNDate = ButterKnife.findById(itemView, R.id.date_text_view);
            ivNutritionNews = ButterKnife.findById(itemView, R.id.nutrition_news_image_view);
            ivNNShare = ButterKnife.findById(itemView, R.id.nn_share_image_view);
            ivNNFav = ButterKnife.findById(itemView, R.id.nn_fav_image_view);
            ivNNLike = ButterKnife.findById(itemView, R.id.nn_like_image_view);
            tvNNlikeCount = ButterKnife.findById(itemView, R.id.nn_like_count_text_view);

            tvNNSource.setOnClickListener(this);
            ivNNShare.setOnClickListener(this);
            ivNNFav.setOnClickListener(this);
            vgNutritionNewsContainer.setOnClickListener(this);
            ivNNLike.setOnClickListener(this);
        }

        /**
         * Chooses the action by the id of the tapped view and reads the post at the saved position
         * each time.
         */
        @Override
        public void onClick(View v) {

            // Without a listener no tap has any effect, not even the local icon or like-count
            // changes below.
            if (null != listener) {
                switch (v.getId()) {
                    case R.id.category_text_view:
                        listener.onCategoryClick(posts.get(position).getCategoryName());
                        break;

                    // The listener runs first. The icon is then set from the post's state after it
                    // returns: outline when isFav() is still true, filled when it is false.
                    case R.id.fav_image_view:
                        listener.onFavClick(posts.get(position), position, itemView);
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;

                    case R.id.like_image_view:
                    case R.id.tips_like_image_view:
                    case R.id.nn_like_image_view:

                        // Skips the local update only when the count is already 0 and the post is
                        // liked, so the count cannot drop below zero.
                        if (posts.get(position).getLikes() != 0 || !posts.get(position).isLiked()) {
                            // Changes the stored like and the displayed count only for a logged-in
                            // user, whose login string is not empty.
                            if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                                App.getInstance().getDbHelper().updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());
                                // Adjusts the count by the state before the tap: 4 likes with
                                // isLiked() false becomes 5, and 4 with isLiked() true becomes 3.
                                posts.get(position).setLikes(posts.get(position).getLikes() + (posts.get(position).isLiked() ? -1 : 1));
                                // All three count views are set because only one layout is visible
                                // and it is not known which one was tapped.
                                tvTipslikeCount.setText(posts.get(position).getLikes().toString());
                                tvlikeCount.setText(posts.get(position).getLikes().toString());
                                tvNNlikeCount.setText(posts.get(position).getLikes().toString());
                            }
                        }
                        // Called whether or not the user is logged in or the count was changed
                        // above.
                        listener.onLikeClick(posts.get(position), position);
                        // The icon shows the opposite of isLiked() after onLikeClick returns. The
                        // button stays disabled until the row is rebound.
                        if (posts.get(position).isLiked()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_filled);
                        }
                        v.setEnabled(false);
                        break;

                    // Same handling as the general favourite button, for the nutrition-news
                    // layout.
                    case R.id.nn_fav_image_view:
                        listener.onFavClick(posts.get(position), position, itemView);
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;

                    case R.id.nn_share_image_view:
                        listener.onNNShareClick(posts.get(position));
                        break;

                    case R.id.nutrition_news_container:
                        listener.onNNPostClick(posts.get(position));
                        break;

                    case R.id.post_container:
                        listener.onPostClick(posts.get(position));
                        break;

                    // Same handling as the general favourite button, for the health-tip layout.
                    case R.id.tips_fav_image_view:
                        listener.onFavClick(posts.get(position), position, itemView);
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;

                    case R.id.share_image_view:
                        listener.onPostShareClick(posts.get(position));
                        break;

                    case R.id.source_text_view:
                        listener.onNNSourceClick(posts.get(position));
                        break;

                    case R.id.tips_post_container:
                        listener.onPostClick(posts.get(position));
                        break;

                    case R.id.tips_share_image_view:
                        listener.onShareClick(posts.get(position));
                        break;

                    // Covers the category label tap only through its case above; views without a
                    // case here do nothing.
                    default:
                        break;
                }
            }
        }
    }
}
