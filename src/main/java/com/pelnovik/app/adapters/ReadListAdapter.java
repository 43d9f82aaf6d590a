/*
 * Shows a scrollable list of posts in which each row is one of three post layouts or a native ad,
 * and mixes ad placeholder rows into the data as posts arrive. The constructor and addPosts both
 * insert a blank Post flagged as an advertisement after every adsFixedPosition real posts. They
 * share the adsPosition counter, so the spacing carries over from one page to the next.
 * onBindViewHolder picks the visible container from the post's ad flag and type string, starts ad
 * loads for ad rows, and asks the Listener for the next page when a row near the end is bound.
 * Clicks are routed by view ID through the holder's stored position back to the Listener, and like
 * clicks also update the local database and the shown count.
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
 * Adapter positions index the internal list including ad placeholder rows, so every position
 * handed to the Listener or to removePost counts those rows too.
 */
public class ReadListAdapter extends RecyclerView.Adapter<ReadListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Holds real posts and ad placeholders in display order; stays null when the constructor gets
     * a null or empty list, until addPosts creates it.
     */
    private ArrayList<Post> posts;
    private ReadListAdapter.Listener listener;
    private boolean showCategory;
    /**
     * Off by default, so no next-page request is made until setIsPaginationEnabled(true) is
     * called.
     */
    private boolean isPaginationEnabled = false;
    /**
     * Set to true by onBindViewHolder when it asks for the next page; while true no further
     * request is made, so another page is requested only after the caller passes false to
     * setIsRequestInProgress.
     */
    private boolean isRequestInProgress = false;

    /**
     * Native ad unit ID from the stored ad settings; when it is empty, binding hides the container
     * of any ad row instead of loading an ad.
     */
    private String adMobId = "";
    /**
     * Count of real posts added since the last ad placeholder; kept across the constructor and
     * addPosts calls and reset only by an inserted ad or by clearData.
     */
    private int adsPosition = 0;
    // number of posts between two ads; -1 disables ads
    private int adsFixedPosition = -1;


    /**
     * Used only to check isComputingLayout before an item change is posted.
     */
    private RecyclerView recyclerView;

    /**
     * Returns the adapter's own list, ad placeholders included, so changes made through it alter
     * what is shown without any notify call.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * Reads ad settings from the application's preferences, then copies the given posts into a new
     * list with ad placeholders mixed in; the caller's list itself is not kept.
     */
    public ReadListAdapter(Activity activity, ArrayList<Post> posts, boolean
            showCategory, ReadListAdapter.Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.showCategory = showCategory;
        this.listener = listener;
        this.recyclerView = recyclerView;
        // Any exception while reading the ad settings is printed and swallowed; because adMobId is
        // assigned before the repeat count is parsed, a non-numeric count leaves adMobId set while
        // adsFixedPosition stays -1.
        try {
            App application = (App) activity.getApplication();
            AdsMain adsMain = application.getPreferences().getAdsDetails();
            // Ads are configured only when the settings exist and the health-benefits native ad
            // entry is enabled; the repeat count arrives as a string and is parsed here.
            if(adsMain != null && adsMain.getNativeListScreen().getHealthBenefits().isEnabled()) {
                adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();
                adsFixedPosition = Integer.parseInt(adsMain.getNativeListScreen().getHealthBenefits().getRepeatAfterRows());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (posts != null && posts.size() > 0) {
            this.posts = new ArrayList<>();
            for(int i=0; i<posts.size(); i++) {
                // Example with adsFixedPosition 3 and 7 posts: the counter reaches 3 before posts
                // 4 and 7, so the list becomes P P P Ad P P P Ad P. With -1 the counter, which
                // never drops below 0, never matches and no ad is added.
                Post actualPost = posts.get(i);
                //Logics to add ad in middle
                if (adsPosition == adsFixedPosition) {
                    Post blankPost = new Post();
                    blankPost.setIsAdvertise(true);
                    this.posts.add(blankPost);
                    adsPosition = 0;
                }

                adsPosition++;
                this.posts.add(actualPost);
            }
            // Adds an ad after the last post when the batch ends exactly on the spacing; for
            // example, 6 posts with spacing 3 end in an ad and leave the counter at 0.
            if (adsPosition == adsFixedPosition) {
                Post blankPost = new Post();
                blankPost.setIsAdvertise(true);
                this.posts.add(blankPost);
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
     * Appends a page of posts with the same ad spacing as the constructor, continuing from the
     * current adsPosition, then refreshes the whole list; a null argument only triggers the
     * refresh.
     */
    public void addPosts(ArrayList<Post> posts) {
        if (this.posts == null) {
            this.posts = new ArrayList<>();
        }
        if (posts != null) {
            // Example: with spacing 3 and a previous page that left adsPosition at 1, the first ad
            // of this page comes after its second post.
            for(int i=0; i<posts.size(); i++) {
                Post actualPost = posts.get(i);
                //Logics to add ad in middle
                if (adsPosition == adsFixedPosition) {
                    Post blankPost = new Post();
                    blankPost.setIsAdvertise(true);
                    this.posts.add(blankPost);
                    adsPosition = 0;
                }

                adsPosition++;
                this.posts.add(actualPost);
            }
            if (adsPosition == adsFixedPosition) {
                Post blankPost = new Post();
                blankPost.setIsAdvertise(true);
                this.posts.add(blankPost);
                adsPosition = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the row at the given adapter index, which counts ad rows; indexes at or past the end
     * are ignored, and the list must already exist. The ad spacing counter is not changed.
     */
    public void removePost(int index) {
        if (index < posts.size()) {
            posts.remove(index);
            notifyDataSetChanged();
        }
    }



    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (posts != null) {
            itemCount = posts.size();
        }
        return itemCount;
    }

    /**
     * Empties the rows and restarts ad spacing so the next addPosts batch counts from zero; it
     * makes no notify call, so the caller has to refresh the view.
     */
    public void clearData() {
        if (posts != null) {
            posts.clear();
        }
        adsPosition = 0;
    }

    @Override
    public ReadListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same combined layout; there is a single view type and binding
        // switches containers on and off.
        final View listItem = activity.getLayoutInflater().inflate(R.layout.item_fav_list,
                parent, false);
        return new ReadListAdapter.ViewHolder(listItem);
    }

    /**
     * Refreshes one row unless the RecyclerView is in the middle of a layout pass, where change
     * notifications are not allowed; in that case the update is dropped, not deferred.
     */
    public void updateCell(int position){
        if(!recyclerView.isComputingLayout())
            notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final ReadListAdapter.ViewHolder holder, int position) {
        // Binding the row three from the end starts the next-page request; with 20 rows, binding
        // position 17 triggers it. Only one request is made until the caller clears
        // isRequestInProgress.
        if (isPaginationEnabled && !isRequestInProgress) {
            if (position == posts.size() - 3) {
                isRequestInProgress = true;
                // When the last row is an ad, the post before it is the cursor.
                Post last = posts.get(posts.size() - 1).isAdvertise() ? posts.get(posts.size() - 2) : posts.get(posts.size() - 1);
                // The paging cursor is the timestamp and GMT date of the last real post.
                listener.getNextPosts(last.getTimestamp(), last.getDateGMT());
            }
        }
        // Saved so that onClick can find the post for this row.
        holder.position = position;
        Post post = posts.get(position);
        // The extra padding view is shown only under the final row.
        if (position == (getItemCount() -1)) {
            holder.vPadding.setVisibility(View.VISIBLE);
        } else {
            holder.vPadding.setVisibility(View.GONE);
        }
        // Each branch shows one container and hides the rest, because a recycled holder keeps the
        // visibility set by its previous binding.
        if (post.isAdvertise()) {
            //Do not show any cells
            holder.vgPostContainer.setVisibility(View.GONE);
            holder.vgTipsPostContainer.setVisibility(View.GONE);
            holder.vgNutritionNewsContainer.setVisibility(View.GONE);
            // A new ad request starts on every bind of an ad row; the container's existing ad view
            // is reused when the loaded ad has the same format.
            if (TextUtils.isEmpty(adMobId)) {
                holder.vgAdContainer.setVisibility(View.GONE);
            } else {
                holder.vgAdContainer.setVisibility(View.VISIBLE);
                loadAd(holder.vgAdContainer);
            }
        }else if (post.getType().contentEquals("NutritionNews")) {
            //Show NN cell
            holder.vgAdContainer.removeAllViews();
            // Non-ad rows empty the ad container so a recycled holder does not keep an ad view
            // from an earlier ad row.
            holder.vgAdContainer.setVisibility(View.GONE);

            holder.vgPostContainer.setVisibility(View.GONE);
            holder.vgTipsPostContainer.setVisibility(View.GONE);
            holder.vgNutritionNewsContainer.setVisibility(View.VISIBLE);
            // Without an image URL the placeholder is loaded through Picasso at the same size,
            // which also replaces any image left from the holder's previous post.
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap
                        .loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivNutritionNews);
            }else{
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into
                        (holder.ivNutritionNews);
            }

            holder.tvNNTitle.setText(Html.fromHtml(post.getTitle()));

            holder.tvNNDescription.setText(trimHtmlString(Html.fromHtml(post.getExcerpt())));
            // The label always reads "Source: " followed by the source, or by "N/A" when the
            // source is null or empty.
            String source = "Source: ";
            if (post.getSource() != null && !TextUtils.isEmpty(post.getSource())) {
                source += post.getSource();
            } else {
                source += "N/A";
            }
            holder.tvNNSource.setText(source);
            if (post.isFav()) {
                holder.ivNNFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                holder.ivNNFav.setImageResource(R.mipmap.ic_fav_green);
            }

            if (post.isLiked()) {
                holder.ivNNLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                holder.ivNNLike.setImageResource(R.mipmap.ic_like_lined);
            }
            holder.tvNNlikeCount.setText(post.getLikes().toString());
            // onClick disables a like button after a tap; binding turns it back on.
            holder.ivNNLike.setEnabled(true);

            // The post date is parsed as a GMT timestamp without zone or fraction, its age in
            // milliseconds becomes a relative label, and an unparsable date shows "-".
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = sdf.parse(post.getDateGMT());
                // Get msec from each, and subtract.
                long diff = new Date().getTime() - date.getTime();
                String dateString = getDateString(diff);
                holder.tvNNDate.setText(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
                holder.tvNNDate.setText("-");
            }
        } else if (post.getType().contentEquals("HealthTips")) {
            holder.vgTipsPostContainer.setVisibility(View.VISIBLE);
            holder.vgPostContainer.setVisibility(View.GONE);
            holder.vgNutritionNewsContainer.setVisibility(View.GONE);

            holder.vgAdContainer.removeAllViews();
            holder.vgAdContainer.setVisibility(View.GONE);

            if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap
                        .loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivTipsHealthTip);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivTipsHealthTip);
            }
            holder.tvTipsTitle.setText(Html.fromHtml(post.getTitle()));
            // The excerpt is flattened to plain text with newlines turned into spaces, so it reads
            // as one run of text and loses its HTML styling.
            String ex = Html.fromHtml(post.getExcerpt()).toString();
            ex = ex.replace('\n', ' ');
            holder.tvTipsExcerpt.setText(ex);
            // Null tags clear the text so that no tags remain from a recycled holder's earlier
            // post.
            if (post.getHealthTipsTags() != null) {
                holder.tvTipsTags.setText(post.getHealthTipsTags());
            } else {
                holder.tvTipsTags.setText(null);
            }
            if (post.isFav()) {
                holder.ivTipsFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                holder.ivTipsFav.setImageResource(R.mipmap.ic_fav_green);
            }

            if (post.isLiked()) {
                holder.ivTipsLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                holder.ivTipsLike.setImageResource(R.mipmap.ic_like_lined);
            }
            holder.tvTipslikeCount.setText(post.getLikes().toString());
            holder.ivTipsLike.setEnabled(true);
        } else if (post.getType().contentEquals("HealthBenefits") || post.getType().contentEquals("HomeRemedies") || post.getType().isEmpty()) {
            holder.vgAdContainer.removeAllViews();
            holder.vgAdContainer.setVisibility(View.GONE);

            holder.vgPostContainer.setVisibility(View.VISIBLE);
            holder.vgTipsPostContainer.setVisibility(View.GONE);
            holder.vgNutritionNewsContainer.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(post.getImageUrl())) {
                Picasso.with(activity).load(post.getImageUrl()).placeholder(R.mipmap
                        .loading_placeholder).error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivPost);
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivPost);
            }
            // The category label is hidden on every bind, whatever showCategory was passed.
            holder.tvCategoryLabel.setVisibility(View.GONE);
            holder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));

            holder.tvPostContent.setText(Html.fromHtml(post.getExcerpt()).toString().trim());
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
            holder.tvlikeCount.setText(post.getLikes().toString());
            holder.ivLike.setEnabled(true);
            // All three like buttons are re-enabled here, while the other branches re-enable only
            // their own.
            holder.ivNNLike.setEnabled(true);
            holder.ivTipsLike.setEnabled(true);
        }else {
            // An unknown type is only logged; the holder's containers keep whatever visibility and
            // content they had from their previous binding.
            App.getInstance().getLogger().debug("no cell type found ");
        }
    }

    /**
     * Strips only trailing '\n' characters, such as those Html.fromHtml leaves after block
     * elements, and keeps the styling spans of the rest; for example "Tip\n\n" becomes "Tip". Null
     * or empty text is returned as given.
     */
    private CharSequence trimHtmlString(CharSequence text){
        if(!TextUtils.isEmpty(text)){
            while (text.length() > 0 && text.charAt(text.length()-1) == '\n') {
                text = text.subSequence(0, text.length()-1);
            }
        }
        return text;
    }

    /**
     * Maps an age in milliseconds to a relative label; every unit count comes from whole minutes
     * by integer division, so values are truncated, never rounded.
     */
    private String getDateString(long diff) {
        String dateString = null;
        long diffMinutes = (diff / 1000) / 60;
        // A negative difference, from a date in the future, also lands here and shows "just now".
        if (diffMinutes < 5) {
            dateString = activity.getString(R.string.lbl_just_now);
        } else if (diffMinutes < 60 * 24 ) {
            // 61 to 1439 minutes give whole hours, so 150 minutes shows 2; exactly 60 uses the
            // single-hour label, and 5 to 59 give minutes.
            if (diffMinutes > 60) {
                dateString = activity.getString(R.string.lbl_hours_ago, (diffMinutes / 60));
            } else if (60 == diffMinutes) {
                dateString = activity.getString(R.string.lbl_an_hour_ago);
            } else {
                dateString = activity.getString(R.string.lbl_mins_ago, diffMinutes);
            }
        } else if (diffMinutes < 60 * 24 * 7) {
            // Whole days under a week: 3000 minutes is 2 days and takes the plural label, while
            // 1440 to 2879 minutes use the single-day label.
            if ((diffMinutes / (60 * 24)) > 1) {
                dateString = activity.getString(R.string.lbl_days_ago, (diffMinutes / (60 * 24)));
            } else {
                dateString = activity.getString(R.string.lbl_a_day_ago);
            }
        } else if (diffMinutes < 60 * 24 * 30) {
            // From 7 up to 30 days, 7 to 13 days count as 1 week and show the single-week label;
            // 14 to 29 days give 2 to 4 weeks.
            if ((diffMinutes / (60 * 24 * 7)) > 1) {
                dateString = activity.getString(R.string.lbl_weeks_ago, (diffMinutes / (60 *
                        24 * 7)));
            } else {
                dateString = activity.getString(R.string.lbl_a_week_ago);
            }
        } else {
            // Months are 30-day blocks: 30 to 59 days show the single-month label, and 60 days or
            // more show the count.
            if ((diffMinutes / (60 * 24 * 30)) > 1) {
                dateString = activity.getString(R.string.lbl_months_ago, (diffMinutes / (60 *
                        24 * 30)));
            } else {
                dateString = activity.getString(R.string.lbl_a_month_ago);
            }
        }
        return dateString;
    }

    /**
     * Requests one native ad that may come back as either an app install ad or a content ad; each
     * kind is drawn by its own method into the given container.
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
        // Show the content ad.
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
        // A fresh AdLoader and request are built on each call.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        // Reuses the container's first child when it is already an app install ad view; otherwise
        // it inflates the install ad layout and replaces the container's children, so a content ad
        // view is swapped out.
        View adView = vgAdContainer.getChildAt(0);
        NativeAppInstallAdView adView_ = null;
        if (adView != null && (adView instanceof NativeAppInstallAdView)) {
            adView_ = (NativeAppInstallAdView) adView;
        } else {
            adView = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView_ = (NativeAppInstallAdView) adView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView_, 0);
        }

        adView_.setNativeAd(nativeAppInstallAd);

        ImageView ivAd = ButterKnife.findById(adView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adView, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(adView, R.id.click_action_text_view);

        // The icon is set only when present; otherwise the image view keeps whatever it showed
        // before.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // The whole ad view is registered as the call-to-action view, so a tap anywhere on it
        // counts as an ad click.
        adView_.setCallToActionView(adView_);
    }

    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        // Same reuse rule as for install ads, keyed on the content ad view class and layout.
        View adView = vgAdContainer.getChildAt(0);
        NativeContentAdView adView_ = null;
        if (adView != null && (adView instanceof NativeContentAdView)) {
            adView_ = (NativeContentAdView) adView;
        } else {
            adView = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView_ = (NativeContentAdView) adView;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView_, 0);
        }

        adView_.setNativeAd(nativeContentAd);

        ImageView ivAd = ButterKnife.findById(adView, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adView, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adView, R.id.ad_description_text_view);

        // Only the first image is shown, and only when the image list is non-empty and its first
        // entry is not null.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 &&
                nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(((NativeAd.Image) nativeContentAd.getImages().get(0)).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        adView_.setCallToActionView(adView_);
    }

    /**
     * Holds the views of every cell kind from the single item layout and acts as the click
     * listener for the tappable ones.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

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
        final View vPadding;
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
         * Adapter index of the bound row, ad rows counted, written by onBindViewHolder.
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
            ivLike = ButterKnife.findById(view, R.id.like_image_view);
            tvlikeCount = ButterKnife.findById(view, R.id.like_count_text_view);
            vgAdContainer = ButterKnife.findById(view, R.id.ad_container);

            tvCategoryLabel.setOnClickListener(this);
            ivFav.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
            ivLike.setOnClickListener(this);

            vgTipsPostContainer = ButterKnife.findById(view, R.id.tips_post_container);
            tvTipsTitle = ButterKnife.findById(view, R.id.tips_title_text_view);
            tvTipsExcerpt = ButterKnife.findById(view, R.id.tips_excerpt_text_view);
            tvTipsTags = ButterKnife.findById(view, R.id.tips_tags_text_view);
            ivTipsHealthTip = ButterKnife.findById(view, R.id.tips_health_tip_image_view);
            ivTipsShare = ButterKnife.findById(view, R.id.tips_share_image_view);
            ivTipsFav = ButterKnife.findById(view, R.id.tips_fav_image_view);
            vPadding = ButterKnife.findById(view, R.id.padding_view);
            ivTipsLike = ButterKnife.findById(view, R.id.tips_like_image_view);
            tvTipslikeCount = ButterKnife.findById(view, R.id.tips_like_count_text_view);

            ivTipsShare.setOnClickListener(this);
            vgTipsPostContainer.setOnClickListener(this);
            ivTipsFav.setOnClickListener(this);
            ivTipsLike.setOnClickListener(this);

            vgNutritionNewsContainer = ButterKnife.findById(view, R.id.nutrition_news_container);
            tvNNTitle = ButterKnife.findById(view, R.id.nn_title_text_view);
            tvNNSource = ButterKnife.findById(view, R.id.source_text_view);
            tvNNDescription = ButterKnife.findById(view, R.id.description_text_view);
            tvNNDate = ButterKnife.findById(view, R.id.date_text_view);
            ivNutritionNews = ButterKnife.findById(view, R.id.nutrition_news_image_view);
            ivNNShare = ButterKnife.findById(view, R.id.nn_share_image_view);
            ivNNFav = ButterKnife.findById(view, R.id.nn_fav_image_view);
            ivNNLike = ButterKnife.findById(view, R.id.nn_like_image_view);
            tvNNlikeCount = ButterKnife.findById(view, R.id.nn_like_count_text_view);


            tvNNSource.setOnClickListener(this);
            ivNNShare.setOnClickListener(this);
            ivNNFav.setOnClickListener(this);
            vgNutritionNewsContainer.setOnClickListener(this);
            ivNNLike.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener was given.
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.post_container:
                        listener.onPostClick(posts.get(position));
                        break;
                    case R.id.tips_post_container:
                        listener.onPostClick(posts.get(position));
                        break;
                    case R.id.nutrition_news_container:
                        listener.onNNPostClick(posts.get(position));
                        break;
                    case R.id.category_text_view:
                        listener.onCategoryClick(posts.get(position).getCategoryName());
                        break;
                    case R.id.fav_image_view:
                        listener.onFavClick(posts.get(position), position);

                        // The icon is set to the opposite of isFav() as read after the listener
                        // returns: a post still marked favorite gets the outline icon, any other
                        // the filled one.
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);

                        }
                        break;
                    case R.id.tips_fav_image_view:
                        listener.onFavClick(posts.get(position), position);
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);

                        }
                        break;
                    case R.id.nn_fav_image_view:
                        listener.onFavClick(posts.get(position), position);
                        if (posts.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);

                        }
                        break;
                    // The three share buttons call three different listener methods.
                    case R.id.share_image_view:
                        listener.onPostShareClick(posts.get(position));
                        break;
                    case R.id.tips_share_image_view:
                        listener.onShareClick(posts.get(position));
                        break;
                    case R.id.nn_share_image_view:
                        listener.onNNShareClick(posts.get(position));
                        break;
                    case R.id.nn_like_image_view:
                    case R.id.tips_like_image_view:
                    case R.id.like_image_view:
                        // Because && binds tighter than ||, the count is left alone when the post
                        // has zero likes yet is marked liked, or when the login user value is
                        // empty; otherwise the change is applied locally.
                        if(!(posts.get(position).getLikes() == 0 && posts.get(position).isLiked() ||
                                App.getInstance().getPreferences().getLoginUser().isEmpty())){
                            App.getInstance().getDbHelper().updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());
                            // The change uses isLiked before any toggle: a post with 4 likes not
                            // yet liked gets true written to the database and shows 5, while a
                            // liked one drops by 1. All three count views are written, and only
                            // the visible one shows it.
                            posts.get(position).setLikes( posts.get(position).getLikes() + (posts.get(position).isLiked() ? -1 : 1));
                            tvTipslikeCount.setText(posts.get(position).getLikes().toString());
                            tvlikeCount.setText(posts.get(position).getLikes().toString());
                            tvNNlikeCount.setText(posts.get(position).getLikes().toString());
                        }
                        // The listener is told after the local count change; the icon that follows
                        // is the opposite of isLiked() as read afterwards.
                        listener.onLikeClick(posts.get(position), position);
                        if (posts.get(position).isLiked()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_filled);
                        }
                        // The button stays disabled until the row is bound again, which blocks
                        // repeated taps.
                        v.setEnabled(false);
                        break;
                    case R.id.source_text_view:
                        listener.onNNSourceClick(posts.get(position));
                        break;
                }
            }
        }
    }

    /**
     * Callbacks for row taps and paging; every position argument is an adapter index that counts
     * ad rows.
     */
    public interface Listener {
        void onPostClick(Post post);

        void onPostShareClick(Post post);

        void onCategoryClick(String cat);

        void onFavClick(Post post, int position);

        void onShareClick(Post post);

        void onLikeClick(Post post, int position);

        void onNNPostClick(Post post);

        void onNNShareClick(Post post);

        void onNNSourceClick(Post post);

        /**
         * Called once per paging trigger with the last real post's timestamp and GMT date; the
         * next trigger can happen only after setIsRequestInProgress(false).
         */
        void getNextPosts(long timeStamp, String timeStampGMT);
    }

}
