/*
 * Drives PostDetailsActivity, and the favourite and read lists of PostsActivity, under Robolectric
 * against the test server. It covers post text and related posts, likes made with and without a
 * login, like counts kept in the local cache, a post that becomes read after time on screen, and
 * favourites that are filtered, removed and replayed after login. The helpers log in through the
 * API and store the returned nonce, open a details screen by slug and wait until DataCache holds
 * that post, star posts on the server and then sync DataCache, and read a post's like count from
 * the server. Most steps click a view, poll with Site.waitFor until the asynchronous result shows,
 * and only then assert.
 */
package com.pelnovik.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.adapters.RelatedPostsAdapter;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.fragments.FavouriteFragment;
import com.pelnovik.app.fragments.ReadFragment;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Post details with related posts, and the user's actions on a post: like, read, favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private App app;

    @Before
    public void setUp() {
        app = Site.appWithAdSettings();
    }

    private void login(String install) {
        // Logs in on the server under the given string and stores the returned nonce as the
        // preferences' login user, so a later like or star goes ahead without the login screen.
        app.getPreferences().setLoginUser(Site.<LoginDTO>call(r -> app.getAPIHelper().loginFacebook(install, r)).value.getNonce());
    }

    private PostDetailsActivity open(String slug) {
        // The screen is started as a shared post and given only its slug; the wait below ends once
        // DataCache.post is the post with that slug, so callers get a screen whose post has
        // loaded.
        Intent intent = new Intent(app, PostDetailsActivity.class).putExtra("IS_SHARED_POST", true).putExtra("POST_SLUG", slug);
        PostDetailsActivity activity = Robolectric.buildActivity(PostDetailsActivity.class, intent).setup().get();
        Site.waitFor(() -> DataCache.post != null && slug.equals(DataCache.post.getSlug()));
        return activity;
    }

    /** Stars the posts on the server, then syncs the app's favourites as a list's star does. */
    private void star(String... postIds) {
        for (String postId : postIds) {
            Site.<MessageDTO>call(r -> app.getAPIHelper().setFavPost(postId, true, r));
        }
        // A one-element array lets the callback set a flag the wait can read, because a local
        // variable captured by a lambda must be effectively final.
        boolean[] synced = {false};
        DataCache.updateNSyncFavorites(() -> synced[0] = true);
        Site.waitFor(() -> synced[0]);
    }

    private long serverLikes(String slug) {
        // The like count is read from the featured image of the server's post data; the like tests
        // compare the screen and the cache against this figure.
        return Site.<PostDTO>call(r -> app.getAPIHelper().getPostData(slug, r)).value.getFeaturedImage().getLikes();
    }

    @Test
    public void detailsShowTheTextCategoryAndRelatedPosts() {
        PostDetailsActivity activity = open("health-benefits-of-apples");
        assertEquals("Health benefits of Apples", ((TextView) activity.findViewById(R.id.post_title_text_view)).getText().toString());
        assertEquals("Fruits", ((TextView) activity.findViewById(R.id.post_category_text_view)).getText().toString());
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.related_posts_recycler_view);
        // Related posts arrive asynchronously, so the label is checked only after at least 4 rows
        // are present.
        Site.waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() >= 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.related_posts_label).getVisibility());
    }

    @Test
    public void aRelatedPostWithNoStoredRelatedPostsShowsOnlyItsOwn() {
        PostDetailsActivity activity = open("health-benefits-of-apples");
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.related_posts_recycler_view);
        Site.waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() == 4);
        // A layout pass creates the rows, so the Beetroot row can be found among the list's
        // children.
        StartTest.layout(activity);
        ListsTest.row(related, R.id.post_title_text_view, "Health benefits of Beetroot").findViewById(R.id.post_container).performClick();
        // Clicking Beetroot's row loads that post's related posts into the same list; the wait
        // ends when the Cough post shows up there, and the list then holds 4 rows.
        Site.waitFor(() -> ((RelatedPostsAdapter) related.getAdapter()).getPosts().stream().anyMatch(post -> "Home remedies for Cough".equals(post.getTitle())));
        assertEquals(4, related.getAdapter().getItemCount());
    }

    @Test
    public void aLikeTheServerRefusesIsTakenBack() {
        // "expired" is not a nonce the server issued, so the like is refused and the count must
        // end where it started.
        app.getPreferences().setLoginUser("expired");
        PostDetailsActivity activity = open("home-remedies-for-cold");
        TextView count = (TextView) activity.findViewById(R.id.like_count_text_view);
        String before = count.getText().toString();
        activity.findViewById(R.id.like_image_view).performClick();
        // The wait ends when the like view is enabled again, which the test takes as the sign that
        // the server's answer has been applied.
        Site.waitFor(() -> activity.findViewById(R.id.like_image_view).isEnabled());
        assertEquals(before, count.getText().toString());
    }

    @Test
    public void storedRelatedPostsAreAllThatIsShown() {
        Site.storeFirstPage(app, "health-benefits");
        PostDetailsActivity activity = open("health-benefits-of-blueberries");
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.related_posts_recycler_view);
        // Nothing in the UI signals when loading is over, so the test lets two seconds pass; after
        // that the list must still hold only the 3 stored related posts.
        long end = System.currentTimeMillis() + 2000;
        Site.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(3, related.getAdapter().getItemCount());
    }

    @Test
    public void aLikeMovesTheCountByOneAndTheServerAgrees() {
        login("liker");
        long before = serverLikes("home-remedies-for-cold");
        PostDetailsActivity activity = open("home-remedies-for-cold");
        TextView count = (TextView) activity.findViewById(R.id.like_count_text_view);
        // Before any click the screen shows the server's count.
        assertEquals(String.valueOf(before), count.getText().toString());
        activity.findViewById(R.id.like_image_view).performClick();
        Site.waitFor(() -> activity.findViewById(R.id.like_image_view).isEnabled());
        assertEquals(String.valueOf(before + 1), count.getText().toString());
        assertEquals(before + 1, serverLikes("home-remedies-for-cold"));

        // A second click takes the like back, and both the screen and the server return to the
        // starting figure.
        activity.findViewById(R.id.like_image_view).performClick();
        Site.waitFor(() -> activity.findViewById(R.id.like_image_view).isEnabled());
        assertEquals(String.valueOf(before), count.getText().toString());
        assertEquals(before, serverLikes("home-remedies-for-cold"));
    }

    @Test
    public void aLikeAfterLoginMovesTheStoredCountUpToo() {
        // The home remedies page is cached first, so the stored like count can be checked after
        // the replayed like.
        Site.storeFirstPage(app, "home-remedies");
        long before = serverLikes("home-remedies-for-cough");
        PostDetailsActivity activity = open("home-remedies-for-cough");
        activity.findViewById(R.id.like_image_view).performClick();
        // Logged out, the click starts the login screen for a result rather than sending the like.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        login("late liker");
        // The test logs in and then returns RESULT_OK with LOGIN true and the same POST extra the
        // screen sent, and the screen replays the like from that post.
        shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("LOGIN", true)
                .putExtra("POST", login.intent.getSerializableExtra("POST")));
        TextView count = (TextView) activity.findViewById(R.id.like_count_text_view);
        Site.waitFor(() -> count.getText().toString().equals(String.valueOf(before + 1)));
        assertEquals(before + 1, serverLikes("home-remedies-for-cough"));
        // The stored row for post id 1100 must carry the same raised count as the server.
        assertEquals(Long.valueOf(before + 1), app.getDbHelper().getPostsFor("1100").get(0).getLikes());
    }

    @Test
    public void aStoredLikeCountIsRefreshedFromTheServer() {
        Site.storeFirstPage(app, "home-remedies");
        // A wrong count of 99 is written for post 1103, so the refresh below has to overwrite it
        // with the server's figure.
        app.getDbHelper().updateLikeCount(1103L, 99L);
        boolean[] refreshed = {false};
        DataCache.updateLikeCount(1103L, () -> refreshed[0] = true);
        Site.waitFor(() -> refreshed[0]);
        assertEquals(Long.valueOf(serverLikes("home-remedies-for-acidity")), app.getDbHelper().getPostsFor("1103").get(0).getLikes());
    }

    @Test
    public void aPostOnScreenFor15SecondsIsReadAndListedWithTheTypeFilter() {
        login("reader");
        open("walk-daily");
        // The test does nothing on the details screen while it waits for the read list to gain its
        // one entry.
        Site.waitFor(() -> DataCache.getReadList().size() == 1);
        assertEquals("HealthTips", DataCache.getReadList().get(0).getType());

        // The read list opens inside PostsActivity through the READ drawer tag and shows the one
        // read post.
        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", DrawerMenu.Tag.READ);
        PostsActivity main = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        ReadFragment read = (ReadFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = (RecyclerView) read.getView().findViewById(R.id.fav_recycler_view);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // Under the nutrition news filter the read HealthTips post is hidden and the empty state
        // shows; the quick tips filter brings the row back.
        filter(main, read.getView(), R.id.filter_nutrition_news_btn);
        assertEquals(View.VISIBLE, read.getView().findViewById(R.id.vg_empty_state_view).getVisibility());
        filter(main, read.getView(), R.id.filter_quick_tips_btn);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static void filter(PostsActivity main, View screen, int button) {
        // Opens the filter menu, picks a type and applies it; each always-true wait sits between
        // clicks so that work posted by the previous click can run first.
        shadowOf(main).clickMenuItem(R.id.menu_filter);
        screen.findViewById(button).performClick();
        Site.waitFor(() -> true);
        screen.findViewById(R.id.apply_btn).performClick();
        Site.waitFor(() -> true);
    }

    @Test
    public void favouritesAreFilteredByTypeAndRemoved() {
        login("collector");
        // Two posts are starred; after the Health Benefits filter one row is left, and starring it
        // off leaves 1302, so the filtered row was post 1000.
        star("1000", "1302");

        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", DrawerMenu.Tag.FAVOURITES);
        PostsActivity main = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        FavouriteFragment favourites = (FavouriteFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = (RecyclerView) favourites.getView().findViewById(R.id.fav_recycler_view);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        filter(main, favourites.getView(), R.id.filter_health_benefits_btn);
        assertEquals(1, list.getAdapter().getItemCount());
        // A layout pass creates the filtered row, so its star view can be clicked.
        StartTest.layout(main);
        list.getChildAt(0).findViewById(R.id.fav_image_view).performClick();
        Site.waitFor(() -> {
            // The main looper is moved on 100 ms at a time inside the wait, so delayed main-thread
            // work runs before the favourite list is checked.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DataCache.getFavList().size() == 1;
        });
        assertEquals(Long.valueOf(1302), DataCache.getFavList().get(0).getPostId());
    }

    @Test
    public void favouritesReopenedFromTheDrawerShowAPostStarredMeanwhile() {
        login("second look");
        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", DrawerMenu.Tag.FAVOURITES);
        PostsActivity main = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        // The favourites list opens empty, the drawer then switches away, and a post is starred
        // while favourites is not on screen.
        Site.waitFor(() -> main.findViewById(R.id.vg_empty_state_view).getVisibility() == View.VISIBLE);
        MainScreenTest.clickDrawer(main, DrawerMenu.Tag.HEALTH_BENEFITS);
        star("1001");

        // Coming back through the drawer must show the post starred in the meantime.
        MainScreenTest.clickDrawer(main, DrawerMenu.Tag.FAVOURITES);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fav_recycler_view);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aSiteNewsFavouriteOpensInTheApp() {
        login("newsreader");
        star("1200", "1211");
        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", DrawerMenu.Tag.FAVOURITES);
        PostsActivity main = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fav_recycler_view);
        Site.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        StartTest.layout(main);
        ListsTest.row(list, R.id.nn_title_text_view, "Fibre study").findViewById(R.id.nutrition_news_container).performClick();
        // A site news favourite opens PostDetailsActivity.
        assertEquals(PostDetailsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRelatedPostsFavouriteIsReplayedAfterLogin() {
        PostDetailsActivity activity = open("health-benefits-of-apples");
        RecyclerView related = (RecyclerView) activity.findViewById(R.id.related_posts_recycler_view);
        Site.waitFor(() -> related.getAdapter() != null && related.getAdapter().getItemCount() >= 4);
        StartTest.layout(activity);
        // Logged out, the star on the first related row starts LoginActivity for a result.
        related.getChildAt(0).findViewById(R.id.fav_image_view).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        login("related");
        // The result hands back the POST and POSITION extras the screen sent, with -1 as the
        // fallback position, so the screen can replay the star on that row.
        Intent result = new Intent().putExtra("LOGIN", true).putExtra("POST", login.intent.getSerializableExtra("POST"))
                .putExtra("POSITION", login.intent.getIntExtra("POSITION", -1));
        shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_OK, result);
        // After login the replayed star puts exactly one post into the favourite list.
        Site.waitFor(() -> DataCache.getFavList().size() == 1);
        assertTrue(DataCache.getFavList().get(0).getPostId() != 1000L);
    }
}
