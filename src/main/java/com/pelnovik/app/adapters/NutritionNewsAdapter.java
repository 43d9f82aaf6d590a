/*
 * Builds the rows of a news feed list, inserting a placeholder ad row after every N posts, where N
 * and the ad unit come from stored ad settings, and binds each row as either a post card or a
 * native ad. The constructor and addNews share the counter adsPosition, so the ad spacing carries
 * on across appended pages instead of restarting. Binding the third-from-last row asks the
 * Listener for the page in currentPageNo, unless pagination is off or a request is flagged in
 * progress; that page number changes only through incrementCurrentPageNo. Taps on a post's like,
 * favourite, source, share and body go to the Listener, and the like and favourite icons are
 * flipped locally.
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
import com.pelnovik.app.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("RecyclerView")
public class NutritionNewsAdapter extends RecyclerView.Adapter<NutritionNewsAdapter.ViewHolder> {

    private List<PostDTO> postDTOs;
    private Activity activity;
    private Listener listener;
    private RecyclerView recyclerView;
    private App app;
    /**
     * Page number handed to Listener.getPostsForPage. It starts at the default constant and the
     * adapter never advances it by itself.
     */
    private int currentPageNo;
    private boolean isPaginationEnabled = true;
    /**
     * Set from outside; while it is true, binding the trigger row sends no page request. The
     * adapter never sets it, so unless the caller raises it, every rebind of that row asks again.
     */
    private boolean isRequestInProgress = false;
    /**
     * Reference time for the relative dates. It is reset only in the constructor and in addNews,
     * so ages are measured from the last load, not from the moment a row is bound.
     */
    private Date currentDate;

    /**
     * Stays empty when ads are off or the settings fail to read, and ad rows then bind with both
     * containers hidden.
     */
    private String adMobId = "";
    /**
     * Number of posts added since the last ad row, carried from the constructor into later addNews
     * calls.
     */
    private int adsPosition = 0;
    /**
     * How many posts sit between ad rows. -1 means no ad rows are inserted, because the counter
     * starts at 0 and only grows. A value of 0 puts one ad before the first post and no more,
     * because after that the counter never returns to 0.
     */
    private int fixAdsPosition = -1;

    public List<PostDTO> getPosts() {
        return postDTOs;
    }

    /**
     * Reads the ad settings, then copies the given posts into a new list with ad rows inserted. A
     * null or empty list leaves the stored list null; addNews creates it later, and until then
     * getItemCount reports 0.
     */
    public NutritionNewsAdapter(Activity activity, List<PostDTO> postDTOs, Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.listener = listener;
        this.recyclerView = recyclerView;
        app = (App) this.activity.getApplication();
        currentPageNo = AppConstants.POSTS_DEFAULT_PAGE_NUMBER;
        currentDate = new Date();
        // Any exception here leaves fixAdsPosition at -1, so no ad rows are made. Examples are a
        // missing settings branch or a repeat count that parseInt cannot read. If only the parse
        // failed, adMobId is already set.
        try {
            AdsMain adsMainDetails = app.getPreferences().getAdsDetails();
            if (adsMainDetails != null) {
                if (adsMainDetails.getNativeListScreen().getNutritionNews().isEnabled()) {
                    adMobId = adsMainDetails.getNativeListScreen().getNutritionNews().getAdUnitId();
                    fixAdsPosition = Integer.parseInt(adsMainDetails.getNativeListScreen().getNutritionNews().getRepeatAfterRows());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example with a repeat of 3 and seven posts: an ad goes in before the fourth and the
        // seventh post, giving P P P A P P P A P and leaving the counter at 1 for the next page.
        if (postDTOs != null) {
            if (postDTOs.size() > 0) {
                PostDTO postDTO;
                this.postDTOs = new ArrayList<>();
                for (int i = 0; i < postDTOs.size(); i++) {
                    postDTO = postDTOs.get(i);
                    if (adsPosition == fixAdsPosition) {
                        PostDTO adPost = new PostDTO();
                        adPost.setAdvertise(true);
                        this.postDTOs.add(adPost);
                        adsPosition = 0;
                    }
                    adsPosition++;
                    this.postDTOs.add(postDTO);
                }
                // When the last group is exactly full, the ad is added at the end now and the
                // counter is reset. With six posts and a repeat of 3 the list ends P P P A P P P
                // A, and the next page starts a fresh group.
                if (adsPosition == fixAdsPosition) {
                    PostDTO adPost = new PostDTO();
                    adPost.setAdvertise(true);
                    this.postDTOs.add(adPost);
                    adsPosition = 0;
                }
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
     * Returns the new value, which the next trigger row will request.
     */
    public int incrementCurrentPageNo() {
        currentPageNo += 1;
        return currentPageNo;
    }

    /**
     * Rows are appended, not replaced. If the constructor found ads off or their settings
     * unreadable, posts are added plainly and the ad counter is not touched.
     */
    public void addNews(List<PostDTO> postDTOs) {
        if (this.postDTOs == null) {
            this.postDTOs = new ArrayList<>();
        }

        if (postDTOs != null) {
            // With ads off, the counter is left alone and the posts are appended as one block.
            if (fixAdsPosition == -1) {
                this.postDTOs.addAll(postDTOs);
            } else {
                PostDTO postDTO;
                for (int i = 0; i < postDTOs.size(); i++) {
                    postDTO = postDTOs.get(i);
                    // The repeat count is the one captured in the constructor, as in the trailing
                    // check below.
                    if (adsPosition == fixAdsPosition) {
                        PostDTO adPost = new PostDTO();
                        adPost.setAdvertise(true);
                        this.postDTOs.add(adPost);
                        adsPosition = 0;
                    }
                    adsPosition++;
                    this.postDTOs.add(postDTO);
                }
                if (adsPosition == fixAdsPosition) {
                    PostDTO adPost = new PostDTO();
                    adPost.setAdvertise(true);
                    this.postDTOs.add(adPost);
                    adsPosition = 0;
                }
            }
        }
        // Every row is rebound, and all ages are now measured from this moment.
        currentDate = new Date();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (postDTOs != null) {
            count = postDTOs.size();
        }
        return count;
    }

    @Override
    public NutritionNewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.item_nutrition_news, parent, false));
    }

    /**
     * Notifying while the RecyclerView is computing a layout makes it throw, so in that case the
     * change is dropped, not queued.
     */
    public void updateCell(int position) {
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The trigger counts ad rows too: with 20 rows, binding position 17 asks for
        // currentPageNo. Scrolling back to that row asks again unless the flags have changed.
        if (isPaginationEnabled && !isRequestInProgress) {
            if (position == postDTOs.size() - 3) {
                if (listener != null) {
                    listener.getPostsForPage(currentPageNo);
                }
            }
        }
        // Kept for onClick, which reads the post at this position from the current list.
        viewHolder.position = position;
        PostDTO postDTO = postDTOs.get(position);
        // Ad rows reuse the post layout with the post part hidden. A new ad load starts on every
        // bind of an ad row, into whatever ad view the container already holds.
        if (postDTO.isAdvertise()) {
            viewHolder.vgPostContainer.setVisibility(View.GONE);
            if (TextUtils.isEmpty(adMobId)) {
                viewHolder.vgAdContainer.setVisibility(View.GONE);
            } else {
                viewHolder.vgAdContainer.setVisibility(View.VISIBLE);
                loadAd(viewHolder.vgAdContainer);
            }
        } else {
            viewHolder.vgPostContainer.setVisibility(View.VISIBLE);
            viewHolder.vgAdContainer.setVisibility(View.GONE);

            // The like count comes from the featured image, so posts without one show "0".
            if (postDTO.getFeaturedImage() != null && postDTO.getFeaturedImage() != null && !TextUtils.isEmpty(postDTO.getFeaturedImage().getSource())) {
                Picasso.with(activity).load(postDTO.getFeaturedImage().getSource())
                        .placeholder(R.mipmap.loading_placeholder)
                        .error(R.mipmap.loading_placeholder)
                        .resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT)
                        .into(viewHolder.ivNutritionNews);
                viewHolder.likeCount.setText(postDTO.getFeaturedImage().getLikes().toString());
            } else {
                Picasso.with(activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivNutritionNews);
                viewHolder.likeCount.setText("0");
            }
            viewHolder.tvTitle.setText(Html.fromHtml(postDTO.getTitle()));
            // Trailing newlines left by Html.fromHtml are cut, so the excerpt does not end in
            // blank lines.
            viewHolder.tvDescription.setText(trimHtmlString(Html.fromHtml(postDTO.getExcerpt())));
            String sourceString = "Source: ";
            if (postDTO.getMeta() != null && !TextUtils.isEmpty(postDTO.getMeta().getSource_name())) {
                sourceString = sourceString + postDTO.getMeta().getSource_name();
            } else {
                sourceString = sourceString + "N/A";
            }
            viewHolder.tvSource.setText(sourceString);
            if (postDTO.isFav()) {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
            } else {
                viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green);
            }
            if (postDTO.isLike()) {
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                viewHolder.ivLike.setImageResource(R.mipmap.ic_like_lined);
            }
            // onClick disables the like icon after a tap; only a rebind makes it tappable again.
            viewHolder.ivLike.setEnabled(true);

            try {
                // The stored GMT date has no zone marker, so the format is pinned to GMT. A date
                // that will not parse shows "-".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date past = sdf.parse(postDTO.getDateGMT());
                // A negative difference, from a date later than currentDate, falls into the "just
                // now" case.
                viewHolder.tvDate.setText(getDateString(currentDate.getTime() - past.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.tvDate.setText("-");
            }
        }
    }

    /**
     * One loader accepts both app-install and content formats. Whichever arrives fills the given
     * container, replacing the ad view there if it is the other kind.
     */
    private void loadAd(final ViewGroup viewGroup) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, adMobId);

        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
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
        AdLoader adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void loadInstallAd(NativeAppInstallAd appInstallAd, ViewGroup vgAdContainer) {
        // Reuses the container's first child when it is already an install-ad view. Otherwise it
        // inflates one and clears the container, so switching formats swaps the layout.
        View view = vgAdContainer.getChildAt(0);
        NativeAppInstallAdView nativeAppInstallAdView;
        if (view != null && view instanceof NativeAppInstallAdView) {
            nativeAppInstallAdView = (NativeAppInstallAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad, vgAdContainer, false);
            nativeAppInstallAdView = (NativeAppInstallAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(nativeAppInstallAdView, 0);
        }

        nativeAppInstallAdView.setNativeAd(appInstallAd);

        ImageView imageView = ButterKnife.findById(view, R.id.ad_image_view);
        TextView titleView = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView descriptionView = ButterKnife.findById(view, R.id.ad_description_text_view);
        TextView actionView = ButterKnife.findById(view, R.id.click_action_text_view);
        if (appInstallAd.getIcon() != null) {
            imageView.setImageDrawable(appInstallAd.getIcon().getDrawable());
        }
        titleView.setText(appInstallAd.getHeadline());
        descriptionView.setText(appInstallAd.getBody());
        actionView.setText(appInstallAd.getCallToAction());
        // The whole ad view is registered as the call-to-action, so a tap anywhere on it counts as
        // the ad's click.
        nativeAppInstallAdView.setCallToActionView(nativeAppInstallAdView);
    }

    private void loadContentAd(NativeContentAd contentAd, ViewGroup vgAdContainer) {
        View view = vgAdContainer.getChildAt(0);
        NativeContentAdView nativeContentAdView;
        if (view != null && view instanceof NativeContentAdView) {
            nativeContentAdView = (NativeContentAdView) view;
        } else {
            view = activity.getLayoutInflater().inflate(R.layout.item_content_ad, vgAdContainer, false);
            nativeContentAdView = (NativeContentAdView) view;
            vgAdContainer.removeAllViews();
            vgAdContainer.addView(nativeContentAdView, 0);
        }

        nativeContentAdView.setNativeAd(contentAd);

        ImageView imageView = ButterKnife.findById(view, R.id.ad_image_view);
        TextView titleView = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView descriptionView = ButterKnife.findById(view, R.id.ad_description_text_view);

        // Only the first image is used, and only when the list holds a non-null one; otherwise the
        // view keeps whatever it showed before.
        if (contentAd.getImages() != null && contentAd.getImages().size() > 0 && contentAd.getImages().get(0) != null) {
            imageView.setImageDrawable(contentAd.getImages().get(0).getDrawable());
        }
        titleView.setText(contentAd.getHeadline());
        descriptionView.setText(contentAd.getBody());
        nativeContentAdView.setCallToActionView(nativeContentAdView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvTitle;
        final TextView tvSource;
        final TextView tvDescription;
        final TextView tvDate;
        final ImageView ivNutritionNews;
        final ImageView ivShare;
        final ImageView ivFav;
        final ViewGroup vgAdContainer;
        final ViewGroup vgPostContainer;
        final ImageView ivLike;
        final TextView likeCount;
        /**
         * Adapter position of the bound row, written by onBindViewHolder and read by every click.
         */
        int position;

        public ViewHolder(View view) {
            super(view);
            vgPostContainer = ButterKnife.findById(view, R.id.post_container);
            tvTitle = ButterKnife.findById(view, R.id.title_text_view);
            tvSource = ButterKnife.findById(view, R.id.source_text_view);
            tvDescription = ButterKnife.findById(view, R.id.description_text_view);
            tvDate = ButterKnife.findById(view, R.id.date_text_view);
            ivNutritionNews = ButterKnife.findById(view, R.id.nutrition_news_image_view);
            ivShare = ButterKnife.findById(view, R.id.share_image_view);
            ivFav = ButterKnife.findById(view, R.id.fav_image_view);
            vgAdContainer = ButterKnife.findById(view, R.id.ad_container);
            ivLike = ButterKnife.findById(view,R.id.like_image_view);
            likeCount = ButterKnife.findById(view,R.id.like_count_text_view);

            ivLike.setOnClickListener(this);
            tvSource.setOnClickListener(this);
            ivShare.setOnClickListener(this);
            ivFav.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Without a listener every tap is ignored, including the local change to the like
            // count.
            if (NutritionNewsAdapter.this.listener != null) {
                switch (v.getId()) {
                    case R.id.like_image_view:
                        // The local count never goes below zero, because unliking a post whose
                        // count is 0 is skipped. It also changes only for a logged-in user. For
                        // example, 5 likes on a post not yet liked becomes 6, and the database
                        // helper is told the post is now liked.
                        if (postDTOs.get(position).getFeaturedImage() != null && !(postDTOs.get(position).getFeaturedImage().getLikes() == 0 && postDTOs.get(position).isLike())) {
                            if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                                postDTOs.get(position).getFeaturedImage().setLikes(postDTOs.get(position).getFeaturedImage().getLikes() + (postDTOs.get(position).isLike() ? -1 : 1));
                                App.getInstance().getDbHelper().updateLikeCount(postDTOs.get(position).getID(), !postDTOs.get(position).isLike());
                                likeCount.setText(getPosts().get(position).getFeaturedImage().getLikes().toString());
                            }
                        }
                        // The listener runs before the icon is chosen. The icon is then set to the
                        // opposite of isLike as it reads after the call.
                        listener.onLikeClick(postDTOs.get(position), position);
                        if (postDTOs.get(position).isLike()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_like_filled);
                        }
                        // Blocks repeat taps until the row is bound again.
                        v.setEnabled(false);
                        break;
                    case R.id.source_text_view:
                        listener.onSourceClick(postDTOs.get(position));
                        break;
                    case R.id.fav_image_view:
                        listener.onFavClick(postDTOs.get(position), position);
                        // Same order as the like case: the listener runs first, then the icon is
                        // set to the opposite of isFav as it reads after the call.
                        if (postDTOs.get(position).isFav()) {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green);
                        } else {
                            ((ImageView) v).setImageResource(R.mipmap.ic_fav_green_filled);
                        }
                        break;
                    case R.id.share_image_view:
                        listener.onShareClick(postDTOs.get(position));
                        break;
                    case R.id.post_container:
                        listener.onPostClick(postDTOs.get(position));
                        break;
                }
            }

        }
    }

    /**
     * Removes every trailing newline. Null or empty input is returned as is.
     */
    private CharSequence trimHtmlString(CharSequence source) {
        if (!TextUtils.isEmpty(source)) {
            while (source.length() > 0 && source.charAt(source.length() - 1) == '\n') {
                source = source.subSequence(0, source.length() - 1);
            }
        }
        return source;
    }

    /**
     * Takes milliseconds and works in whole minutes. Under 5 minutes is "just now", under a day
     * gives minutes or hours, under 7 days gives days, under 30 days gives weeks, and anything
     * older gives months. For example, 90 minutes gives 90/60 = 1 with the hours label, while
     * exactly 60 uses the one-hour label.
     */
    private String getDateString(long diff) {
        diff = diff / 1000 / 60;
        String s;
        if (diff < 5) {
            s = activity.getString(R.string.lbl_just_now);
        } else if (diff < (24 * 60)) {
            // 61 to 119 minutes land here and show a count of 1 with the hours label; 5 to 59
            // minutes use the minutes label.
            if (diff > 60) {
                s = activity.getString(R.string.lbl_hours_ago, diff / 60);
            } else {
                if (60 == diff) {
                    s = activity.getString(R.string.lbl_an_hour_ago);
                } else {
                    s = activity.getString(R.string.lbl_mins_ago, diff);
                }
            }
        } else if (diff < (24 * 60 * 7)) {
            // Two or more whole days show a count; 1440 to 2879 minutes use the single-day label.
            if ((diff / (24 * 60)) > 1) {
                s = activity.getString(R.string.lbl_days_ago, diff / (24 * 60));
            } else {
                s = activity.getString(R.string.lbl_a_day_ago);
            }
        } else if (diff < (24 * 60 * 30)) {
            // Two or more whole weeks show a count; 7 to 13 days use the single-week label.
            if ((diff / (24 * 60 * 7)) > 1) {
                s = activity.getString(R.string.lbl_weeks_ago, diff / (24 * 60 * 7));
            } else {
                s = activity.getString(R.string.lbl_a_week_ago);
            }
        } else {
            // From 60 days on a count is shown; 30 to 59 days use the single-month label.
            if ((diff / (24 * 60 * 30)) > 1) {
                s = activity.getString(R.string.lbl_months_ago, diff / (24 * 60 * 30));
            } else {
                s = activity.getString(R.string.lbl_a_month_ago);
            }
        }
        return s;
    }

    /**
     * Callbacks for taps and for loading the next page. getPostsForPage is called from binding,
     * not from a tap.
     */
    public interface Listener {
        void onPostClick(PostDTO postDTO);

        void onShareClick(PostDTO postDTO);

        void onFavClick(PostDTO postDTO, int position);

        void onSourceClick(PostDTO postDTO);

        void getPostsForPage(int pageNo);

        void onLikeClick(PostDTO postDTO, int position);
    }
}
