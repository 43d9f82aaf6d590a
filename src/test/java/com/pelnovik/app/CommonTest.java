/*
 * Builds single activities under Robolectric with the replacement server running, and checks what
 * they show or start. The checks cover the web view's loaded URL, a food's title and diseases, the
 * share intent (including for a food that failed to load), and the pattern of interstitial
 * requests. The helpers at the end search nested fragment managers for the share dialog and count
 * ad loads from the captured log.
 */
package com.pelnovik.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelnovik.app.activities.FoodDetailsActivity;
import com.pelnovik.app.activities.HealthBoostersActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web view, food details, sharing and the interstitial count.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    private App app;

    @Before
    public void setUp() {
        Site.server();
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void webViewOpensTheGivenUrl() {
        // The page address travels in the BROWSER_URL extra, and the web view loads it unchanged.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("BROWSER_URL", "https://news.other.example/fibre");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("https://news.other.example/fibre", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void foodDetailsShowTheFoodAndItsDiseasesWithRelatedFoods() {
        Site.appWithAdSettings();
        // The food is fetched first and placed in DataCache.foodDTO, because the details screen is
        // built with no extras and takes its food from there.
        DataCache.foodDTO = Site.<FoodDTO>call(r -> app.getAPIHelper().getFoodData("spinach", r)).value;
        FoodDetailsActivity activity = Robolectric.buildActivity(FoodDetailsActivity.class).setup().get();
        assertEquals("Spinach", ((TextView) activity.findViewById(R.id.post_title_text_view)).getText().toString());
        // The category line joins the food's disease names with a comma and a space.
        assertEquals("Hypertension, Obesity", ((TextView) activity.findViewById(R.id.post_category_text_view)).getText().toString());
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.related_posts_recycler_view);
        Site.waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void aFoodThatCouldNotLoadSharesTheStoreLink() {
        Site.appWithAdSettings();
        // With IS_SHARED_POST and POST_SLUG set, the screen loads the food itself; the server is
        // set down so that this load fails.
        Intent intent = new Intent(app, FoodDetailsActivity.class).putExtra("IS_SHARED_POST", true).putExtra("POST_SLUG", "spinach");
        Site.server().setDown(true);
        try {
            FoodDetailsActivity activity = Robolectric.buildActivity(FoodDetailsActivity.class, intent).setup().get();
            // The failed load finishes the activity, yet its share menu still works and falls back
            // to the app's store link.
            Site.waitFor(activity::isFinishing);
            shadowOf(activity).clickMenuItem(R.id.menu_share);
            Intent send = confirmShare(activity).getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pelnovik.app"));
        } finally {
            // The server is brought back up in finally, so a failed assertion does not leave it
            // down for later tests.
            Site.server().setDown(false);
        }
    }

    @Test
    public void shareSendsTheSubjectAndTextThroughTheShareSheet() {
        HealthBoostersActivity activity = Robolectric.buildActivity(HealthBoostersActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Site.waitFor(() -> true);
        // The share menu item opens the dialog, and pressing Share yields a chooser that wraps the
        // ACTION_SEND intent.
        Intent chooser = confirmShare(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.subject_share_app), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pelnovik.app"));
    }

    @Test
    public void interstitialIsRequestedEveryScreenChangesOpeningsAndNotWhenDisabled() {
        AdsMain ads = Site.<AdsMain>call(r -> app.getAPIHelper().getAdsDetail(r)).value;
        app.getPreferences().setAdsDetails(ads);
        // The opening count is reset and the log cleared, so only this test's ad requests are
        // counted.
        app.getPreferences().setInterstitialAdsOccurrence(0);
        ShadowLog.clear();
        ArrayList<Integer> requested = new ArrayList<>();
        for (int opening = 1; opening <= 6; opening++) {
            int before = adRequests();
            Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("BROWSER_URL", "https://a.example/")).setup();
            if (adRequests() > before) requested.add(opening);
        }
        // Requests come at openings 3 and 6 only: with the counter starting at 0, that is every
        // third opening.
        assertEquals("[3, 6]", requested.toString());

        // With the interstitial disabled, three more openings must start no request, even though
        // each opening still advances the count.
        ads.getInterstitial().setEnabled(false);
        app.getPreferences().setAdsDetails(ads);
        int before = adRequests();
        for (int opening = 1; opening <= 3; opening++) {
            Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("BROWSER_URL", "https://a.example/")).setup();
        }
        assertEquals(before, adRequests());
    }

    /** Presses Share in the open ShareDialogFragment and returns the share sheet it starts. */
    static Intent confirmShare(AppCompatActivity activity) {
        Site.waitFor(() -> true);
        pressShare(activity.getSupportFragmentManager().getFragments());
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda keep the intent it finds, and the wait repeats until
        // the chooser has been started.
        Site.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void pressShare(java.util.List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof ShareDialogFragment) {
                ((AlertDialog) ((DialogFragment) fragment).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                // Fragments that are not the dialog are searched through their child fragment
                // managers, so a dialog shown from a nested fragment is found too.
                pressShare(fragment.getChildFragmentManager().getFragments());
            }
        }
    }

    private static int adRequests() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Ad requests are counted from log output, so the count covers only requests made
            // since ShadowLog was last cleared.
            if (item.msg != null && item.msg.contains("Starting ad request")) count++;
        }
        return count;
    }
}
