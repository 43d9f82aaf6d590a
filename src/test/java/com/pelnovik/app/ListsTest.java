/*
 * Drives the lists in PostsActivity and CategoryPostsActivity under Robolectric against the test
 * server, plus the adapters' ad-row counts. It checks that the newest posts come first, that
 * scrolling loads more without repeats, that clicks open the details, web view or category
 * screens, and that a page which failed on a server or network error is asked for again. Helpers
 * open a screen for a drawer tag and lay it out, find the list of the active fragment of a given
 * class, find rows by title, scroll to the end, and poll for the next started activity. More pages
 * load by scrolling to the last row and laying out so the adapter binds it, then waiting for the
 * item count to grow.
 */
package com.pelnovik.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnovik.app.activities.CategoryPostsActivity;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.adapters.GeneralSearchAdapter;
import com.pelnovik.app.adapters.HealthTipsAdapter;
import com.pelnovik.app.adapters.NutritionNewsAdapter;
import com.pelnovik.app.adapters.PostsAdapter;
import com.pelnovik.app.adapters.ReadListAdapter;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.PostsEvent;
import com.pelnovik.app.fragments.CommonFeedFragment;
import com.pelnovik.app.fragments.HealthTipsFragment;
import com.pelnovik.app.fragments.NutritionNewsFragment;
import com.pelnovik.app.fragments.PostsFragment;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.models.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's five lists and the category list.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * A day-month-year time later than any post, passed as the "before" bound so the common feed
     * fetch starts from the newest post.
     */
    private static final String LATER = "01-01-2030 00:00:00";

    private App app;

    @Before
    public void setUp() {
        app = Site.appWithAdSettings();
    }

    private PostsActivity open(DrawerMenu.Tag tag) {
        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", tag);
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        // The layout pass creates the RecyclerView children that getChildAt and row read.
        StartTest.layout(activity);
        return activity;
    }

    private static RecyclerView activeList(PostsActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Fragments other than PostsFragment always count as active; PostsFragments count only
            // when isActive is set, because the Health Benefits and Home Remedies lists are both
            // PostsFragments held side by side.
            boolean active = !(fragment instanceof PostsFragment) || ((PostsFragment) fragment).isActive;
            if (type.isInstance(fragment) && active) {
                return (RecyclerView) fragment.getView().findViewById(R.id.posts_recycler_view);
            }
        }
        // Failing with the class name makes a missing list plain in the test output instead of a
        // null failing later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String title(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Shared with DetailsTest; it searches only the children that are laid out, so the row must be
     * on screen, and rows without that title view are skipped.
     */
    static View row(RecyclerView list, int titleId, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(titleId);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void scrollToEnd(PostsActivity activity, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StartTest.layout(activity);
    }

    private static String nextStarted(android.app.Activity activity) {
        Intent[] started = new Intent[1];
        // The array carries the started intent out of the lambda; polling covers a start that
        // happens only after asynchronous work.
        Site.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void commonFeedShowsANewPostsBannerAndLoadsOlderPagesOnScroll() {
        ArrayList<PostDTO> page = Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getCommonPostsBefore(LATER, r)).value;
        // Every post except the newest is cached, so the server holds a newer post than the cache
        // and the screen raises its new posts banner.
        for (PostDTO post : page.subList(1, page.size())) {
            app.getDbHelper().insertCommonPostData(post);
        }
        PostsActivity activity = open(DrawerMenu.Tag.COMMON_FEEDS);
        View banner = activity.findViewById(R.id.new_posts_text_view);
        Site.waitFor(() -> {
            // The main looper is moved on 100 ms at a time, so delayed main-thread work that shows
            // the banner can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return banner.getVisibility() == View.VISIBLE;
        });
        // The banner click loads the top of the feed, so the first row becomes the newest post.
        banner.performClick();
        RecyclerView list = activeList(activity, CommonFeedFragment.class);
        Site.waitFor(() -> list.getAdapter().getItemCount() >= 10);
        StartTest.layout(activity);
        assertEquals("Health benefits of Apples", title(list, 0, R.id.post_title_text_view));

        // The count before scrolling is the baseline; growth past it proves an older page was
        // appended.
        int firstPage = list.getAdapter().getItemCount();
        scrollToEnd(activity, list);
        Site.waitFor(() -> list.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void aSiteNewsPostInTheCommonFeedOpensInTheApp() {
        PostsActivity activity = open(DrawerMenu.Tag.COMMON_FEEDS);
        RecyclerView list = activeList(activity, CommonFeedFragment.class);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        StartTest.layout(activity);
        row(list, R.id.nn_title_text_view, "Fibre study").findViewById(R.id.nutrition_news_container).performClick();
        assertEquals(PostDetailsActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void healthBenefitsShowTheNewestCachedPostAndACategoryOpensItsPosts() {
        Site.storeFirstPage(app, "health-benefits");
        PostsActivity activity = open(DrawerMenu.Tag.HEALTH_BENEFITS);
        RecyclerView list = activeList(activity, PostsFragment.class);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        StartTest.layout(activity);
        assertEquals("Health benefits of Apples", title(list, 0, R.id.post_title_text_view));

        list.getChildAt(0).findViewById(R.id.category_text_view).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryPostsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Fruits", category.getStringExtra("CATEGORY_NAME"));
    }

    @Test
    public void aListTakesOnlyItsOwnPagesThoughItsNeighbourLoadsBesideIt() {
        PostsActivity activity = open(DrawerMenu.Tag.HEALTH_BENEFITS);
        RecyclerView healthBenefits = activeList(activity, PostsFragment.class);
        // The inactive PostsFragment next to it is also waited on until its adapter exists, so
        // both lists load during the scroll.
        Fragment homeRemedies = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PostsFragment && !((PostsFragment) f).isActive).findFirst().get();
        Site.waitFor(() -> healthBenefits.getAdapter() != null && homeRemedies.getView() != null
                && ((RecyclerView) homeRemedies.getView().findViewById(R.id.posts_recycler_view)).getAdapter() != null);
        ArrayList<Post> rows = ((PostsAdapter) healthBenefits.getAdapter()).getPosts();
        StartTest.layout(activity);
        scrollToEnd(activity, healthBenefits);
        // Only non-ad rows are counted; 12 rows with 12 distinct ids show that the second page
        // added only this list's own posts and repeated none.
        Site.waitFor(() -> rows.stream().filter(post -> !post.isAdvertise()).count() >= 12);
        List<Long> ids = rows.stream().filter(post -> !post.isAdvertise()).map(Post::getID).collect(Collectors.toList());
        assertEquals(12, ids.size());
        assertEquals(12, new HashSet<>(ids).size());
    }

    @Test
    public void aPhoneWestOfUtcGetsTheNewestPostsAndPagesWithoutRepeats() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is moved west of UTC and restored in finally, so later tests keep the
        // original zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            PostsActivity activity = open(DrawerMenu.Tag.HEALTH_BENEFITS);
            RecyclerView list = activeList(activity, PostsFragment.class);
            Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            ArrayList<Post> rows = ((PostsAdapter) list.getAdapter()).getPosts();
            StartTest.layout(activity);
            assertEquals("Health benefits of Apples", title(list, 0, R.id.post_title_text_view));
            scrollToEnd(activity, list);
            Site.waitFor(() -> rows.stream().filter(post -> !post.isAdvertise()).count() >= 12);
            assertEquals(12, rows.stream().filter(post -> !post.isAdvertise()).map(Post::getID).distinct().count());

            ArrayList<PostDTO> page = Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPosts("Health Benefits", 1, r)).value;
            PostsEvent event = new PostsEvent();
            event.setPosts(page);
            // PostsEvent.setPosts must give the first post the same timestamp as building the Post
            // directly, so both paths read the date alike in this zone.
            assertEquals(new Post(page.get(0), null).getTimestamp(), event.getPosts().get(0).getTimestamp());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void nutritionNewsOpensSitePostsInDetailsAndOtherSourcesInTheWebView() {
        PostsActivity activity = open(DrawerMenu.Tag.NUTRITION_NEWS);
        RecyclerView list = activeList(activity, NutritionNewsFragment.class);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        StartTest.layout(activity);
        assertEquals("Fibre study", title(list, 0, R.id.title_text_view));
        list.getChildAt(0).findViewById(R.id.post_container).performClick();
        assertEquals(PostDetailsActivity.class.getName(), nextStarted(activity));
        list.getChildAt(1).findViewById(R.id.post_container).performClick();
        // The always-true wait lets the first start settle before the second click.
        Site.waitFor(() -> true);
        assertEquals(WebViewActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void quickTipsArePagedAndShared() {
        PostsActivity activity = open(DrawerMenu.Tag.HEALTH_TIPS);
        RecyclerView list = activeList(activity, HealthTipsFragment.class);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        StartTest.layout(activity);
        scrollToEnd(activity, list);
        Site.waitFor(() -> list.getAdapter().getItemCount() > 12);

        list.scrollToPosition(0);
        StartTest.layout(activity);
        list.getChildAt(0).findViewById(R.id.share_image_view).performClick();
        // CommonTest.confirmShare gives back the chooser intent, whose EXTRA_INTENT is the send
        // intent checked below.
        Intent share = CommonTest.confirmShare(activity);
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text begins with the tip's text, and the send carries an image stream.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Drink water"));
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void categoryPostsArriveWhileStoppedAndAFailedPageIsAskedAgain() {
        Intent intent = new Intent(app, CategoryPostsActivity.class).putExtra("CATEGORY_NAME", "Health Benefits");
        // The screen is paused and stopped right after setup and restarted a second later, and the
        // list must still fill, so a page answered while stopped is not lost.
        ActivityController<CategoryPostsActivity> screen = Robolectric.buildActivity(CategoryPostsActivity.class, intent).setup().pause().stop();
        long end = System.currentTimeMillis() + 1000;
        Site.waitFor(() -> System.currentTimeMillis() > end);
        CategoryPostsActivity activity = screen.restart().resume().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.posts_recycler_view);
        Site.waitFor(() -> list.getAdapter().getItemCount() >= 10);

        // With the server down, scrolling to the end makes the page request fail and a toast
        // appear; finally brings the server back whatever the outcome.
        Site.server().setDown(true);
        try {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            StartTest.layout(activity);
            Site.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            Site.server().setDown(false);
        }
        // Rebinding the last rows makes the list ask again for the page that failed, reaching 12
        // rows.
        scrollUpAndDownAgain(activity, list);
        Site.waitFor(() -> list.getAdapter().getItemCount() >= 12);
    }

    /** Scrolls to the top and back to the end through the middle, so the rows near the end are bound anew. */
    private static void scrollUpAndDownAgain(android.app.Activity activity, RecyclerView list) {
        // Positions 0, 4 and the last row: passing through the middle lets the end rows leave view
        // and be bound again.
        for (int row : new int[]{0, 4, list.getAdapter().getItemCount() - 1}) {
            list.scrollToPosition(row);
            StartTest.layout(activity);
        }
    }

    @Test
    public void aTipsPageThatFailedAndAHealthBenefitsPageAskedOfflineAreAskedAgain() {
        PostsActivity tipsScreen = open(DrawerMenu.Tag.HEALTH_TIPS);
        RecyclerView tips = activeList(tipsScreen, HealthTipsFragment.class);
        Site.waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getItemCount() >= 10);
        int tipsFirstPage = tips.getAdapter().getItemCount();
        Site.server().setDown(true);
        try {
            scrollToEnd(tipsScreen, tips);
            Site.waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Site.server().setDown(false);
        }
        scrollUpAndDownAgain(tipsScreen, tips);
        Site.waitFor(() -> tips.getAdapter().getItemCount() > tipsFirstPage);

        PostsActivity benefitsScreen = open(DrawerMenu.Tag.HEALTH_BENEFITS);
        RecyclerView benefits = activeList(benefitsScreen, PostsFragment.class);
        Site.waitFor(() -> benefits.getAdapter() != null && benefits.getAdapter().getItemCount() >= 10);
        int benefitsFirstPage = benefits.getAdapter().getItemCount();
        // The App's internet flag is turned off, so the page is not fetched and the "No internet
        // connection." toast shows.
        app.setIsInternetAvailable(false);
        scrollToEnd(benefitsScreen, benefits);
        Site.waitFor(() -> "No internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Once the flag is back on, rebinding the end rows asks for the page again and the list
        // grows.
        app.setIsInternetAvailable(true);
        scrollUpAndDownAgain(benefitsScreen, benefits);
        Site.waitFor(() -> benefits.getAdapter().getItemCount() > benefitsFirstPage);
    }

    @Test
    public void aLoginLeftWithoutAnAnswerLeavesTheTipsAndNewsListsAsTheyWere() {
        login(DrawerMenu.Tag.HEALTH_TIPS, HealthTipsFragment.class);
        login(DrawerMenu.Tag.NUTRITION_NEWS, NutritionNewsFragment.class);
    }

    /** Likes the list's first post while logged out, and the login screen ends with no result data. */
    private void login(DrawerMenu.Tag tag, Class<? extends Fragment> type) {
        PostsActivity activity = open(tag);
        RecyclerView list = activeList(activity, type);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        StartTest.layout(activity);
        list.getChildAt(0).findViewById(R.id.like_image_view).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen returns RESULT_CANCELED with null data; the test passes if handling
        // that result throws nothing.
        shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_CANCELED, null);
        Site.waitFor(() -> true);
    }

    @Test
    public void aPageGetsAnAdRowAfterEveryFivePostsAndNoneWhenTheSettingIsUnreadable() {
        ArrayList<PostDTO> page = Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPosts("home-remedies", 1, r)).value;
        ArrayList<Post> posts = new ArrayList<>();
        for (PostDTO post : page) {
            // Each DTO becomes a Post with a null second argument, as the adapters below need.
            posts.add(new Post(post, null));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        // These adapters turn the 10-post page into 12 items: an ad row after each run of five
        // posts gives 10 + 2 = 12.
        assertEquals(12, new GeneralSearchAdapter(activity, posts, null, list).getItemCount());
        assertEquals(12, new ReadListAdapter(activity, posts, false, null, list).getItemCount());
        assertEquals(12, new HealthTipsAdapter(activity, page, null, list).getItemCount());

        AdsMain ads = app.getPreferences().getAdsDetails();
        // "five" cannot be read as a row count, so the nutrition news adapter adds no ad rows and
        // shows the page's 10 posts alone.
        ads.getNativeListScreen().getNutritionNews().setRepeatAfterRows("five");
        app.getPreferences().setAdsDetails(ads);
        NutritionNewsAdapter news = new NutritionNewsAdapter(activity, null, null, list);
        news.addNews(page);
        assertEquals(10, news.getItemCount());
    }

    @Test
    public void categoryPostsArePaged() {
        Intent intent = new Intent(app, CategoryPostsActivity.class).putExtra("CATEGORY_NAME", "Health Benefits");
        CategoryPostsActivity activity = Robolectric.buildActivity(CategoryPostsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.posts_recycler_view);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10);
        // Scrolling to the last row loads a second page, taking the category list to at least 12
        // rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        StartTest.layout(activity);
        Site.waitFor(() -> list.getAdapter().getItemCount() >= 12);
    }
}
