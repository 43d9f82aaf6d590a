/*
 * Feeds a RecyclerView with a mixed list of posts. Every row inflates one layout that holds four
 * sections (regular post, health tip, nutrition news and native ad), and binding shows one of them
 * according to the Post's type or advertise flag. The constructor and addPosts copy incoming posts
 * into the adapter's own list and interleave empty advertise placeholders, using a counter that
 * persists between calls and spacing read from the saved ad settings. Binding the row third from
 * the end asks the Listener for the next page, once, until the caller clears the in-progress flag.
 * Clicks go from the ViewHolder to the Listener using the position stored at bind time, and like
 * taps also update the local count and the database first.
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

public class CommonFeedListAdapter extends RecyclerView.Adapter<CommonFeedListAdapter.ViewHolder> {

    /**
     * isRequestInProgress is set to true by onBindViewHolder when it requests a page, and only
     * setIsRequestInProgress puts it back, so the caller must reset it once the page arrives or
     * pagination stops.
     */
    private boolean isPaginationEnabled, isRequestInProgress;
    private Activity activity;
    private ArrayList<Post> posts;
    /**
     * Ad unit id from the saved settings; while it stays empty, placeholder rows hide their ad
     * container instead of loading an ad.
     */
    private String adMobId;
    /**
     * Counts the real posts added since the last placeholder; the constructor and addPosts share
     * it, so ad spacing continues across page loads.
     */
    private int adsPosition;
    private Listener listener;
    private RecyclerView recyclerView;
    /**
     * Number of posts between placeholders; -1 means no placeholder is ever inserted, because
     * adsPosition starts at 0 and only grows until it matches.
     */
    private int adsFixedPosition;

    /**
     * Returns the adapter's own list, which includes advertise placeholders, so indexes match
     * adapter positions rather than the list passed in.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * The caller's list is not kept; its posts are copied into a new list with placeholders mixed
     * in, and a null or empty list leaves posts null until addPosts creates it.
     */
    public CommonFeedListAdapter(Activity activity, ArrayList<Post> posts, Listener listener, RecyclerView recyclerView) {

        this.isPaginationEnabled = true;
        this.isRequestInProgress = false;
        this.adMobId = "";
        this.adsPosition = 0;
        this.adsFixedPosition = -1;
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;

        // Any failure reading the settings, such as a missing nested object or a non-numeric
        // repeat value, is only printed. If the parse fails after adMobId is set, adsFixedPosition
        // stays -1 and no placeholders are added.
        try
        {
            App app = (App) activity.getApplication();
            AdsMain adsMain = app.getPreferences().getAdsDetails();
            if(adsMain!=null)
            {
                if(adsMain.getNativeListScreen().getHealthBenefits().isEnabled())
                {
                    adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();

                    // The repeat count is stored as text in the settings and must parse as an int.
                    adsFixedPosition = Integer.parseInt(adsMain.getNativeListScreen().getHealthBenefits().getRepeatAfterRows());
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }



        if (posts != null && posts.size() > 0) {

            // Worked example with adsFixedPosition 3 and posts A to G: the counter reaches 3 after
            // C and again after F, giving A B C ad D E F ad G, with the counter left at 1.
            this.posts = new ArrayList<>();

            // Insert an ad placeholder after every adsFixedPosition posts
            for (int i = 0; i < posts.size(); i++) {

                Post temp = posts.get(i);

                if (adsPosition == adsFixedPosition) {

                    Post ads = new Post();
                    ads.setIsAdvertise(true);
                    this.posts.add(ads);
                    adsPosition = 0;
                }
                adsPosition++;
                this.posts.add(temp);
            }
            // When the last post fills a group exactly, a placeholder is appended now instead of
            // waiting for the next post. With 6 posts and spacing 3 the list ends A B C ad D E F
            // ad and the counter is back at 0.
            if (adsPosition == adsFixedPosition) {

                Post ads = new Post();
                ads.setIsAdvertise(true);
                this.posts.add(ads);
                adsPosition = 0;
            }
        }
    }

    /**
     * Turning this off stops onBindViewHolder from asking the Listener for more pages.
     */
    public void setIsPaginationEnabled(boolean paginationEnabled) {
        isPaginationEnabled = paginationEnabled;
    }

    public void setIsRequestInProgress(boolean requestInProgress) {
        isRequestInProgress = requestInProgress;
    }

    /**
     * Uses the same placement logic as the constructor and continues from the current adsPosition.
     * If the previous batch ended with 2 posts after an ad and the spacing is 3, one new post
     * comes first and then a placeholder. The whole list is refreshed afterwards.
     */
    public void addPosts(ArrayList<Post> postsList) {
        if (posts == null) {
            posts = new ArrayList<>();
        }

        if (postsList != null) {

            for (int i = 0; i < postsList.size(); i++) {

                Post temp = postsList.get(i);

                if (adsPosition == adsFixedPosition) {

                    Post ads = new Post();
                    ads.setIsAdvertise(true);
                    posts.add(ads);
                    adsPosition = 0;
                }
                adsPosition++;
                posts.add(temp);
            }
            // Appends a trailing placeholder when the batch ends exactly on a group boundary, so
            // the next batch starts a fresh group.
            if (adsPosition == adsFixedPosition) {
                Post ads = new Post();
                ads.setIsAdvertise(true);
                posts.add(ads);
                adsPosition = 0;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored. The index is an adapter position that counts
     * placeholders, and adsPosition is left unchanged.
     */
    public void removePost(int position) {
        if (position < posts.size()) {
            posts.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, left by an empty constructor argument, counts as zero rows.
        return (posts != null) ? posts.size() : 0;
    }

    /**
     * Resets the ad counter so the next addPosts starts a new group. No notify is sent, so the
     * view redraws only on a later notify such as the one in addPosts.
     */
    public void clearData() {
        if (posts != null) {
            posts.clear();
        }
        adsPosition = 0;
    }

    /**
     * One holder type serves every row. It keeps references to all four sections of item_fav_list
     * and sends taps from all of them to the same onClick.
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
         * Adapter position of the row this holder was last bound to, set in onBindViewHolder and
         * used by onClick to find the Post.
         */
        int position;

        public ViewHolder(final View itemView) {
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
            // The like count text views and the ad container get no listener; only these views
            // produce clicks.
            tvCategoryLabel.setOnClickListener(this);
            ivFav.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
            ivLike.setOnClickListener(this);
            ivTipsShare.setOnClickListener(this);
            vgTipsPostContainer.setOnClickListener(this);
            ivTipsFav.setOnClickListener(this);
            tvNNSource.setOnClickListener(this);
            ivNNShare.setOnClickListener(this);
            ivNNFav.setOnClickListener(this);
            vgNutritionNewsContainer.setOnClickListener(this);
            ivTipsLike.setOnClickListener(this);
            ivNNLike.setOnClickListener(this);
        }

        /**
         * Maps the tapped view's id to a Listener callback for posts.get(position). The three
         * sections use separate ids, but the post and tips containers both go to onPostClick, and
         * the three fav buttons share the same handling.
         */
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.post_container: {
                    listener.onPostClick(posts.get(position));
                    break;
                }
                case R.id.category_text_view: {
                    listener.onCategoryClick(posts.get(position).getCategoryName());
                    break;
                }
                case R.id.share_image_view: {
                    listener.onPostShareClick(posts.get(position));
                    break;
                }
                case R.id.fav_image_view: {
                    listener.onFavClick(posts.get(position), position);

                    // The icon is chosen from isFav() read after onFavClick has run: true gives
                    // the outline icon and false gives the filled one.
                    if (posts.get(position).isFav()) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                    }
                    break;
                }
                case R.id.source_text_view: {
                    listener.onNNSourceClick(posts.get(position));
                    break;
                }
                case R.id.tips_share_image_view: {
                    listener.onShareClick(posts.get(position));
                    break;
                }
                case R.id.tips_post_container: {
                    listener.onPostClick(posts.get(position));
                    break;
                }
                case R.id.tips_fav_image_view: {
                    listener.onFavClick(posts.get(position), position);

                    if (posts.get(position).isFav()) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                    }
                    break;
                }
                case R.id.nn_share_image_view: {
                    listener.onNNShareClick(posts.get(position));
                    break;
                }
                case R.id.nutrition_news_container: {
                    listener.onNNPostClick(posts.get(position));
                    break;
                }
                case R.id.nn_fav_image_view: {
                    listener.onFavClick(posts.get(position), position);

                    if (posts.get(position).isFav()) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                    }
                    break;
                }
                // All three like buttons share one branch, because each section has its own button
                // id but the handling is identical.
                case R.id.nn_like_image_view:
                case R.id.tips_like_image_view:
                case R.id.like_image_view:
                    // Update the local like count only for logged-in users and never below zero
                    if ((posts.get(position).getLikes() != 0 || !posts.get(position).isLiked())
                            && !App.getInstance().getPreferences().getLoginUser().isEmpty()) {

                        // The stored count is updated with the new liked state, which is the
                        // opposite of the current isLiked(). isLiked() itself is not changed here;
                        // it is read again after onLikeClick.
                        App.getInstance().getDbHelper().updateLikeCount(posts.get(position).getID(), !posts.get(position).isLiked());

                        // Adds 1 when the post was not liked and subtracts 1 when it was. The
                        // guard above skips a liked post whose count is already 0, so a count of 0
                        // never becomes -1.
                        posts.get(position).setLikes(posts.get(position).getLikes() + (!posts.get(position).isLiked() ? 1 : -1));
                        // All three count views are written because the holder does not track
                        // which section is visible; only the visible one shows the change.
                        tvTipslikeCount.setText(posts.get(position).getLikes().toString());
                        tvlikeCount.setText(posts.get(position).getLikes().toString());
                        tvNNlikeCount.setText(posts.get(position).getLikes().toString());
                    }

                    listener.onLikeClick(posts.get(position), position);

                    // As with favourites, the icon is the inverse of isLiked() after onLikeClick.
                    // The button is then disabled until the row is bound again, which prevents
                    // repeated counting.
                    if (posts.get(position).isLiked()) {
                        ((ImageView) v).setImageResource(R.mipmap.ic_like_lined);
                    } else {
                        ((ImageView) v).setImageResource(R.mipmap.ic_like_filled);
                    }
                    v.setEnabled(false);

                    break;
            }
        }
    }

    @Override
    public CommonFeedListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout regardless of viewType, and the row is attached later by
        // RecyclerView, hence attachToRoot false.
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_fav_list, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonFeedListAdapter.ViewHolder holder, int position) {
        // Stored on the holder so onClick can look the post up later without another lookup.
        holder.position = position;

        final Post post = posts.get(holder.position);

        // Fires when the third-from-last row is bound. With 20 rows that is position 17, and the
        // in-progress flag keeps later binds from requesting the same page again.
        if (isPaginationEnabled && !isRequestInProgress && position == posts.size() - 3) {
            isRequestInProgress = true;

            // A trailing placeholder has no timestamp or date of its own, so the request uses the
            // last real post, which is one row earlier.
            if (posts.get(posts.size() - 1).isAdvertise()) {
                listener.getNextPosts(posts.get(posts.size() - 2).getTimestamp(), posts.get(posts.size() - 2).getDateGMT());
            } else {
                listener.getNextPosts(posts.get(posts.size() - 1).getTimestamp(), posts.get(posts.size() - 1).getDateGMT());
            }
        }
        // The spacer view is shown only under the last row.
        if (position == getItemCount() - 1) {
            holder.vPadding.setVisibility(View.VISIBLE);
        } else {
            holder.vPadding.setVisibility(View.GONE);
        }
        // Placeholder rows hide all three post sections and use only the ad container.
        if (post.isAdvertise()) {
            holder.vgPostContainer.setVisibility(View.GONE);
            holder.vgTipsPostContainer.setVisibility(View.GONE);
            holder.vgNutritionNewsContainer.setVisibility(View.GONE);
            if (TextUtils.isEmpty(adMobId)) {
                holder.vgAdContainer.setVisibility(View.GONE);
            } else {
                holder.vgAdContainer.setVisibility(View.VISIBLE);
                // A new ad request starts on every bind of a placeholder row, including rebinds
                // when the row scrolls back into view.
                loadAd(holder.vgAdContainer);
            }
        } else {

            if(post.getType().contentEquals("NutritionNews")){
                // Removing the ad view left over from a recycled placeholder row keeps it from
                // showing inside this post row.
                holder.vgAdContainer.removeAllViews();
                holder.vgAdContainer.setVisibility(View.GONE);
                holder.vgPostContainer.setVisibility(View.GONE);
                holder.vgTipsPostContainer.setVisibility(View.GONE);
                holder.vgNutritionNewsContainer.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(post.getImageUrl())){
                    Picasso.with(activity)
                            .load(post.getImageUrl())
                            .placeholder(R.mipmap.loading_placeholder)
                            .error(R.mipmap.loading_placeholder)
                            .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                            .into(holder.ivNutritionNews);

                }
                else {
                    Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivNutritionNews);
                }
                // Titles can contain HTML, so they are rendered as styled text rather than shown
                // raw.
                holder.tvNNTitle.setText(Html.fromHtml(post.getTitle()));

                // Html.fromHtml usually ends block elements with newlines, and trimHtmlString
                // removes those trailing blank lines from the description.
                holder.tvNNDescription.setText(trimHtmlString(Html.fromHtml(post.getExcerpt())));

                // A null or empty source shows as "Source: N/A".
                String source = "Source: ";
                if (post.getSource() != null && !TextUtils.isEmpty(post.getSource())) {
                    source = source+post.getSource();
                } else {
                    source = source + "N/A";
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

                // dateGMT must look like 2000-01-01T12:00:00 in GMT; any other form shows "-"
                // instead of an age.
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = simpleDateFormat.parse(post.getDateGMT());
                    // Passes the age in milliseconds, now minus the post time, which getDateString
                    // turns into a relative label.
                    holder.tvNNDate.setText(getDateString(new Date().getTime() - date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.tvNNDate.setText("-");
                }


            }
            else
            {
                // Health tips use the tips section and show the tag text, or nothing when the tags
                // are null.
                if (post.getType().contentEquals("HealthTips")) {
                    holder.vgTipsPostContainer.setVisibility(View.VISIBLE);
                    holder.vgPostContainer.setVisibility(View.GONE);
                    holder.vgNutritionNewsContainer.setVisibility(View.GONE);
                    holder.vgAdContainer.removeAllViews();
                    holder.vgAdContainer.setVisibility(View.GONE);

                    if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl())) {
                        Picasso.with(activity).
                                load(post.getImageUrl()).
                                placeholder(R.mipmap.loading_placeholder).
                                error(R.mipmap.loading_placeholder).
                                resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).
                                into(holder.ivTipsHealthTip);
                    } else {
                        Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivTipsHealthTip);
                    }

                    holder.tvTipsTitle.setText(Html.fromHtml(post.getTitle()));

                    // Newlines become spaces so the excerpt reads as one run of text.
                    String excerpt = Html.fromHtml(post.getExcerpt()).toString().replace('\n', ' ');

                    holder.tvTipsExcerpt.setText(excerpt);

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
                } else if (post.getType().contentEquals("HealthBenefits") || (post.getType().contentEquals("HomeRemedies")) || post.getType().isEmpty()) {
                    // Regular posts cover HealthBenefits, HomeRemedies and posts with an empty
                    // type, and all use the first section.
                    holder.vgAdContainer.removeAllViews();
                    holder.vgAdContainer.setVisibility(View.GONE);
                    holder.vgPostContainer.setVisibility(View.VISIBLE);
                    holder.vgTipsPostContainer.setVisibility(View.GONE);
                    holder.vgNutritionNewsContainer.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(post.getImageUrl())) {
                        Picasso.with(activity)
                                .load(post.getImageUrl())
                                .placeholder(R.mipmap.loading_placeholder)
                                .error(R.mipmap.loading_placeholder)
                                .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                                .into(holder.ivPost);
                    } else {
                        Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(holder.ivPost);
                    }

                    // The category label is always hidden for these rows, so its click handler is
                    // never reached from them.
                    holder.tvCategoryLabel.setVisibility(View.GONE);


                    holder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));

                    // Unlike the other sections, this excerpt is flattened to plain text and
                    // trimmed at both ends.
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
                }else {
                    // An unknown type is only logged, and section visibility is left as the
                    // recycled holder had it.
                    App.getInstance().getLogger().debug("no cell type found ");
                }

            }

            // Re-enables the like buttons that onClick disabled, so a rebound row accepts a like
            // tap again. Placeholder rows skip this step.
            holder.ivLike.setEnabled(true);
            holder.ivNNLike.setEnabled(true);
            holder.ivTipsLike.setEnabled(true);


        }
    }

    /**
     * Removes trailing '\n' characters only, so "Text\n\n" becomes "Text" while inner and leading
     * newlines stay. Null or empty input is returned unchanged.
     */
    private CharSequence trimHtmlString(CharSequence description) {
        if(!TextUtils.isEmpty(description))
        {
            while (description.length() > 0 && description.charAt(description.length()-1) == '\n'){
                description = description.subSequence(0, description.length()-1);
            }
        }
        return description;
    }

    /**
     * Turns an age in milliseconds into a localized relative label. Whole minutes are derived
     * first and every bucket uses integer division.
     */
    private String getDateString(long time) {

        long minutes = time / 1000 / 60;
        // Worked values: under 5 minutes gives just now, 30 gives minutes ago, exactly 60 gives an
        // hour ago, and 90 gives hours ago with 1. Then 1440 to 2879 gives a day ago, 3000 gives
        // days ago with 2, 10080 to 20159 gives a week ago, and 43200 and up gives months. A
        // negative age, from a future date, falls under just now.
        return ((minutes < 5) ? activity.getString(R.string.lbl_just_now)
                : (minutes < (24 * 60)) ?
                (minutes > 60) ? activity.getString(R.string.lbl_hours_ago, (minutes) / 60) :
                        ((60 == minutes) ? activity.getString(R.string.lbl_an_hour_ago) : activity.getString(R.string.lbl_mins_ago, (minutes)))
                : (minutes < (7 * 24 * 60)) ?
                (minutes / (24 * 60)) > 1 ? activity.getString(R.string.lbl_days_ago, (minutes / (24 * 60))) : activity.getString(R.string.lbl_a_day_ago)
                : (minutes < (30 * 24 * 60)) ?
                (minutes / (7 * 24 * 60)) > 1 ? activity.getString(R.string.lbl_weeks_ago, (minutes / (7 * 24 * 60))) : activity.getString(R.string.lbl_a_week_ago)
                : (minutes / (30 * 24 * 60)) > 1 ? activity.getString(R.string.lbl_months_ago, (minutes / (30 * 24 * 60))) : activity.getString(R.string.lbl_a_month_ago)
        );
    }

    /**
     * One loader asks for either native format. Whichever kind arrives is drawn into the given
     * container, and a failure hides that container.
     */
    private void loadAd(final ViewGroup viewGroup) {

        // The container is captured by the callbacks, so a response that arrives after the holder
        // has been rebound still draws into that same view.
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
     * Reuses an app install ad view already in the container; otherwise it inflates one and
     * replaces whatever child was there, such as a content ad view.
     */
    private void loadInstallAd(final NativeAppInstallAd nativeAppInstallAd, final ViewGroup vgAdContainer) {
        final NativeAppInstallAdView adView;

        View adContainer = vgAdContainer.getChildAt(0);
        if (adContainer != null && adContainer instanceof NativeAppInstallAdView) {
            adView = (NativeAppInstallAdView) adContainer;
        } else {
            adContainer = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            adView = (NativeAppInstallAdView) adContainer;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        // Registers the ad with its view before the fields are filled, so the SDK can track
        // impressions and clicks on this view.
        adView.setNativeAd(nativeAppInstallAd);
        //Setup properties on the app install ad
        ImageView ivAd = ButterKnife.findById(adContainer, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adContainer, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adContainer, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(adContainer, R.id.click_action_text_view);

        // The icon is optional, so without one the image view keeps whatever drawable it showed
        // before.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // The whole ad view is set as the call-to-action view, so a tap anywhere on it counts as
        // an ad click.
        adView.setCallToActionView(adView);
    }

    /**
     * Mirrors loadInstallAd for content ads, reusing an existing content ad view when present and
     * showing the first image instead of an icon.
     */
    private void loadContentAd(final NativeContentAd nativeContentAd, final ViewGroup vgAdContainer) {
        final NativeContentAdView adView;
        View adContainer = vgAdContainer.getChildAt(0);
        if (adContainer != null && adContainer instanceof NativeContentAdView) {
            adView = (NativeContentAdView) adContainer;
        } else {
            adContainer = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            adView = (NativeContentAdView) adContainer;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        adView.setNativeAd(nativeContentAd);
        //Setup properties on the content ad
        ImageView ivAd = ButterKnife.findById(adContainer, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(adContainer, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(adContainer, R.id.ad_description_text_view);

        // The image is set only when the list has a non-null first entry; otherwise the previous
        // drawable stays.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {

            ivAd.setImageDrawable(((NativeAd.Image) nativeContentAd.getImages().get(0)).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());


        adView.setCallToActionView(adView);
    }

    /**
     * Redraws one row, for example after a favourite or like change made elsewhere.
     */
    public void updateCell(int position) {

        // RecyclerView throws if it is notified while it is computing a layout, so in that state
        // the call does nothing and the row is not refreshed.
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Callbacks through which the host screen performs the actual actions; positions passed to it
     * are adapter positions that include placeholders.
     */
    public interface Listener {

        void onPostClick(Post post);

        void onCategoryClick(String categoryName);

        void onPostShareClick(Post post);

        void onFavClick(Post post, int position);

        /**
         * Receives the timestamp and GMT date of the last real post in the list, marking where the
         * next page should start.
         */
        void getNextPosts(long timestamp, String dateGMT);

        void onShareClick(Post post);

        void onNNSourceClick(Post post);

        void onNNShareClick(Post post);

        void onNNPostClick(Post post);

        /**
         * Called after the local count and the database have been updated, and before the like
         * icon is changed.
         */
        void onLikeClick(Post post, int position);
    }
}
