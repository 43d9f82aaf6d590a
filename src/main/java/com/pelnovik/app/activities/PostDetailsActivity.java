/*
 * Shows one article held in the shared DataCache.post. On creation it either uses that cached post
 * or, when opened from a shared link, loads the post by slug from the local database or else the
 * API. It then fills the collapsing header, an HTML body in a WebView, a like count and a
 * related-posts list. Related posts come from the database by id first, and any missing ones come
 * from the server, which are stored and appended. While the screen is resumed, a once-per-second
 * timer counts time on the current post and reports it as read. Favourite and like toggles call
 * the API, or start a login screen whose result onActivityResult replays.
 */
package com.pelnovik.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelnovik.app.R;
import com.pelnovik.app.adapters.RelatedPostsAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.models.VisiablityCount;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.squareup.picasso.Picasso;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class PostDetailsActivity extends AppCompatActivity {

    @Bind(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;

    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbar;

    @Bind(R.id.app_bar)
    AppBarLayout mAppBarLayout;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.toolbar_title_text_view)
    TextView tvToolbarTitle;

    @Bind(R.id.post_info_container)
    ViewGroup vgPostInfoContainer;

    @Bind(R.id.post_image_view)
    ImageView ivPost;

    @Bind(R.id.post_title_container)
    ViewGroup vgPostTitleContainer;

    @Bind(R.id.post_title_text_view)
    TextView tvPostTitle;

    @Bind(R.id.post_category_text_view)
    TextView tvPostCategory;

    @Bind(R.id.web_view)
    WebView mWebView;

    @Bind(R.id.related_posts_label)
    TextView tvRelatedPostsLabel;

    @Bind(R.id.related_posts_recycler_view)
    RecyclerView rvRelatedPost;

    @Bind(R.id.ad_below_post_container)
    FrameLayout flAdBelowPost;

    @Bind(R.id.like_image_view)
    ImageView ivLike;

    @Bind(R.id.like_count_text_view)
    TextView tvLikeCount;

    private App app;
    private Activity activity;
    /**
     * Shown only while a shared post is being loaded; it is dismissed on success, on failure and
     * in onPause.
     */
    private ProgressDialog progressDialog;

    /**
     * Fraction of the app bar's scroll range at which the two titles swap. At 0.75 or more
     * collapsed, the large post title fades out and the toolbar title fades in.
     */
    private static final float PARALLAX_PERCENTAGE_OFFSET = 0.75f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    /**
     * These flags record the last animated state, so a title animates only when the fraction
     * crosses the threshold, not on every offset event. The toolbar flag starts false to match the
     * INVISIBLE set on that view in onCreate.
     */
    private boolean mIsToolbarTitleVisible = false;
    private boolean mIsPostTitleVisible = true;
    /**
     * Assigned in onCreateOptionsMenu. The reload path in showDetails and the favourite callbacks
     * change its icon through this reference.
     */
    private MenuItem favMenuItem;
    private RelatedPostsAdapter relatedPostsAdapter;

    private String postSlug;

    /**
     * Four codes tell apart the login flows this screen starts: favourite this article, favourite
     * a related post, like a related post, and like this article. onActivityResult replays the
     * action that matches the returned code.
     */
    private int requestCode = 98;
    private int requestCodeRelated = 95;
    private int requestCodeLike = 88;
    private int requestCodeArticleLike = 99;
    /**
     * Holds the tick counter for one post id. It is not reset in onPause, so time on the same post
     * keeps adding up across pauses of this screen.
     */
    private VisiablityCount postCount;


    /**
     * Replaced in every onResume, because a cancelled java.util.Timer cannot schedule new tasks.
     * isActive is read by the timer task to ignore ticks while paused.
     */
    private Timer timer = new Timer();
    public boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (App) getApplication();
        // A shared-link opening also carries a POST_SLUG extra, read below. Any other opening
        // relies on the caller having set DataCache.post.
        boolean isSharedPost = getIntent().getBooleanExtra("IS_SHARED_POST", false);
        // With no shared flag and no cached post there is nothing to show, so the screen ends
        // before any layout is set.
        if (!isSharedPost && DataCache.post == null) {
            app.showToast("Something went wrong, try again.");
            finish();
        } else {
            setContentView(R.layout.activity_post_details);
            // Binding must follow setContentView, because the binder looks the views up in the
            // content view just set.
            ButterKnife.bind(this);

            activity = PostDetailsActivity.this;
            progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));
            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            Common.showInterstitialAd(activity, app);
            initWebView();

            // add scroll listener to app bar
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // The offset is 0 when the bar is fully expanded and moves toward minus the
                    // total range as it collapses, so the fraction runs from 0 to 1. For example,
                    // a range of 400 and an offset of -300 give 0.75, which hides the post title
                    // and shows the toolbar title.
                    int maxScroll = appBarLayout.getTotalScrollRange();
                    float percentage = (float) Math.abs(offset) / (float) maxScroll;
                    handleAlphaOnTitle(percentage);
                    handleToolbarTitleVisibility(percentage);
                }
            });
            // Starts hidden to match mIsToolbarTitleVisible being false; the first offset at or
            // past the threshold fades it in.
            tvToolbarTitle.setVisibility(View.INVISIBLE);

            // set parallax effect
            CollapsingToolbarLayout.LayoutParams params =
                    (CollapsingToolbarLayout.LayoutParams) vgPostInfoContainer.getLayoutParams();
            params.setParallaxMultiplier(0.1f);
            vgPostInfoContainer.setLayoutParams(params);

            rvRelatedPost.setHasFixedSize(true);
            rvRelatedPost.setLayoutManager(new LinearLayoutManager(activity));
            // With nested scrolling off, the list does not scroll on its own and moves with the
            // enclosing NestedScrollView.
            rvRelatedPost.setNestedScrollingEnabled(false);

            if (isSharedPost) {
                postSlug = getIntent().getStringExtra("POST_SLUG");
                getSharedPostDetails();
            } else {
                showDetails(false);
            }
        }
    }

    /**
     * Written in onResume just before loadAd, which passes it to the ad loader.
     */
    private String adMobId = "";

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;

        // The previous timer is cancelled before a new one is made, so a second resume never
        // leaves two tasks counting.
        timer.cancel();
        timer = new Timer();
        // Starts after one second and repeats every second on the timer's own thread. Each tick
        // while active adds one to the counter for the cached post, or starts a new counter when
        // the cached post has a different id.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isActive && DataCache.post != null) {
                    if (postCount == null) {
                        postCount = new VisiablityCount(DataCache.post.getID());
                    } else {
                        if (postCount.getId() == DataCache.post.getID()) {
                            postCount.incCount();
                        } else {
                            postCount = new VisiablityCount(DataCache.post.getID());
                        }
                    }

                    // This is an equality test, so the read call fires once, on the tick where the
                    // counter reaches the constant. Later ticks on the same post have larger
                    // counts and never match again.
                    if (postCount.getCount() == AppConstants.TIME_INTERVAL_TO_MARK_POST_AS_READ) {
                        app.getLogger().debug("done with time  ");
                        // The tick runs off the main thread, so the API call is posted to the main
                        // looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                app.getAPIHelper().setPostRead(DataCache.post.getID(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                    @Override
                                    public void onSuccess(MessageDTO object) {
                                        app.getLogger().debug("marked as read details ");
                                        // The read-post cache is updated only after the server
                                        // confirms; a failure is ignored.
                                        DataCache.updateReadPost();
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }, 1000, 1000);

        // A null ad settings object, or a disabled health-benefits entry, hides the container
        // below the post. Otherwise that entry's unit id is loaded. This runs on every resume, so
        // each return to the screen requests a new ad.
        AdsMain adsMain = app.getPreferences().getAdsDetails();
        if (adsMain != null) {
            if (adsMain.getNativeListScreen().getHealthBenefits().isEnabled()) {
                adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();
                loadAd(flAdBelowPost);
            } else {
                flAdBelowPost.setVisibility(View.GONE);
            }
        } else {
            flAdBelowPost.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for either an app-install or a content native ad, and whichever arrives is drawn into
     * viewGroup. A network error hides the container. Any other load error makes the container
     * visible and leaves whatever it already holds.
     */
    private void loadAd(final ViewGroup viewGroup) {
        // check for ads
        AdLoader.Builder adBuilder = new AdLoader.Builder(activity, adMobId)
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
                        if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
                            viewGroup.setVisibility(View.GONE);
                        } else {
                            viewGroup.setVisibility(View.VISIBLE);
                        }
                    }
                });
        AdLoader adLoader = adBuilder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reuses the container's first child when it is already an app-install ad view. Otherwise it
     * inflates one and replaces all children with it, so repeated loads on resume keep a single ad
     * view. setNativeAd ties the ad to the view before the view's fields are filled.
     */
    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
        NativeAppInstallAdView adView;
        View ad = vgAdContainer.getChildAt(0);
        if (ad != null && ad instanceof NativeAppInstallAdView) {
            adView = (NativeAppInstallAdView) ad;
        } else {
            ad = activity.getLayoutInflater().inflate(R.layout.item_app_install_ad,
                    vgAdContainer, false);
            adView = (NativeAppInstallAdView) ad;

            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        adView.setNativeAd(nativeAppInstallAd);

        // Get the AdView's Views.
        ImageView ivAd = ButterKnife.findById(ad, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(ad, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(ad, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(ad, R.id.click_action_text_view);

        // Populate the AdView's Views.
        if (nativeAppInstallAd.getIcon() != null) {
            // The icon is optional; without one, the image view keeps its previous drawable.
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());
        // Making the whole ad view the call-to-action view means a tap anywhere on it counts as an
        // ad click.
        adView.setCallToActionView(adView);
    }

    /**
     * Follows the same reuse-or-inflate steps as loadInstallAd, but for content ads, which have no
     * call-to-action text. The first image, when present and non-null, fills the image view.
     */
    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
        NativeContentAdView adView;
        View ad = vgAdContainer.getChildAt(0);
        if (ad != null && ad instanceof NativeContentAdView) {
            adView = (NativeContentAdView) ad;
        } else {
            ad = activity.getLayoutInflater().inflate(R.layout.item_content_ad,
                    vgAdContainer, false);
            adView = (NativeContentAdView) ad;

            vgAdContainer.removeAllViews();
            vgAdContainer.addView(adView, 0);
        }
        adView.setNativeAd(nativeContentAd);

        // Get the AdView's Views.
        ImageView ivAd = ButterKnife.findById(ad, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(ad, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(ad, R.id.ad_description_text_view);

        // Populate the AdView's Views.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 &&
                nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());
        adView.setCallToActionView(adView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // init components
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Single-column layout is replaced further down, by text autosizing on API 19 and up or by
        // normal layout below that. Only one of those later settings takes effect.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setScrollbarFadingEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // Move events are consumed before the WebView handles them, so the WebView does not scroll
        // or pan on drags. Taps and other actions still reach the page.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        if (Build.VERSION.SDK_INT >= 19) {
            // Cached copies are used when present and the network otherwise. TEXT_AUTOSIZING
            // exists only from API 19.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        // Every link followed from the article body opens in WebViewActivity with its URL.
        // Returning true keeps the article page itself from navigating away.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("BROWSER_URL", url);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * The local database is tried first, and only a miss calls the API. The API result is turned
     * into a Post with getPostFrom. On API failure the screen closes and the error message is
     * shown as a toast.
     */
    private void getSharedPostDetails() {
        progressDialog.setCancelable(true);
        progressDialog.show();

        DataCache.post = app.getDbHelper().getPostBySlug(postSlug);
        if (DataCache.post != null) {
            showDetails(false);
            progressDialog.dismiss();
        } else {
            app.getAPIHelper().getPostData(postSlug, new APIHelper.OnRequestComplete<PostDTO>() {
                @Override
                public void onSuccess(PostDTO object) {
                    app.getLogger().error(object.getID() + " / " + object.getTitle());
                    // Stored in the shared cache before showDetails, because showDetails, the menu
                    // and the read timer read only that field.
                    DataCache.post = getPostFrom(object);
                    showDetails(false);
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog.dismiss();
                    finish();
                    app.getLogger().error(errorMessage);
                    app.showToast(errorMessage);
                }
            });
        }
    }

    /**
     * Builds a Post from an API DTO while tolerating missing parts. No featured image leaves the
     * image URL null and the likes at 0. No category leaves the name null, and missing meta leaves
     * the source name and URL empty. The result is always marked as not an advertisement.
     */
    private Post getPostFrom(PostDTO postDTO) {
        String featuredImageUrl = null;
        Long likeCount = 0L;
        if (postDTO.getFeaturedImage() != null) {
            featuredImageUrl = postDTO.getFeaturedImage().getSource();
            // The like count is read from the featured image object, so a post without one gets
            // zero likes.
            likeCount = postDTO.getFeaturedImage().getLikes();
        }

        String categoryName = null;
        if (postDTO.getTerms() != null && postDTO.getTerms().getCategory() != null &&
                postDTO.getTerms().getCategory().size() > 0 && postDTO.getTerms().getCategory().get(0) != null) {
            categoryName = postDTO.getTerms().getCategory().get(0).getName();
        }

        Long dateTime = null;
        try {
            // Parses the GMT date as UTC in the form yyyy-MM-ddTHH:mm:ss. The ParsePosition
            // variant returns null on a bad string, so getTime throws inside the try; dateTime
            // then stays null, as it also does for a null date string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(postDTO.getDateGMT(), new ParsePosition(0));
            dateTime = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String relatedPostIds = null;
        try {
            if (postDTO.getRelated() != null && postDTO.getRelated().size() > 0) {
                int size = postDTO.getRelated().size();
                // The related ids are capped at AppConstants.RELATED_POSTS_COUNT and joined with
                // commas and no spaces. For example, related ids 7, 9 and 12 with a cap of two
                // give "7,9". An exception while reading them leaves the value null, because it is
                // assigned only after the loop.
                if (size > AppConstants.RELATED_POSTS_COUNT) {
                    size = AppConstants.RELATED_POSTS_COUNT;
                }
                StringBuilder sb = new StringBuilder();
                for (int i=0; i<size; i++) {
                    sb.append(postDTO.getRelated().get(i).getID());
                    if (i < (size - 1)) {
                        sb.append(",");
                    }
                }
                relatedPostIds = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sourceName = "";
        String sourceUrl = "";
        if (postDTO.getMeta() != null) {
            sourceName = postDTO.getMeta().getSource_name();
            sourceUrl = postDTO.getMeta().getSource_url();
        }

        String healthTipsTags = "";
        if (postDTO.getTerms() != null && postDTO.getTerms().getHealth_tip_tags() != null) {
            StringBuilder sb = new StringBuilder();
            // Tag names are joined with ", ", then the trailing separator is cut off. Tags Sleep
            // and Diet give "Sleep, Diet, " and then "Sleep, Diet"; an empty list gives "".
            for (HealthTipTagDTO tagDTO : postDTO.getTerms().getHealth_tip_tags()) {
                sb.append(tagDTO.getName());
                sb.append(", ");
            }
            String hashTags = sb.toString();
            healthTipsTags = (hashTags.isEmpty() ? "" : hashTags.substring(0, (hashTags.length() - 2)));
        }

        String type = postDTO.getType();
        Post post = new Post(postDTO.getID(), featuredImageUrl, postDTO.getTitle(),
            postDTO.getSlug(), postDTO.getLink(), postDTO.getExcerpt(), postDTO.getContent(),
            categoryName, postDTO.getDateGMT(), dateTime, relatedPostIds, sourceName, sourceUrl, healthTipsTags, type, likeCount);
        post.setIsAdvertise(false);

        return post;
    }

    /**
     * isReload is true only when a related post was picked on this screen. The page then scrolls
     * to the top, the app bar expands, and the favourite icon set for the previous post is
     * updated. Every call then refills the image, titles, body, related list and like state from
     * DataCache.post, which must be non-null here.
     */
    private void showDetails(Boolean isReload) {
        if (isReload) {
            nestedScrollView.scrollTo(0, 0);
            mAppBarLayout.setExpanded(true, true);

            if (DataCache.post != null) {
                if (DataCache.post.isFav()) {
                    favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                } else {
                    favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                }
                if(DataCache.post.isLiked()) {
                    ivLike.setImageResource(R.mipmap.ic_like_filled);
                } else {
                    ivLike.setImageResource(R.mipmap.ic_like_lined);
                }
                tvLikeCount.setText(DataCache.post.getLikes().toString());
                ivLike.setEnabled(true);
            }
        }

        // Picasso shows the placeholder both while loading and on error; an empty URL shows the
        // placeholder directly.
        if (!TextUtils.isEmpty(DataCache.post.getImageUrl())) {
            Picasso.with(activity)
                    .load(DataCache.post.getImageUrl())
                    .placeholder(R.mipmap.loading_placeholder)
                    .error(R.mipmap.loading_placeholder)
                    .into(ivPost);
        } else {
            ivPost.setImageResource(R.mipmap.loading_placeholder);
        }

        // The title and category pass through Html.fromHtml, so markup and entities in them are
        // rendered rather than shown as raw tags.
        tvPostTitle.setText(Html.fromHtml(DataCache.post.getTitle()));
        tvPostCategory.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(DataCache.post.getCategoryName())) {
            tvPostCategory.setText(Html.fromHtml(DataCache.post.getCategoryName()));
        } else {
            tvPostCategory.setText(null);
        }
        tvToolbarTitle.setText(Html.fromHtml(DataCache.post.getTitle()));
        collapsingToolbar.setTitle(Html.fromHtml(DataCache.post.getTitle()));
        // The body is loaded as an HTML string with no base URL and wrapped by getHtmlData; the
        // last argument leaves the history URL unset.
        mWebView.loadDataWithBaseURL(null, getHtmlData(DataCache.post.getContent()),
                "text/html", "UTF-8", null);

        // Only a post with stored related ids starts the lookup. Otherwise the label and list keep
        // what they showed before.
        if (!TextUtils.isEmpty(DataCache.post.getRelatedPostIds())) {
            new GetRelatedPostsTask(DataCache.post.getRelatedPostIds()).execute();
        }

        if (DataCache.post != null) {
            if(DataCache.post.isLiked()) {
                ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                ivLike.setImageResource(R.mipmap.ic_like_lined);
            }
            tvLikeCount.setText(DataCache.post.getLikes().toString());
            ivLike.setEnabled(true);
        }
    }

    /**
     * Splits the stored id list, reads up to the cap of those posts from the database in the
     * background, and records which ids still have to come from the server.
     */
    class GetRelatedPostsTask extends AsyncTask<Void, Void, ArrayList<Post>> {
        private String[] idsToGetPostFromServer;
        private String relatedPostIds;

        public GetRelatedPostsTask(String relatedPostIds) {
            this.relatedPostIds = relatedPostIds;
        }

        @Override
        protected ArrayList<Post> doInBackground(Void... params) {
            // Get related post from database
            String[] ids = relatedPostIds.trim().split(",");
            // The array is sized to the cap, and slots it does not use stay null. onPostExecute
            // treats a null first slot as nothing to fetch.
            idsToGetPostFromServer = new String[AppConstants.RELATED_POSTS_COUNT];

            int max = AppConstants.RELATED_POSTS_COUNT;
            if (ids.length < AppConstants.RELATED_POSTS_COUNT) {
                max = ids.length;
            }
            int j = 0;
            String idsString = "";
            // Rejoins only the first max ids for the database query. For example, "4,8,15,16" with
            // a cap of 3 becomes "4,8,15".
            for (int i = 0; i < max; i++) {
                idsString += ids[i];
                if (i < (max - 1)) {
                    idsString += ",";
                }
            }
            ArrayList<Post> relatedPosts = app.getDbHelper().getPostsFor(idsString);

            // some posts are missing from db
            if (relatedPosts != null && relatedPosts.size() < max) {
                String foundIds = "";
                for (Post p : relatedPosts) {
                    // Each found id is wrapped in commas, so the contains check below matches
                    // whole ids only. Found ids 4 and 15 give ",4,,15,", in which ",8," is absent
                    // and ",1," does not match. Missing ids fill the array from slot 0.
                    foundIds = foundIds + "," + p.getID() + ",";
                }
                for (int i = 0; i < max; i++) {
                    if (!foundIds.contains("," + ids[i] + ",")) {
                        idsToGetPostFromServer[j] = ids[i];
                        j++;
                        app.getLogger().error("Post with id "+ids[i]+" not found");
                    }
                }
            } else if (relatedPosts == null) {
                // A null database result sends every split id to the server, not just the first
                // max.
                idsToGetPostFromServer = ids;
            }
            return relatedPosts;
        }

        @Override
        protected void onPostExecute(ArrayList<Post> relatedPosts) {
            super.onPostExecute(relatedPosts);
            // Any local hits replace the adapter, so a reloaded post never shows the previous
            // post's related list.
            if (relatedPosts != null && relatedPosts.size() > 0) {
                setRelatedPostAdapter(relatedPosts);
            } else {
                // None stored: the posts from the server start a new list, not the previous post's.
                relatedPostsAdapter = null;
            }

            // Getting related post from server
            if (idsToGetPostFromServer.length > 0 && idsToGetPostFromServer[0] != null
                    && (relatedPosts == null || relatedPosts.size() < AppConstants.RELATED_POSTS_COUNT)) {
                // Runs when at least one missing id was recorded and fewer than the cap were found
                // locally. When every lookup succeeded, slot 0 is null and nothing is requested.
                getRelatedPostFromServer(idsToGetPostFromServer);
            }
        }
    }

    /**
     * Shows the label and the list, and replaces any adapter with a new one over these posts.
     * ProcessRelatedPostsTask appends instead when an adapter exists.
     */
    private void setRelatedPostAdapter(ArrayList<Post> relatedPosts) {
        tvRelatedPostsLabel.setVisibility(View.VISIBLE);
        rvRelatedPost.setVisibility(View.VISIBLE);
        relatedPostsAdapter = new RelatedPostsAdapter(activity,
                relatedPosts, relatedPostsListener, "HOME REMEDIES", rvRelatedPost);
        rvRelatedPost.setAdapter(relatedPostsAdapter);
    }

    /**
     * Receives the related list's taps for opening, sharing, favouriting and liking a post.
     */
    private RelatedPostsAdapter.Listener relatedPostsListener = new RelatedPostsAdapter.Listener() {
        @Override
        public void onPostClick(Post post) {
            // Picking a related post swaps the cached post and redraws this same screen with
            // isReload true. No new activity starts, and on its next tick the read timer starts a
            // new count for the new id.
            DataCache.post = post;
            showDetails(true);
            System.gc();
        }

        @Override
        public void onPostShareClick(Post post) {
            String shareText = getString(R.string.share_text_common_article, post.getLink());
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setTitle(getString(R.string.title_share_article));
            dialogFragment.setSubject(getString(R.string.subject_common_article));
            dialogFragment.setShareText(shareText);
            dialogFragment.setShareImageUrl(post.getImageUrl());
            dialogFragment.show(getSupportFragmentManager(), null);
        }

        @Override
        public void onFavClick(final Post post, final int position) {
            // Favouriting needs a connection and a logged-in user. When logged out, the post and
            // its list position go to LoginActivity, and the toggle is replayed in
            // onActivityResult under requestCodeRelated.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                // Requests the inverse of the post's current flag. After success the favourites
                // cache is refreshed before the cell is redrawn, so the cell shows the refreshed
                // state.
                app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                relatedPostsAdapter.updateCell(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST", post);
                intent.putExtra("POSITION", position);
                startActivityForResult(intent, requestCodeRelated);
            }
        }

        @Override
        public void onLikeClick(final Post post, final int position) {
            // Same steps as favouriting, but for likes, and replayed under requestCodeLike. This
            // path only redraws the cell after the likes cache refresh and does not change the
            // count itself.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                    app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(),
                            new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO object) {
                                    DataCache.updateLikePosts(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            relatedPostsAdapter.updateCell(position);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    app.showToast(errorMessage);
                                }
                            });
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST", post);
                intent.putExtra("POSITION", position);
                startActivityForResult(intent, requestCodeLike);
            }
        }
    };

    /**
     * Nothing happens when offline. Returned posts are converted and stored off the main thread by
     * ProcessRelatedPostsTask, and a null result adds nothing.
     */
    private void getRelatedPostFromServer(String[] idsToGetPostFromServer) {
        if (app.isInternetAvailable()) {
            app.getAPIHelper().getRelatedPosts(idsToGetPostFromServer,
                    new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
                @Override
                public void onSuccess(ArrayList<PostDTO> object) {
                    if (object != null) {
                        new ProcessRelatedPostsTask(object).execute();
                    }
                    System.gc();
                }

                @Override
                public void onFailure(String errorMessage) {
                    System.gc();
                }
            });
        }
    }

    /**
     * Stores server posts in the database and turns them into Posts in the background, then adds
     * them to the related list.
     */
    class ProcessRelatedPostsTask extends AsyncTask<Void, Void, ArrayList<Post>> {
        private List<PostDTO> postDTOs;

        public ProcessRelatedPostsTask(List<PostDTO> postDTOs) {
            this.postDTOs = postDTOs;
        }

        @Override
        protected ArrayList<Post> doInBackground(Void... params) {
            ArrayList<Post> posts = new ArrayList<>();
            for (int i = 0; i < postDTOs.size(); i++) {
                try {
                    // Each post is stored under the slug of its first category. A post without
                    // terms or categories throws here and is logged and not stored, but it is
                    // still converted and shown by the next step.
                    app.getDbHelper().insertPostData(postDTOs.get(i).getTerms().getCategory().get(0).getSlug(),
                            postDTOs.get(i));
                    app.getLogger().debug("Post added");
                } catch (Exception e) {
                    app.getLogger().warn("Error while adding post");
                }

                posts.add(getPostFrom(postDTOs.get(i)));
            }
            return posts;
        }

        @Override
        protected void onPostExecute(ArrayList<Post> relatedPosts) {
            super.onPostExecute(relatedPosts);
            // Appends to the list built from local posts. When none were found,
            // GetRelatedPostsTask cleared the adapter, so a new one is created.
            if (relatedPosts != null && relatedPosts.size() > 0) {
                if (relatedPostsAdapter != null) {
                    relatedPostsAdapter.addRelatedPosts(relatedPosts);
                } else {
                    setRelatedPostAdapter(relatedPosts);
                }
            }
            System.gc();
        }
    }

    /**
     * Wraps the article body in a full HTML page. Its style scales images to the screen width,
     * centres images whose class contains wp-image with a border and rounded corners, colours and
     * bolds links, and justifies the text.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head>" + "<style>img{max-width: 100%; width:auto; height: auto;} " +
                "a{color: #6A9A1F; font-weight: bold;} img[class*=\"wp-image\"] {\n" +
                "    float: none !important;\n" +
                "    margin: 0 auto !important;\n" +
                "    display: block;\n" +
                "    max-width: 700px;\n" +
                "    width: 100%;\n" +
                "    margin-bottom: 20px !important;\n" +
                "    border: 1px solid #e5e5e5;\n" +
                "    border-radius: 5px;\n" +
                "}" + "</style></head>";
        String html = "<html>" + head + "<body style=\"text-align:justify\">" + bodyHTML + "</body></html>";
        return html;
    }

    /**
     * Fades the toolbar title in when the fraction reaches the offset and out when it drops below.
     * It animates only when the stored flag changes.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PARALLAX_PERCENTAGE_OFFSET) {
            if (!mIsToolbarTitleVisible) {
                startAlphaAnimation(tvToolbarTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsToolbarTitleVisible = true;
            }
        } else {
            if (mIsToolbarTitleVisible) {
                startAlphaAnimation(tvToolbarTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsToolbarTitleVisible = false;
            }
        }
    }

    /**
     * Mirror of the handler above for the large title container: visible below the offset, faded
     * out at or above it. The two titles therefore swap at the same fraction.
     */
    private void handleAlphaOnTitle(float percentage) {
        if (percentage >= PARALLAX_PERCENTAGE_OFFSET) {
            if (mIsPostTitleVisible) {
                startAlphaAnimation(vgPostTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsPostTitleVisible = false;
            }
        } else {
            if (!mIsPostTitleVisible) {
                startAlphaAnimation(vgPostTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsPostTitleVisible = true;
            }
        }
    }

    /**
     * Fades v from opaque to transparent or back over duration milliseconds. Fill-after keeps the
     * final alpha, while the view's visibility property is left unchanged, so a faded-out view
     * still occupies its place in the layout.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * The favourite icon follows the cached post's flag; with no cached post, the menu's default
     * icon stays.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_details_fav, menu);
        favMenuItem = menu.findItem(R.id.menu_add_to_favourites);
        if (DataCache.post != null) {
            if (DataCache.post.isFav()) {
                favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
            } else {
                favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                return true;
            case R.id.menu_add_to_favourites:
                // The icon is flipped before the request as an immediate response. markAsFav later
                // sets it from the refreshed cache on success, or from the unchanged flag on
                // failure.
                favMenuItem = item;
                if (DataCache.post.isFav()) {
                    favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                } else {
                    favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                }
                markAsFav();
                return true;
            case R.id.menu_search:
                startActivity(new Intent(activity, SearchActivity.class));
                // Zero enter and exit animations make the switch to search instant.
                overridePendingTransition(0,0);
                return true;
            case R.id.menu_share:
                sharePost();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sharePost() {
        // The store link constant is used when the post has no link of its own.
        String link = AppConstants.APP_PLAY_STORE_LINK;
        if (!TextUtils.isEmpty(DataCache.post.getLink())) {
            link = DataCache.post.getLink();
        }
        String shareText = getString(R.string.share_text_article_health_benefits,
                Html.fromHtml(DataCache.post.getTitle()), link);
        ShareDialogFragment dialogFragment = new ShareDialogFragment();
        dialogFragment.setTitle(getString(R.string.title_share_article));
        dialogFragment.setSubject(getString(R.string.subject_article_health_benefits));
        dialogFragment.setShareText(shareText);
        dialogFragment.setShareImageUrl(DataCache.post.getImageUrl());
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * Both the toolbar's up button and the back key end the screen with RESULT_CANCELED.
     */
    public void onBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Reached from the like icon through the binder's click listener. It needs a connection and a
     * logged-in user before any change is made.
     */
    @OnClick(R.id.like_image_view)
    public void onClickLike() {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
        } else if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
            // Disabled until the server answers, so a second tap cannot start an overlapping
            // toggle.
            ivLike.setEnabled(false);
            // The count moves unless the post is liked with a stored count of 0, which would go
            // negative. A liked post with 0 likes stays at 0, while a post not liked with 5 likes
            // goes to 6 at once in both the database and the cache. The icon and the request below
            // read the same liked flag, so it stands for the state before the toggle.
            final boolean isCountMoved = !(DataCache.post.getLikes()==0&&DataCache.post.isLiked());
            if (isCountMoved) {
                App.getInstance().getDbHelper().updateLikeCount(DataCache.post.getID(), !DataCache.post.isLiked());
                DataCache.post.setLikes(DataCache.post.getLikes() + (!DataCache.post.isLiked() ? 1 : -1));
            }

            if(!DataCache.post.isLiked()) {
                ivLike.setImageResource(R.mipmap.ic_like_filled);
            } else {
                ivLike.setImageResource(R.mipmap.ic_like_lined);
            }
            tvLikeCount.setText(DataCache.post.getLikes().toString());
            // Requests the inverse of the cached flag. On success the likes cache is refreshed,
            // and then the icon, count and button follow the refreshed post.
            app.getAPIHelper().setLikePost(DataCache.post.getID().toString(), !DataCache.post.isLiked(),
                    new APIHelper.OnRequestComplete<MessageDTO>() {
                        @Override
                        public void onSuccess(MessageDTO object) {
                            DataCache.updateLikePosts(new DataCache.Callback() {
                                @Override
                                public void onDone() {
                                    if (DataCache.post.isLiked()) {
                                        ivLike.setImageResource(R.mipmap.ic_like_filled);
                                    } else {
                                        ivLike.setImageResource(R.mipmap.ic_like_lined);
                                    }
                                    tvLikeCount.setText(DataCache.post.getLikes().toString());
                                    ivLike.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            app.showToast(errorMessage);
                            // The server kept the old state: the count, the stored count and the
                            // icon go back to it.
                            if (isCountMoved) {
                                // For a post that was not liked and went from 5 to 6, the
                                // unchanged flag false gives a step of -1 here, bringing both
                                // counts back to 5.
                                App.getInstance().getDbHelper().updateLikeCount(DataCache.post.getID(), DataCache.post.isLiked());
                                DataCache.post.setLikes(DataCache.post.getLikes() + (DataCache.post.isLiked() ? 1 : -1));
                            }
                            ivLike.setImageResource(DataCache.post.isLiked() ? R.mipmap.ic_like_filled : R.mipmap.ic_like_lined);
                            tvLikeCount.setText(DataCache.post.getLikes().toString());
                            ivLike.setEnabled(true);
                        }
                    });
        } else {
            // When logged out, the post goes to LoginActivity, and the like is replayed in
            // onActivityResult under requestCodeArticleLike.
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("POST", DataCache.post);
            startActivityForResult(intent, requestCodeArticleLike);
        }
    }

    /**
     * Clearing isActive makes a tick that is already running count nothing. Cancelling the timer
     * stops further ticks until onResume makes a new one.
     */
    @Override
    protected void onPause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        isActive = false;
        timer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * A logged-in user's favourite is set to the inverse of the cached flag. After the refresh the
     * icon follows the cache; on failure it follows the unchanged flag, undoing the flip made in
     * onOptionsItemSelected. When logged out, login starts under requestCode.
     */
    private void markAsFav() {
        if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
            app.getAPIHelper().setFavPost(DataCache.post.getID().toString(), !DataCache.post.isFav(),
                    new APIHelper.OnRequestComplete<MessageDTO>() {
                        @Override
                        public void onSuccess(MessageDTO object) {
                            DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                @Override
                                public void onDone() {
                                    if (DataCache.post.isFav()) {
                                        favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                                    } else {
                                        favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            app.showToast(errorMessage);
                            if (DataCache.post.isFav()) {
                                favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                            } else {
                                favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("POST", DataCache.post);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Replays the favourite or like that waited on a login, chosen by the request code. Each
     * replay reads the Post passed back through the intent.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled result that carries data redraws the related cell at its POSITION extra,
        // which defaults to 0.
        if (resultCode == RESULT_CANCELED && relatedPostsAdapter != null && data != null) {
            relatedPostsAdapter.updateCell(data.getIntExtra("POSITION", 0));
        }

        // The parameter hides the field of the same name, so this.requestCode is needed to compare
        // against the favourite-this-article code; the later codes are not hidden. This test sits
        // outside the if/else chain below, so every result is checked against it.
        if (this.requestCode == requestCode && resultCode == RESULT_OK &&
                data.getBooleanExtra("LOGIN", false)) {
            // An empty favourites cache is synced before the toggle is sent. In both branches the
            // state sent is the inverse of the flag on the post passed through the intent, and the
            // icon follows the cache refreshed afterwards.
            if (DataCache.getFavList().isEmpty()) {
                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                    @Override
                    public void onDone() {
                        app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(),
                                !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                    @Override
                                    public void onSuccess(MessageDTO object) {
                                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                            @Override
                                            public void onDone() {
                                                if (DataCache.post.isFav()) {
                                                    favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                                                } else {
                                                    favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String errorMessage) {
                                        app.showToast(errorMessage);
                                    }
                                });
                    }
                });
            } else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        if (DataCache.post.isFav()) {
                                            favMenuItem.setIcon(R.mipmap.ic_fav_white_filled);
                                        } else {
                                            favMenuItem.setIcon(R.mipmap.ic_fav_white_lined);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        });
            }
        }

        // Replays a related-post favourite, then redraws the cell at the passed position once the
        // favourites cache is refreshed.
        if (requestCode == requestCodeRelated && resultCode == RESULT_OK &&
                data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isFav(),
                        new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        relatedPostsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        });
            }
        } else if (requestCodeLike == requestCode && resultCode == RESULT_OK &&
                data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isLiked(),
                        new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateLikePosts(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        // After the likes cache refresh, the adapter's post at the
                                        // passed position moves its count one step toward its
                                        // liked flag. For example, 3 becomes 4 for a post now
                                        // liked, and a post no longer liked drops by one.
                                        int postIndex = data.getIntExtra("POSITION", 0);
                                        relatedPostsAdapter.getPosts().get(postIndex).setLikes(relatedPostsAdapter.getPosts().get(postIndex).getLikes() + (relatedPostsAdapter.getPosts().get(postIndex).isLiked() ? 1 : -1));

                                        relatedPostsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        });
            }
        } else if (requestCodeArticleLike == requestCode && resultCode == RESULT_OK) {
            // This branch needs only RESULT_OK and the matching code; it does not check the LOGIN
            // extra.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isLiked(),
                        new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateLikePosts(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {

                                        // The article's count moves one step toward the refreshed
                                        // liked flag in both the database and the cache, for
                                        // example from 5 to 6 when the post is now liked. The
                                        // button stays disabled until the icon and count are
                                        // redrawn.
                                        ivLike.setEnabled(false);

                                        App.getInstance().getDbHelper().updateLikeCount(DataCache.post.getID(), DataCache.post.isLiked());
                                        DataCache.post.setLikes(DataCache.post.getLikes() + (DataCache.post.isLiked() ? 1 : -1));

                                        if (DataCache.post.isLiked()) {
                                            ivLike.setImageResource(R.mipmap.ic_like_filled);
                                        } else {
                                            ivLike.setImageResource(R.mipmap.ic_like_lined);
                                        }
                                        tvLikeCount.setText(DataCache.post.getLikes().toString());
                                        ivLike.setEnabled(true);
                                    }
                                });

                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        });
            }
        }
    }
}
