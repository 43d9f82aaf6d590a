/*
 * Static helpers that the screens call directly. The class keeps no state of its own: the App
 * passed in holds, in its preferences, the stored ad settings and the running count of screen
 * openings, which showInterstitialAd reads and advances.
 */
package com.pelnovik.app.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.Ads;
import com.pelnovik.app.dtos.AdsMain;

/**
 * Helpers shared by the screens: progress dialogs, analytics hits, the interstitial ad, the soft
 * keyboard and the Play services check.
 */
public class Common {

    public static ProgressDialog getProgressDialog(Activity activity, String message) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    public static ProgressDialog getProgressDialog(Activity activity, int messageResId) {
        return getProgressDialog(activity, activity.getString(messageResId));
    }

    /**
     * The screen name is set on the tracker before the hit is built, so this view and later hits
     * from the same tracker carry it.
     */
    public static void setScreenViewBuilder(String screenName, App app) {
        app.getDefaultTracker().setScreenName(screenName);
        app.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Events go to the separate action tracker, not to the default tracker used for screen views.
     */
    public static void setActionEventViewBuilder(App app, String category, String action) {
        app.getActionTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    /**
     * Counts this screen opening and, when the stored ad settings enable the interstitial, shows
     * one every screen_changes openings. SplashActivity resets the count at each start.
     */
    public static void showInterstitialAd(Activity activity, App app) {
        AdsMain adsMain = app.getPreferences().getAdsDetails();
        // Without stored settings or an interstitial entry, the opening is not counted at all.
        if (adsMain == null || adsMain.getInterstitial() == null) {
            return;
        }
        Ads interstitial = adsMain.getInterstitial();
        int occurrence = app.getPreferences().getInterstitialAdsOccurrence() + 1;
        // The count is saved before the enabled check, so openings keep being counted while the ad
        // is disabled.
        app.getPreferences().setInterstitialAdsOccurrence(occurrence);
        if (!interstitial.isEnabled() || TextUtils.isEmpty(interstitial.getAdUnitId())) {
            return;
        }
        int screenChanges = AppConstants.INTERSTITIAL_ADS_OCCURRENCE_DEFAULT_VALUE;
        try {
            // A null value also throws here and is caught, so null, blank or non-numeric text
            // falls back to the default and is logged.
            screenChanges = Integer.parseInt(interstitial.getScreenChanges().trim());
        } catch (Exception e) {
            app.getLogger().error("Interstitial screen_changes: " + interstitial.getScreenChanges());
        }
        // Zero would make the modulo below throw, so zero and negative values both take the
        // default. Example: with screen_changes "3", ads are shown at openings 3, 6 and 9.
        if (screenChanges <= 0) {
            screenChanges = AppConstants.INTERSTITIAL_ADS_OCCURRENCE_DEFAULT_VALUE;
        }
        if (occurrence % screenChanges == 0) {
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(interstitial.getAdUnitId());
            // The ad is shown only once it has loaded; if loading fails, nothing appears and the
            // count still moves on.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        // showSoftInput acts on the focused view, so the view takes focus first.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * True when Google Play services are available; a user-resolvable error shows Google's dialog.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                // The request code comes back to the activity's onActivityResult when the user
                // leaves Google's dialog.
                availability.getErrorDialog(activity, resultCode, AppConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            // False is returned even when the dialog was shown, so a caller cannot assume the
            // problem has been resolved.
            return false;
        }
        return true;
    }
}
