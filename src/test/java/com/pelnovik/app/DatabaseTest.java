/*
 * Checks DBHelper, the app's local SQLite cache, using posts fetched through the app's own API
 * helper. It covers posts stored per menu and read back newest first a page at a time, related
 * posts read by post id, the favourite, like and read id lists, and the unread notification count.
 * setUp calls Site.server() before it takes the App and its DBHelper, so every test writes and
 * reads that App's database. Each test inserts rows and then asserts on queries over them, so
 * every assertion depends on the inserts made earlier in the same method.
 */
package com.pelnovik.app;

import android.database.sqlite.SQLiteDatabase;

import com.pelnovik.app.config.App;
import com.pelnovik.app.db.DBHelper;
import com.pelnovik.app.dtos.Notif;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.models.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The local cache the lists and the drawer rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private App app;
    private DBHelper db;

    @Before
    public void setUp() {
        Site.server();
        app = (App) RuntimeEnvironment.getApplication();
        db = app.getDbHelper();
    }

    @Test
    public void postsAreCachedPerMenuAndPagedNewestFirst() {
        ArrayList<PostDTO> remedies = new ArrayList<>();
        // The first two server pages are collected in server order, 12 posts in all: the first
        // read below returns 10 of them and the next read returns 2.
        remedies.addAll(Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPosts("home-remedies", 1, r)).value);
        remedies.addAll(Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPosts("home-remedies", 2, r)).value);
        // Rows are inserted from the last post to the first, so a newest-first read cannot pass
        // just by handing rows back in insertion order.
        for (int i = remedies.size() - 1; i >= 0; i--) {
            db.insertPostData("home-remedies", remedies.get(i));
        }
        // A single post from another menu is stored, so the menu filter and the per-menu delete
        // are both checked against a row that must stay.
        db.insertPostData("health-benefits", Site.<ArrayList<PostDTO>>call(r -> app.getAPIHelper().getPosts("health-benefits", 1, r)).value.get(0));

        // Long.MAX_VALUE as the cutoff lies above every stored timestamp, so this read is the
        // first page, capped at 10 rows out of 12.
        ArrayList<Post> first = db.getPostsForMenu("home-remedies", Long.MAX_VALUE);
        assertEquals(10, first.size());
        assertEquals(remedies.get(0).getID(), first.get(0).getID());
        for (int i = 1; i < first.size(); i++) {
            // The strict comparison also shows that no two rows on the page share a timestamp.
            assertTrue(first.get(i - 1).getTimestamp() > first.get(i).getTimestamp());
        }
        // The last row's timestamp is the cutoff for the next page, which gives the 12 - 10 = 2
        // older rows, starting at remedies.get(10).
        ArrayList<Post> next = db.getPostsForMenu("home-remedies", first.get(9).getTimestamp());
        assertEquals(2, next.size());
        assertEquals(remedies.get(10).getID(), next.get(0).getID());
        assertEquals(2, db.getAllPostsByMenu("home-remedies", 2).size());

        db.deletePostsForMenu("home-remedies");
        // -1 is the answer once a menu has no rows, while the other menu's row keeps a positive
        // timestamp, so the delete stays within its own menu.
        assertEquals(-1, db.getRecentPostTimestamp("home-remedies"));
        assertTrue(db.getRecentPostTimestamp("health-benefits") > 0);
    }

    @Test
    public void relatedPostsAreReadWithoutClosingTheSharedDatabase() {
        Site.storeFirstPage(app, "health-benefits");
        // The readable handle is taken before the related-post query, so the test can check
        // afterwards that the query left that same handle open.
        SQLiteDatabase shared = db.getReadableDatabase();
        Post apples = db.getPostBySlug("health-benefits-of-apples");
        assertEquals(1, db.getPostsFor(String.valueOf(apples.getID())).size());
        assertTrue(shared.isOpen());
    }

    @Test
    public void theFavouriteLikeAndReadListsAreReplaced() {
        // The same favourite is inserted twice, yet only one row is listed below.
        db.insertFavIds(1000L, "HealthBenefits");
        db.insertFavIds(1000L, "HealthBenefits");
        db.insertLikeIds(1300L, "HealthTips");
        db.insertReadIds(1200L, "NutritionNews");
        assertEquals(1, db.getAllFavPosts().size());
        assertEquals("HealthTips", db.getAllLikePosts().get(0).getType());
        assertEquals(Long.valueOf(1200), db.getAllReadPosts().get(0).getPostId());

        // Deleting favourites and adding a new one leaves only the new id, and the like list still
        // holds its row, so the delete touches favourites alone.
        db.deleteFavPosts();
        db.insertFavIds(1101L, "HomeRemedies");
        assertEquals(1, db.getAllFavPosts().size());
        assertEquals(Long.valueOf(1101), db.getAllFavPosts().get(0).getPostId());
        assertEquals(1, db.getAllLikePosts().size());
    }

    @Test
    public void unreadNotificationsAreCountedUntilSeen() {
        // Two unseen notifications, stamped "1" and "2".
        for (String time : new String[]{"1", "2"}) {
            Notif notif = new Notif();
            notif.setTitle("t" + time);
            notif.setMessage("m");
            notif.setScreenName("general");
            notif.setTimeStamp(time);
            notif.setSeen("false");
            db.insertNotificationData(notif);
        }
        assertEquals(2, db.getCountOfUnreadNotification());
        // A notification is marked seen by its timestamp string, and the count drops from 2 to 1.
        db.updateNotificationIsSeen("1");
        assertEquals(1, db.getCountOfUnreadNotification());
        assertEquals("t2", db.getAllNotifications().get(0).getTitle());
    }
}
