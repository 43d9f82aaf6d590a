/*
 * Shows the page whose address arrives in the launching intent's BROWSER_URL extra inside a
 * WebView, with an optional native ad slot above and below the page. onCreate binds the views and,
 * only when the App reports internet access, sets up the WebView, reads which slots are enabled
 * and their ad unit ids from stored ad details, and asks Common for an interstitial; offline it
 * just shows a toast. Each time a page finishes loading, the WebViewClient hides the spinner, puts
 * the page title in the toolbar and, per slot, either starts a native ad load or hides that
 * container. Back steps through page history before closing the screen.
 */
package com.pelnovik.app.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.utils.Common;

public class WebViewActivity extends AppCompatActivity
{
    /**
     * Holds this activity and is set in onCreate; it is the Context passed to both AdLoader
     * builders and to the interstitial call.
     */
    private Activity activity;

    /**
     * These fields are filled by ButterKnife.bind in onCreate. The views ending in 1 are filled by
     * showTopAd, and those ending in 2 by showBottomAd.
     */
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.native_ad_container1)
    NativeContentAdView nativeAdContainer1;
    @Bind(R.id.ad_image_view1)
    ImageView ivAdImage1;
    @Bind(R.id.ad_title_text_view1)
    TextView tvAdTitle1;
    @Bind(R.id.ad_subtitle_text_view1)
    TextView tvAdSubtitle1;
    @Bind(R.id.progress_bar)
    ProgressBar mProgressBar;
    @Bind(R.id.web_view)
    WebView mWebView;
    @Bind(R.id.native_ad_container2)
    NativeContentAdView nativeAdContainer2;
    @Bind(R.id.ad_image_view2)
    ImageView ivAdImage2;
    @Bind(R.id.ad_title_text_view2)
    TextView tvAdTitle2;
    @Bind(R.id.ad_subtitle_text_view2)
    TextView tvAdSubtitle2;

    /**
     * Each id stays null unless the stored details give a non-empty string. A null or empty id
     * keeps that slot hidden in onPageFinished.
     */
    private String topAdsId;
    private String bottomAdsId;
    /**
     * Both flags default to false, so with no usable stored ad details neither slot ever loads.
     */
    private boolean showTopAd = false;
    private boolean showBottomAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView, since the views exist only once the layout is
        // inflated, and it must precede every field use below.
        ButterKnife.bind(this);
        activity = this;

        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        App app = (App) getApplication();
        // When offline, nothing else is set up: the WebView loads no URL and the ad containers
        // keep the visibility given by the layout.
        if (app.isInternetAvailable())
        {
            initWebView();
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.theme_primary), PorterDuff.Mode.SRC_IN);
            // Both containers start hidden; only a successful ad load in showTopAd or showBottomAd
            // makes one visible.
            nativeAdContainer1.setVisibility(View.GONE);
            nativeAdContainer2.setVisibility(View.GONE);
            AdsMain adsMain = app.getPreferences().getAdsDetails();
            // Every level is null-checked before use, so a missing enabled block or id block
            // leaves both flags false and both ids null. For example, enabled top=true and
            // bottom=false with a non-empty top id means only the top ad is requested after each
            // page load.
            if (adsMain != null && adsMain.getAdsWebview() != null && adsMain.getAdsWebview().getEnabled() != null && adsMain.getAdsWebview().getAdsUnitId() != null)
            {
                showTopAd = adsMain.getAdsWebview().getEnabled().isTop();
                showBottomAd = adsMain.getAdsWebview().getEnabled().isBottom();

                // TextUtils.isEmpty treats an empty id like a missing one, so the field stays
                // null.
                if (!TextUtils.isEmpty(adsMain.getAdsWebview().getAdsUnitId().getTop()))
                {
                    topAdsId = adsMain.getAdsWebview().getAdsUnitId().getTop();
                }
                if (!TextUtils.isEmpty(adsMain.getAdsWebview().getAdsUnitId().getBottom()))
                {
                    bottomAdsId = adsMain.getAdsWebview().getAdsUnitId().getBottom();
                }
            }
            // The interstitial is requested whatever the native slot settings are.
            Common.showInterstitialAd(activity, app);
        }
        else
        {
            app.showToast("No internet connection.");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView()
    {
        // All settings are applied before the client is set and loadUrl runs, so the first page
        // already uses them.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // On KitKat (API 19) and later, a cached copy is used when one exists, otherwise the
        // network, and text autosizing applies. Older versions get the NORMAL layout and keep the
        // default cache mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        else
        {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        mWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning false lets the WebView load each followed link itself, so navigation
                // stays in this screen and builds the history that onKeyDown walks back through.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
                mToolbar.setTitle(view.getTitle());
                // A slot loads only when its flag is true and its id is non-empty; otherwise its
                // container is hidden.
                if (showTopAd && !TextUtils.isEmpty(topAdsId))
                {
                    showTopAd();
                }
                else
                {
                    nativeAdContainer1.setVisibility(View.GONE);
                }
                if (showBottomAd && !TextUtils.isEmpty(bottomAdsId))
                {
                    showBottomAd();
                }
                else
                {
                    nativeAdContainer2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // The URL comes from the BROWSER_URL extra of the intent that started this activity.
        mWebView.loadUrl(getIntent().getStringExtra("BROWSER_URL"));
    }

    /**
     * Builds a loader for the top ad unit that accepts either an app install ad or a content ad.
     * Whichever arrives shows container 1, registers the ad with it through setNativeAd, and fills
     * its title, body and image views.
     */
    private void showTopAd()
    {
        AdLoader adLoaderTop = new AdLoader.Builder(activity, topAdsId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd)
                    {
                        nativeAdContainer1.setVisibility(View.VISIBLE);
                        nativeAdContainer1.setNativeAd(nativeAppInstallAd);
                        // The icon may be null, in which case the image view keeps whatever
                        // drawable it already had.
                        if (nativeAppInstallAd.getIcon() != null)
                        {
                            ivAdImage1.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                        }
                        tvAdTitle1.setText(nativeAppInstallAd.getHeadline());
                        tvAdSubtitle1.setText(nativeAppInstallAd.getBody());
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd)
                    {
                        nativeAdContainer1.setVisibility(View.VISIBLE);
                        nativeAdContainer1.setNativeAd(nativeContentAd);
                        tvAdTitle1.setText(nativeContentAd.getHeadline());
                        // The first image is used only when the list is non-null, non-empty and
                        // its first entry is non-null.
                        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null)
                        {
                            ivAdImage1.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                        }
                        tvAdSubtitle1.setText(nativeContentAd.getBody());
                    }
                })
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // A network error hides the container. Any other error code leaves its
                        // visibility as it was.
                        if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode)
                        {
                            nativeAdContainer1.setVisibility(View.GONE);
                        }
                    }
                })
                .build();

        adLoaderTop.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Mirrors showTopAd for the bottom ad unit and the views ending in 2. The one difference is in
     * the content-ad branch, which also sets a call-to-action view.
     */
    private void showBottomAd()
    {
        AdLoader adLoaderBottom = new AdLoader.Builder(activity, bottomAdsId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener()
                {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd)
                    {
                        nativeAdContainer2.setVisibility(View.VISIBLE);
                        nativeAdContainer2.setNativeAd(nativeAppInstallAd);
                        if (nativeAppInstallAd.getIcon() != null)
                        {
                            ivAdImage2.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
                        }
                        tvAdTitle2.setText(nativeAppInstallAd.getHeadline());
                        tvAdSubtitle2.setText(nativeAppInstallAd.getBody());
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener()
                {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd)
                    {
                        nativeAdContainer2.setVisibility(View.VISIBLE);
                        nativeAdContainer2.setNativeAd(nativeContentAd);
                        tvAdTitle2.setText(nativeContentAd.getHeadline());
                        if (nativeContentAd.getImages() != null && nativeContentAd.getImages().size() > 0 && nativeContentAd.getImages().get(0) != null)
                        {
                            ivAdImage2.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                        }
                        tvAdSubtitle2.setText(nativeContentAd.getBody());
                        // Registers the whole container as the call-to-action view, so the entire
                        // bottom content ad is the tap target.
                        nativeAdContainer2.setCallToActionView(nativeAdContainer2);
                    }
                })
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode)
                        {
                            nativeAdContainer2.setVisibility(View.GONE);
                        }
                    }
                })
                .build();

        adLoaderBottom.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // On a key-down back press, this goes back one page while the WebView has history and
        // finishes only at the first page. Returning true keeps the default back handling from
        // also closing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack())
                    {
                        mWebView.goBack();
                    }
                    else
                    {
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean flag;
        switch (item.getItemId())
        {
            // The toolbar Up arrow, enabled in onCreate, closes the activity directly instead of
            // stepping back through page history.
            case android.R.id.home:
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }
}
