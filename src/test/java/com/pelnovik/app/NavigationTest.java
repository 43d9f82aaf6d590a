/*
 * Robolectric tests of deep links and of the app's online flag. follow opens DeepLinkingActivity
 * on a view intent, requires it to finish at once and returns the two activities it started.
 * openedTitle then runs PostDetailsActivity from the second one and reads the loaded post's title.
 * The connectivity test removes the active network and broadcasts the change, then checks
 * App.isInternetAvailable and the login screen's offline toast. It then restores the network and
 * broadcasts again.
 */
package com.pelnovik.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.pelnovik.app.activities.DeepLinkingActivity;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep links into the app, and the app's online flag following the network.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private App app;

    @Before
    public void setUp() {
        app = Site.appWithAdSettings();
    }

    private Intent[] follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkingActivity activity = Robolectric.buildActivity(DeepLinkingActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity yields the newest start first, so the details intent comes out
        // before the main-screen one. The array puts them back in start order: main screen first,
        // details second.
        Intent details = shadowOf(activity).getNextStartedActivity();
        return new Intent[]{shadowOf(activity).getNextStartedActivity(), details};
    }

    private String openedTitle(Intent details) {
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, details).setup().get();
        // DataCache.post being set shows the details screen has loaded its post, so the title view
        // is filled.
        Site.waitFor(() -> DataCache.post != null);
        return ((TextView) activity.findViewById(R.id.post_title_text_view)).getText().toString();
    }

    @Test
    public void aSiteLinkOpensItsPostOverTheMainScreen() {
        // A path-style post link opens the main screen with the post's details over it.
        Intent[] started = follow("https://www.healthsite.example/health-benefits-of-ginger/");
        assertEquals(PostsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Health benefits of Ginger", openedTitle(started[1]));
    }

    @Test
    public void aQuickTipLinkOpensTheTip() {
        // A link that names the tip in the health_tips query parameter takes the same route, main
        // screen then details.
        Intent[] started = follow("https://www.healthsite.example/?health_tips=sleep-early");
        assertEquals(PostsActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("Sleep early", openedTitle(started[1]));
    }

    @Test
    public void aConnectivityChangeFlipsTheOnlineFlagAndTheOfflinePathsSaySo() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be put back at the end of the test.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running the looper lets the app's connectivity receiver handle the broadcast before the
        // flag is read.
        Site.waitFor(() -> true);
        assertFalse(app.isInternetAvailable());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.google_sign_in_button).performClick();
        // While offline, the sign-in button shows this toast and does not start sign-in.
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Site.waitFor(() -> true);
        assertTrue(app.isInternetAvailable());
    }
}
