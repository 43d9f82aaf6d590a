/*
 * Robolectric tests of PostsActivity's navigation drawer and of push notifications. drawerItem
 * finds the drawer row whose DrawerMenu tag matches, clickDrawer clicks it and runs the main
 * looper, and started names the next activity the screen launched. One test walks the drawer tags,
 * checking the pager page, the fragment shown or the activity started for each. The second feeds a
 * GCM receive intent to GCMReceiver and follows the notification's tap into the post. The third
 * stores a notification row and opens it from the notifications list. All share the App from
 * Site.appWithAdSettings, whose database and preferences carry state from step to step.
 */
package com.pelnovik.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.PostsActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.Notif;
import com.pelnovik.app.fragments.FavouriteFragment;
import com.pelnovik.app.fragments.ReadFragment;
import com.pelnovik.app.gcm.GCMReceiver;
import com.pelnovik.app.models.DrawerMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: each drawer item reaches its section, and a push is stored, notified and
 * opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private App app;

    @Before
    public void setUp() {
        app = Site.appWithAdSettings();
    }

    /**
     * The categories container is searched before the others container. Every child is expected to
     * carry a DrawerMenu as its view tag. The first match wins, and no match fails the test with
     * an AssertionError naming the tag.
     */
    static View drawerItem(PostsActivity activity, DrawerMenu.Tag tag) {
        for (int id : new int[]{R.id.categories_menu_container, R.id.others_menu_container}) {
            ViewGroup menus = (ViewGroup) activity.findViewById(id);
            for (int i = 0; i < menus.getChildCount(); i++) {
                if (((DrawerMenu) menus.getChildAt(i).getTag()).getTag() == tag) {
                    return menus.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no drawer item " + tag);
    }

    static void clickDrawer(PostsActivity activity, DrawerMenu.Tag tag) {
        drawerItem(activity, tag).performClick();
        // An always-true condition just runs the main looper once, so the click's posted work,
        // such as page changes and fragment transactions, is done before the caller asserts.
        Site.waitFor(() -> true);
    }

    static String started(PostsActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give their class name. Implicit ones give the action and the data
        // string joined by a space, as the rate-us check expects. If nothing was started, the
        // intent is null and this throws.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void everyDrawerItemLeadsSomewhere() {
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        DrawerMenu.Tag[] lists = {DrawerMenu.Tag.HEALTH_TIPS, DrawerMenu.Tag.NUTRITION_NEWS, DrawerMenu.Tag.HEALTH_BENEFITS,
                DrawerMenu.Tag.HOME_REMEDIES, DrawerMenu.Tag.COMMON_FEEDS};
        // Pages pair with the tags above by index: HEALTH_TIPS opens page 4, NUTRITION_NEWS 1,
        // HEALTH_BENEFITS 2, HOME_REMEDIES 3 and COMMON_FEEDS 0.
        int[] pages = {4, 1, 2, 3, 0};
        for (int i = 0; i < lists.length; i++) {
            clickDrawer(activity, lists[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(View.VISIBLE, pager.getVisibility());
        }

        // While logged out, FAVOURITES starts LoginActivity. After a non-empty login user is
        // stored, the same click shows FavouriteFragment instead.
        clickDrawer(activity, DrawerMenu.Tag.FAVOURITES);
        assertEquals(LoginActivity.class.getName(), started(activity));
        app.getPreferences().setLoginUser("a-nonce");
        clickDrawer(activity, DrawerMenu.Tag.FAVOURITES);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FavouriteFragment);
        clickDrawer(activity, DrawerMenu.Tag.READ);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReadFragment);
        // Fragment sections replace the pager, so it is hidden once one is shown.
        assertEquals(View.GONE, pager.getVisibility());

        clickDrawer(activity, DrawerMenu.Tag.NOTIFICATIONS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notifications_recycler_view).getVisibility());

        clickDrawer(activity, DrawerMenu.Tag.ABOUT_US);
        Intent[] about = new Intent[1];
        // The about-us start can arrive only after more looper passes, so the test waits for it.
        // The one-element array carries the intent out of the lambda.
        Site.waitFor(() -> (about[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WebViewActivity.class.getName(), about[0].getComponent().getClassName());
        assertEquals("https://www.healthsite.example/about-us/", about[0].getStringExtra("BROWSER_URL"));

        clickDrawer(activity, DrawerMenu.Tag.RATE_US);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.pelnovik.app", started(activity));

        clickDrawer(activity, DrawerMenu.Tag.SHARE);
        // CommonTest.confirmShare returns the share intent that was started; the SHARE item must
        // start a chooser.
        Intent share = CommonTest.confirmShare(activity);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
    }

    @Test
    public void aPushIsStoredNotifiedAndItsTapOpensThePostAndMarksItSeen() {
        // The intent has the shape of a GCM receive message: a title, a message, a screen name and
        // a post slug.
        Intent push = new Intent(app, GCMReceiver.class).setAction("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "New tip").putExtra("message", "Read it").putExtra("screen_name", "quick_tips_detail")
                .putExtra("post_slug", "walk-daily");
        Robolectric.buildService(GCMReceiver.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Site.waitFor(() -> shadowOf(manager).size() == 1);
        // An unread count of one shows the push was saved to the database as well as shown as a
        // notification.
        assertEquals(1, app.getDbHelper().getCountOfUnreadNotification());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New tip", shadowOf(notification).getContentTitle().toString());

        // The last intent saved in the notification's PendingIntent is the one a tap would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, tap).setup().get();
        // Started from that tap, PostsActivity goes straight on to PostDetailsActivity for the
        // pushed slug, marked as a shared post, and marks the notification seen.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("walk-daily", details.getStringExtra("POST_SLUG"));
        assertTrue(details.getBooleanExtra("IS_SHARED_POST", false));
        assertEquals(0, app.getDbHelper().getCountOfUnreadNotification());
    }

    @Test
    public void theNotificationsListOpensARowAndMarksItSeen() {
        // Inserted directly as unseen, so the drawer badge starts at 1 without a push being sent.
        Notif notif = new Notif();
        notif.setTitle("Nutrition news");
        notif.setMessage("New study");
        notif.setScreenName("nutrition_news");
        notif.setTimeStamp("1700000000000");
        notif.setSeen("false");
        app.getDbHelper().insertNotificationData(notif);
        // The MENU_TAG extra opens the screen on the notifications section.
        Intent intent = new Intent(app, PostsActivity.class).putExtra("MENU_TAG", DrawerMenu.Tag.NOTIFICATIONS);
        PostsActivity activity = Robolectric.buildActivity(PostsActivity.class, intent).setup().get();
        TextView badge = (TextView) drawerItem(activity, DrawerMenu.Tag.NOTIFICATIONS).findViewById(R.id.notification_count_text_view);
        assertEquals("1", badge.getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notifications_recycler_view);
        Site.waitFor(() -> list.getChildCount() == 1);
        assertEquals("Nutrition news", ((TextView) list.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

        list.getChildAt(0).performClick();
        Site.waitFor(() -> true);
        // A row with screen name "nutrition_news" opens pager page 1, the same page as the
        // NUTRITION_NEWS drawer item, and marks the row seen.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, app.getDbHelper().getCountOfUnreadNotification());
    }
}
