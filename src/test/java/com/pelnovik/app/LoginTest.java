/*
 * Robolectric tests of the favourite button on a category list while no user is signed in. Setup
 * opens CategoryPostsActivity for the "Fruits" category against the site server that Site starts,
 * then waits until rows are bound. tapFavourite clicks a row's heart and checks that LoginActivity
 * was started for a result. Each test builds LoginActivity from that same intent, ends it by
 * signing in or by pressing back, and hands its result to the list through receiveResult. The
 * checks then cover what the list does with that result: the favourite list, the stored login and
 * the row's icon.
 */
package com.pelnovik.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelnovik.app.activities.CategoryPostsActivity;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A logged-out favourite goes through LoginActivity and is replayed by the list that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so the tests can read the stored login from the app's preferences after the login
     * screen finishes.
     */
    private App app;
    private CategoryPostsActivity list;
    private RecyclerView rows;

    @Before
    public void openACategoryLoggedOut() {
        app = Site.appWithAdSettings();
        Intent intent = new Intent(app, CategoryPostsActivity.class).putExtra("CATEGORY_NAME", "Fruits");
        list = Robolectric.buildActivity(CategoryPostsActivity.class, intent).setup().get();
        rows = (RecyclerView) list.findViewById(R.id.posts_recycler_view);
        // More than one child is needed because the tests tap rows 0 and 1; with only one bound
        // row, getChildAt(1) would be null.
        Site.waitFor(() -> rows.getChildCount() > 1);
    }

    /**
     * The position is an index among the RecyclerView's current child views. Reading the started
     * intent consumes it, so each call must follow its own click.
     */
    private Intent tapFavourite(int position) {
        rows.getChildAt(position).findViewById(R.id.fav_image_view).performClick();
        // This intent is kept and later passed back to receiveResult, so the result is matched to
        // the list's own request.
        Intent login = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    @Test
    public void signingInReturnsTheRowAndTheFavouriteIsReplayed() {
        Intent login = tapFavourite(1);
        // The post is read before signing in so its ID can be compared with the stored favourite
        // afterwards.
        Post post = (Post) login.getSerializableExtra("POST");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.google_sign_in_button).performClick();
        // Sign-in completes through callbacks on the main looper, so the test idles the looper
        // until the screen finishes rather than checking at once.
        Site.waitFor(screen::isFinishing);

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("LOGIN", false));
        // The result echoes the tapped row, 1 here, which tells the list which favourite to
        // replay.
        assertEquals(1, shadow.getResultIntent().getIntExtra("POSITION", -1));
        assertFalse(app.getPreferences().getLoginUser().isEmpty());

        shadowOf(list).receiveResult(login, shadow.getResultCode(), shadow.getResultIntent());
        // The favourite list growing to exactly one entry shows that the replayed favourite was
        // saved.
        Site.waitFor(() -> DataCache.getFavList().size() == 1);
        assertEquals(post.getID(), DataCache.getFavList().get(0).getPostId());
        Site.waitFor(() -> R.mipmap.ic_fav_green_filled == shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.fav_image_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aCancelledLoginReturnsItsDataAndChangesNothing() {
        Intent login = tapFavourite(0);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Back still returns a result intent: it is RESULT_CANCELED but still carries the POSITION
        // of the tapped row, 0.
        screen.onBackPressed();
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("POSITION", -1));

        shadowOf(list).receiveResult(login, shadow.getResultCode(), shadow.getResultIntent());
        // The row keeps the outline icon, ic_fav_green, and not the filled one.
        Site.waitFor(() -> R.mipmap.ic_fav_green == shadowOf(((ImageView) rows.getChildAt(0).findViewById(R.id.fav_image_view)).getDrawable()).getCreatedFromResId());
        assertTrue(app.getPreferences().getLoginUser().isEmpty());
        assertTrue(DataCache.getFavList().isEmpty());
    }
}
