/*
 * Robolectric tests of the app's start, with native graphics so that drawing gives real pixels.
 * Before and after each test, the server's minimum app version is reset to 10 with false, so a
 * raised version does not leak into other tests. The first test runs the launcher path from
 * SplashActivity into the common feed, checks the first post, the stored ads and the refreshed
 * login, and writes target/start.png. The other two open UpdateActivity, forced and optional.
 * nextStarted, listOf and layout are shared helpers; SearchTest also uses layout.
 */
package com.pelnovik.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.activities.SplashActivity;
import com.pelnovik.app.activities.UpdateActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.fragments.CommonFeedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as a phone runs it: the launcher activity, the activities it starts, and the
 * main screen's first list. Also the README's start command, which writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void startServer() {
        Site.server().setMinAppVersion(10, false);
    }

    @After
    public void resetVersion() {
        Site.server().setMinAppVersion(10, false);
    }

    @Test
    public void splashOpensTheCommonFeedWithTheNewestPosts() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // A login made through the API gives a nonce, stored as the current user. The splash must
        // replace it, which the test waits for later.
        String stored = Site.<LoginDTO>call(r -> app.getAPIHelper().loginGoogle("returning-user", r)).value.getNonce();
        app.getPreferences().setLoginUser(stored);
        // The force-update flag is set ahead of time. With the server's minimum at 10 and false,
        // the splash must clear it, which is awaited below.
        app.getPreferences().setForceUpdate(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.pelnovik.app");
        Intent main = nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        assertEquals(PostsActivity.class.getName(), main.getComponent().getClassName());
        Site.waitFor(() -> !app.getPreferences().isForceUpdate());

        final PostsActivity posts = Robolectric.buildActivity(PostsActivity.class, main).setup().get();
        final RecyclerView list = listOf(posts, CommonFeedFragment.class);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The decor view is measured and laid out so that the list has child views before
        // getChildAt(0) is read.
        layout(posts);
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.post_title_text_view);
        assertEquals("Health benefits of Apples", title.getText().toString());
        assertNotNull(app.getPreferences().getAdsDetails());
        Site.waitFor(() -> !app.getPreferences().getLoginUser().equals(stored));
        assertFalse(app.getPreferences().getLoginUser().isEmpty());

        // 480 by 800 matches the size that layout() measures to, so the whole screen fits in the
        // image.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        posts.getWindow().getDecorView().draw(new Canvas(screen));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newerServerBuildOpensTheForcedUpdateWithoutSkip() {
        // Raising the minimum to 11 with true makes the splash lead to the forced update screen.
        Site.server().setMinAppVersion(11, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent update = null;
        long end = System.currentTimeMillis() + 10000;
        // The splash can start other activities before UpdateActivity, so each pass runs the
        // looper and takes the newest start until it is the update screen, for up to ten seconds.
        while (update == null || !update.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
            assertTrue("no update screen", System.currentTimeMillis() < end);
            Site.waitFor(() -> true);
            update = shadowOf(splash).getNextStartedActivity();
        }
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.skip_textview).getVisibility());
        assertEquals(screen.getString(R.string.update_required),
                ((TextView) screen.findViewById(R.id.update_title_textview)).getText().toString());
    }

    @Test
    public void optionalUpdateSkipsToTheMainScreenOrOpensTheStore() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("APP_FORCE_UPDATRE", false);
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.toolbar);
        int names = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Counts the toolbar's text views that show the app name; exactly one must be found.
            names += child instanceof TextView && screen.getString(R.string.app_name).contentEquals(((TextView) child).getText()) ? 1 : 0;
        }
        assertEquals(1, names);
        App app = (App) screen.getApplication();
        app.getPreferences().setForceUpdate(true);
        // The update button opens the store page and clears the stored force-update flag.
        screen.findViewById(R.id.update_view).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=com.pelnovik.app", store.getDataString());
        assertTrue(!app.getPreferences().isForceUpdate());

        Site.waitFor(() -> true);
        screen.findViewById(R.id.skip_textview).performClick();
        assertEquals(PostsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /**
     * Waits, up to Site.waitFor's thirty seconds, for the activity to start something. The started
     * intent is consumed and returned.
     */
    static Intent nextStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        Site.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Returns the list of the first attached fragment of the given type. That fragment must
     * already have a view.
     */
    static RecyclerView listOf(AppCompatActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.posts_recycler_view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Measures the window exactly to 480 by 800 and lays it out at that size, giving RecyclerViews
     * a size so they bind and attach their rows.
     */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
