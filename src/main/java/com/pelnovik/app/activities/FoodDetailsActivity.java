/*
 * Shows a single food post with its header image, title, disease tags, HTML body, related foods
 * and a native ad, and reacts as the collapsing app bar scrolls. The post comes from the shared
 * static DataCache.foodDTO, which is either filled before launch or fetched by slug when the
 * intent carries IS_SHARED_POST. showDetails reads only that cached object, so each path stores
 * the post there before rendering it. Clicking a related food overwrites the cache and re-renders
 * in this same activity. The app-bar offset listener turns the collapse fraction into fades of the
 * big title block and the toolbar title, and two flags record which title is currently shown.
 */
package com.pelnovik.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelnovik.app.R;
import com.pelnovik.app.adapters.RelatedFoodAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.dtos.RelatedDTO;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FoodDetailsActivity extends AppCompatActivity {
    /**
     * Filled by ButterKnife.bind in onCreate; every bound view field is null until then.
     */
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

    /**
     * Set in onCreate and used as the Context inside the callbacks, where the word this refers to
     * the anonymous class.
     */
    private Activity activity;
    private App app;
    private ProgressDialog progressDialog;
    /**
     * Only set on the shared-post path, where it names the post fetched by getSharedPostDetails.
     */
    private String slug;

    /**
     * Collapse fraction at which the titles switch. With a scroll range of 400 px and an offset of
     * -300, the fraction is 300 / 400 = 0.75, which is enough to switch.
     */
    private static final float PARALLAX_PERCENTAGE_OFFSET = 0.75f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    /**
     * These flags mirror the current title state so that an animation starts only when the
     * fraction crosses the threshold. Their starting values match the toolbar title being set
     * invisible in onCreate and the post title block being visible.
     */
    private boolean mIsToolbarTitleVisible = false;
    private boolean mIsPostTitleVisible = true;

    // AdMob section
    private String adMobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();

        boolean isSharedPost = getIntent().getBooleanExtra("IS_SHARED_POST", false);

        // A normal launch depends on a post already in DataCache. Without one the activity
        // finishes before setContentView, so no views are ever bound.
        if (!isSharedPost && DataCache.foodDTO == null) {
            app.showToast("Something went wrong, try again.");
            finish();
        } else {
            setContentView(R.layout.activity_food_details);
            // Must run before any bound field is touched below.
            ButterKnife.bind(this);
            activity = this;
            progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));

            setSupportActionBar(mToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            Common.showInterstitialAd(activity, app);

            initWebView();

            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The fraction runs from 0 when fully expanded to 1 when fully collapsed. If
                    // the scroll range is 0, then 0f / 0f is NaN, every >= test is false, and both
                    // handlers take their expanded branch.
                    int maxScroll = appBarLayout.getTotalScrollRange();
                    float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

                    handleAlphaOnTitle(percentage);
                    handleToolbarTitleVisibility(percentage);
                }
            });

            tvToolbarTitle.setVisibility(View.INVISIBLE);

            // Post info block moves with a slow parallax inside the collapsing toolbar
            CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) vgPostInfoContainer.getLayoutParams();
            // A multiplier of 0.1 makes the info block move only slightly as the toolbar
            // collapses.
            params.setParallaxMultiplier(0.1f);
            vgPostInfoContainer.setLayoutParams(params);

            // A shared post loads asynchronously behind a progress dialog. A cached post renders
            // at once, without resetting the scroll position.
            if (isSharedPost) {
                slug = getIntent().getStringExtra("POST_SLUG");
                getSharedPostDetails();
            } else {
                showDetails(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the ad below the post is requested again each time the screen
        // returns. adMobId is assigned before loadAd because the loader reads that field.
        AdsMain adsMain = app.getPreferences().getAdsDetails();
        if (adsMain != null && adsMain.getNativeListScreen().getHealthBenefits().isEnabled()) {
            adMobId = adsMain.getNativeListScreen().getHealthBenefits().getAdUnitId();
            loadAd(flAdBelowPost);
        }
    }

    /**
     * Requests one native ad that may be either an app-install ad or a content ad, and renders
     * whichever format arrives into viewGroup. When loading fails, only a network error hides the
     * container; any other error code leaves it visible.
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
                if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode) {
                    viewGroup.setVisibility(View.GONE);
                } else {
                    viewGroup.setVisibility(View.VISIBLE);
                }
            }
        });

        AdLoader adLoader = adBuilder.build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        adLoader.loadAd(requestBuilder.build());
    }

    /**
     * Reuses the container's first child when it is already an install-ad view. Otherwise it
     * inflates the install layout and replaces the container's children, so alternating between ad
     * formats swaps the layout each time.
     */
    private void loadInstallAd(NativeAppInstallAd nativeAppInstallAd, ViewGroup vgAdContainer) {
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

        // Registers the ad with its view before the individual fields are filled in.
        adView.setNativeAd(nativeAppInstallAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);
        TextView tvClickAction = ButterKnife.findById(view, R.id.click_action_text_view);

        // The icon is optional; when it is absent, the image view keeps whatever it showed before.
        if (nativeAppInstallAd.getIcon() != null) {
            ivAd.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        }
        tvAdTitle.setText(nativeAppInstallAd.getHeadline());
        tvAdDescription.setText(nativeAppInstallAd.getBody());
        tvClickAction.setText(nativeAppInstallAd.getCallToAction());

        // Makes the whole ad view the click target for the ad's action.
        adView.setCallToActionView(adView);
    }

    /**
     * Follows the same reuse-or-inflate pattern as loadInstallAd, but with the content-ad layout,
     * which has no separate action text.
     */
    private void loadContentAd(NativeContentAd nativeContentAd, ViewGroup vgAdContainer) {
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

        adView.setNativeAd(nativeContentAd);

        ImageView ivAd = ButterKnife.findById(view, R.id.ad_image_view);
        TextView tvAdTitle = ButterKnife.findById(view, R.id.ad_title_text_view);
        TextView tvAdDescription = ButterKnife.findById(view, R.id.ad_description_text_view);

        // Only the first image is shown. It is guarded against a null list, an empty list and a
        // null first entry.
        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null) {
            ivAd.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
        }
        tvAdTitle.setText(nativeContentAd.getHeadline());
        tvAdDescription.setText(nativeContentAd.getBody());

        adView.setCallToActionView(adView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);

        // The cache-first mode and text autosizing are applied only on API 19 and above; older
        // devices get the normal layout algorithm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("BROWSER_URL", url);
                startActivity(intent);
                // Returning true stops the WebView from navigating itself after the link has been
                // handed off.
                return true;
            }
        });
    }

    /**
     * The dialog is cancelable, but cancelling it does not stop the request. On success the
     * fetched post replaces the cache and is rendered as a reload. On failure the activity
     * finishes and shows the server's message as a toast.
     */
    private void getSharedPostDetails() {
        progressDialog.setCancelable(true);
        progressDialog.show();

        app.getAPIHelper().getFoodData(slug, new APIHelper.OnRequestComplete<FoodDTO>() {
            @Override
            public void onSuccess(FoodDTO foodDTO) {
                app.getLogger().error(foodDTO.getID() + " / " + foodDTO.getTitle());
                DataCache.foodDTO = foodDTO;
                showDetails(true);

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

    /**
     * Reads only DataCache.foodDTO and expects it to be non-null. When isReload is true, the
     * content is being replaced in place, so the page scrolls back to the top and the app bar
     * expands with animation.
     */
    private void showDetails(Boolean isReload) {
        if (isReload) {
            nestedScrollView.fullScroll(NestedScrollView.FOCUS_UP);
            mAppBarLayout.setExpanded(true, true);
        }

        // Picasso shows the placeholder while loading and on error. A missing or empty image
        // source shows the placeholder directly.
        if (DataCache.foodDTO.getFeatured_image() != null && !TextUtils.isEmpty(DataCache.foodDTO.getFeatured_image().getSource())) {
            Picasso.with(activity).load(DataCache.foodDTO.getFeatured_image().getSource()).placeholder(R.mipmap.loading_placeholder).error(R.mipmap.loading_placeholder).into(ivPost);
        } else {
            ivPost.setImageResource(R.mipmap.loading_placeholder);
        }

        if (DataCache.foodDTO.getTitle() != null) {
            tvPostTitle.setText(Html.fromHtml(DataCache.foodDTO.getTitle()));
        }

        // The category line starts hidden and is shown only when the SHOW_CATEGORY extra allows it
        // (the default is true) and a diseases list exists. The names are joined with ", ", so A,
        // B, C gives "A, B, C". An empty list shows the line with empty text.
        tvPostCategory.setVisibility(View.GONE);
        if (getIntent().getBooleanExtra("SHOW_CATEGORY", true) && DataCache.foodDTO.getTerms() != null && DataCache.foodDTO.getTerms().getDiseases() != null) {
            StringBuilder sbTags = new StringBuilder();
            for (int i = 0; i < DataCache.foodDTO.getTerms().getDiseases().size(); i++) {
                sbTags.append(DataCache.foodDTO.getTerms().getDiseases().get(i).getName());
                if (i < DataCache.foodDTO.getTerms().getDiseases().size() - 1) {
                    sbTags.append(", ");
                }
            }
            tvPostCategory.setVisibility(View.VISIBLE);
            tvPostCategory.setText(sbTags.toString());
        }

        // The same HTML-decoded title feeds both the toolbar text view and the collapsing toolbar
        // title.
        if (DataCache.foodDTO.getTitle() != null) {
            tvToolbarTitle.setText(Html.fromHtml(DataCache.foodDTO.getTitle()));
            collapsingToolbar.setTitle(Html.fromHtml(DataCache.foodDTO.getTitle()));
        }

        // The body is wrapped with styling by getHtmlData and loaded with a null base URL.
        mWebView.loadDataWithBaseURL(null, getHtmlData(DataCache.foodDTO.getContent()), "text/html", "UTF-8", null);

        // Related foods are requested only when the post lists at least one.
        if (DataCache.foodDTO.getRelatedFoods() != null && DataCache.foodDTO.getRelatedFoods().size() > 0) {
            getRelatedFoodsFromServer(DataCache.foodDTO.getRelatedFoods());
        }
    }

    private void getRelatedFoodsFromServer(ArrayList<RelatedDTO> relatedFoods) {
        // The ids array always has length 4, even when fewer items exist. With two related items
        // it becomes [id0, id1, null, null], and the null slots are sent to getRelatedFoods as
        // they are.
        int count = 4;
        String[] ids = new String[count];
        if (relatedFoods.size() < 4) {
            count = relatedFoods.size();
        }
        for (int i = 0; i < count; i++) {
            ids[i] = String.valueOf(relatedFoods.get(i).getID());
        }

        app.getAPIHelper().getRelatedFoods(ids, new APIHelper.OnRequestComplete<ArrayList<FoodDTO>>() {
            @Override
            public void onSuccess(ArrayList<FoodDTO> result) {
                // An empty or null result leaves the label and list in their current visibility.
                // Only a failure hides them explicitly.
                if (result != null && result.size() > 0) {
                    tvRelatedPostsLabel.setVisibility(View.VISIBLE);
                    rvRelatedPost.setVisibility(View.VISIBLE);

                    rvRelatedPost.setHasFixedSize(true);
                    rvRelatedPost.setLayoutManager(new LinearLayoutManager(activity));
                    rvRelatedPost.setNestedScrollingEnabled(false);
                    rvRelatedPost.setAdapter(new RelatedFoodAdapter(activity, result, relatedFoodsListener));
                }

                System.gc();
            }

            @Override
            public void onFailure(String errorMessage) {
                tvRelatedPostsLabel.setVisibility(View.GONE);
                rvRelatedPost.setVisibility(View.GONE);

                System.gc();
            }
        });
    }

    /**
     * Wraps the post body in a page whose style scales images down to the screen width, colours
     * and bolds links, and justifies the text. A null body is concatenated as the text "null".
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><style>img{max-width: 100%; width:auto; height: auto;} a{color: #6A9A1F; font-weight: bold;}</style></head>";
        return "<html>" + head + "<body style=\"text-align:justify\">" + bodyHTML + "</body></html>";
    }

    /**
     * Fades the toolbar title in at a fraction of 0.75 or more and out below that. Because of the
     * flag, the many offset callbacks during one scroll start at most one animation per crossing.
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
     * Does the opposite of handleToolbarTitleVisibility for the large title block. At a fraction
     * of 0.8, this block fades out while the toolbar title fades in.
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
     * The visibility argument only chooses the fade direction; the view's visibility is never
     * changed here. setFillAfter keeps the final alpha, so a view faded to 0 stays transparent
     * while it remains laid out.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE) ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the up arrow and the system back key go through onBackClick. Search opens with no
        // transition animation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                return true;

            case R.id.menu_share:
                sharePost();
                return true;

            case R.id.menu_search:
                startActivity(new Intent(activity, SearchActivity.class));
                overridePendingTransition(0, 0);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Falls back to the store link when no post or post link exists, and to an empty title when
     * there is no post or title. The share string is then formatted with the title and the link.
     */
    private void sharePost() {
        String linkStr = AppConstants.APP_PLAY_STORE_LINK;

        if (DataCache.foodDTO != null && !TextUtils.isEmpty(DataCache.foodDTO.getLink())) {
            linkStr = DataCache.foodDTO.getLink();
        }
        // Without a loaded post or title the share text keeps the link alone.
        CharSequence title = DataCache.foodDTO != null && DataCache.foodDTO.getTitle() != null ? Html.fromHtml(DataCache.foodDTO.getTitle()) : "";
        String shareText = getString(R.string.share_text_article_health_booster, title, linkStr);

        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setTitle(getString(R.string.title_share_article));
        shareDialogFragment.setSubject(getString(R.string.subject_article_health_booster));
        shareDialogFragment.setShareText(shareText);
        if (DataCache.foodDTO != null && DataCache.foodDTO.getFeatured_image() != null) {
            shareDialogFragment.setShareImageUrl(DataCache.foodDTO.getFeatured_image().getSource());
        }
        shareDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onBackPressed() {
        onBackClick();
    }

    /**
     * Always reports RESULT_CANCELED to the caller before closing.
     */
    public void onBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Created with the activity and passed to each RelatedFoodAdapter. A food click overwrites the
     * cached post and re-renders in place, which also fetches that food's own related list again.
     */
    private RelatedFoodAdapter.Listener relatedFoodsListener = new RelatedFoodAdapter.Listener() {
        @Override
        public void onFoodClick(FoodDTO foodDTO) {
            DataCache.foodDTO = foodDTO;
            showDetails(true);
            System.gc();
        }

        @Override
        public void onShareClick(FoodDTO foodDTO) {
            if (foodDTO != null) {
                String shareText = getString(R.string.share_text_health_booster, foodDTO.getLink());

                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                shareDialogFragment.setTitle(getString(R.string.title_share_article));
                shareDialogFragment.setSubject(getString(R.string.subject_article_health_booster));
                shareDialogFragment.setShareText(shareText);
                if (foodDTO.getFeatured_image() != null && !TextUtils.isEmpty(foodDTO.getFeatured_image().getSource())) {
                    shareDialogFragment.setShareImageUrl(foodDTO.getFeatured_image().getSource());
                }
                shareDialogFragment.show(getSupportFragmentManager(), null);
            }
        }
    };
}
