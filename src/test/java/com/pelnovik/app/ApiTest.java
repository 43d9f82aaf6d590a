/*
 * Each test passes a request to Site.call, which supplies the callback r and hands back either the
 * value or the failure message, so the assertions read in order. The tests cover paging by date
 * cursor, category matching, paging past the end, search, related posts, the login nonce with its
 * cookie, favourites synced through DataCache, and a refused nonce.
 */
package com.pelnovik.app;

import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AppVersionDTO;
import com.pelnovik.app.dtos.DiseaseDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.utils.DataCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * APIHelper's calls against the replacement server, and the server rules the lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private App app;
    private APIHelper api;

    @Before
    public void setUp() {
        Site.server();
        app = (App) RuntimeEnvironment.getApplication();
        api = app.getAPIHelper();
    }

    @Test
    public void commonFeedPagesBeforeAndAfterADate() {
        // A far-future date asks for the newest posts; the page holds 10, with the newest first.
        List<PostDTO> newest = Site.<ArrayList<PostDTO>>call(r -> api.getCommonPostsBefore("01-01-2030 00:00:00", r)).value;
        assertEquals(10, newest.size());
        assertEquals("Health benefits of Apples", newest.get(0).getTitle());
        assertTrue(newest.get(0).getDateGMT().compareTo(newest.get(9).getDateGMT()) > 0);
        // The last post's date serves as the cursor for the next page, and the bound is exclusive:
        // the next page starts strictly older.
        List<PostDTO> older = Site.<ArrayList<PostDTO>>call(r -> api.getCommonPostsBefore(newest.get(9).getDateGMT(), r)).value;
        assertTrue(older.get(0).getDateGMT().compareTo(newest.get(9).getDateGMT()) < 0);
        // After the second-newest date, only the newest post comes back, so "after" also excludes
        // the cursor's own post.
        List<PostDTO> newer = Site.<ArrayList<PostDTO>>call(r -> api.getCommonPostsAfter(newest.get(1).getDateGMT(), r)).value;
        assertEquals(1, newer.size());
        assertEquals(newest.get(0).getID(), newer.get(0).getID());
    }

    @Test
    public void categoryListsMatchTheSlugOrTheName() {
        List<PostDTO> bySlug = Site.<ArrayList<PostDTO>>call(r -> api.getPostsBefore("home-remedies", "01-01-2030 00:00:00", r)).value;
        assertEquals(10, bySlug.size());
        for (PostDTO post : bySlug) assertEquals("HomeRemedies", post.getType());
        // By name, "Skin Care" yields 3 posts on page 1, and page 2 returns an empty list rather
        // than a failure.
        List<PostDTO> byName = Site.<ArrayList<PostDTO>>call(r -> api.getPosts("Skin Care", 1, r)).value;
        assertEquals(3, byName.size());
        assertTrue(Site.<ArrayList<PostDTO>>call(r -> api.getPosts("Skin Care", 2, r)).value.isEmpty());
    }

    @Test
    public void tipsNewsSearchAndRelatedPosts() {
        List<PostDTO> tips = Site.<List<PostDTO>>call(r -> api.getHealthTips("health_tips", 2, r)).value;
        assertEquals(2, tips.size());
        assertEquals("HealthTips", tips.get(0).getType());
        List<PostDTO> news = Site.<List<PostDTO>>call(r -> api.getNutritionFacts("nutrition_news", 1, r)).value;
        assertEquals("NutritionNews", news.get(0).getType());
        assertNotNull(news.get(0).getMeta().getSource_url());

        List<PostDTO> found = Site.<ArrayList<PostDTO>>call(r -> api.searchPosts("ginger", 1, r)).value;
        assertEquals(1, found.size());
        assertEquals("Health benefits of Ginger", found.get(0).getTitle());

        // The second id carries a leading space, and both posts still come back.
        List<PostDTO> related = Site.<ArrayList<PostDTO>>call(r -> api.getRelatedPosts(new String[]{"1001", " 1002"}, r)).value;
        assertEquals(2, related.size());
    }

    @Test
    public void diseasesAndTheirFoods() {
        List<DiseaseDTO> diseases = Site.<ArrayList<DiseaseDTO>>call(r -> api.getDisease(r)).value;
        assertEquals("Diabetes", diseases.get(0).getName());
        // Foods are looked up by the disease's taxonomy and slug, and every returned food names
        // the disease in its content.
        List<FoodDTO> foods = Site.<ArrayList<FoodDTO>>call(r -> api.getFoodsForDisease(diseases.get(0).getTaxonomy(), diseases.get(0).getSlug(), r)).value;
        assertFalse(foods.isEmpty());
        for (FoodDTO food : foods) {
            assertTrue(food.getContent().contains("Diabetes"));
        }
        // A partial word is enough: "spin" returns Spinach first.
        assertEquals("Spinach", Site.<ArrayList<FoodDTO>>call(r -> api.searchFoodsForQuery("spin", r)).value.get(0).getTitle());
    }

    @Test
    public void loginThenFavouriteAddGetDeleteThroughDataCache() {
        LoginDTO login = Site.<LoginDTO>call(r -> api.loginGoogle("install-a", r)).value;
        app.getPreferences().setLoginUser(login.getNonce());
        assertTrue(app.getPreferences().getCookies().iterator().next().contains("wordpress_logged_in"));
        assertNull(Site.<MessageDTO>call(r -> api.setFavPost("1003", true, r)).failure);
        // A one-element array lets the lambda set the flag, because a lambda cannot assign a
        // captured local variable.
        boolean[] synced = {false};
        DataCache.updateNSyncFavorites(() -> synced[0] = true);
        Site.waitFor(() -> synced[0]);
        assertEquals(1, DataCache.getFavList().size());
        assertEquals(Long.valueOf(1003), DataCache.getFavList().get(0).getPostId());
        assertEquals("HealthBenefits", DataCache.getFavList().get(0).getType());

        // Removing the favourite and syncing again must empty the cached list instead of keeping
        // the old entry.
        Site.<MessageDTO>call(r -> api.setFavPost("1003", false, r));
        synced[0] = false;
        DataCache.updateNSyncFavorites(() -> synced[0] = true);
        Site.waitFor(() -> synced[0]);
        assertTrue(DataCache.getFavList().isEmpty());

        app.getPreferences().setLoginUser("");
        assertTrue(app.getPreferences().getCookies().isEmpty());
    }

    @Test
    public void anUnknownNonceIsRefused() {
        app.getPreferences().setLoginUser("not-a-nonce");
        // A nonce the server does not know makes a like request fail with the generic server_error
        // text.
        assertEquals(app.getString(R.string.server_error), Site.<MessageDTO>call(r -> api.setLikePost("1003", true, r)).failure);
        // refreshAuth is expected to drop the stored login in the background, so the test waits
        // until it is empty.
        api.refreshAuth();
        Site.waitFor(() -> app.getPreferences().getLoginUser().isEmpty());
    }

    @Test
    public void versionCheckAndAdSettings() {
        AppVersionDTO version = Site.<AppVersionDTO>call(r -> api.checkAppVersion(r)).value;
        // The replacement server reports build number 10 for Android.
        assertEquals(10, version.getAndroid().getBuildNo());
        assertNotNull(Site.call(r -> api.getAdsDetail(r)).value);
    }
}
