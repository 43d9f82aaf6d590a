/*
 * Drives HealthBoostersActivity and GCMInstanceService under Robolectric against the replacement
 * server, with ad settings stored by Site.appWithAdSettings before each test. Lists load
 * asynchronously, so each check first waits with Site.waitFor until an adapter has rows or the
 * count text changes. StartTest.layout runs before taps on the horizontal chips so that their
 * child views exist. The push tests compare the server's registration count before and after, so
 * registrations from earlier tests do not matter.
 */
package com.pelnovik.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovik.app.activities.FoodDetailsActivity;
import com.pelnovik.app.activities.HealthBoostersActivity;
import com.pelnovik.app.config.App;
import com.pelnovik.app.gcm.GCMInstanceService;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.siteserver.SiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Health boosters: the diseases, the foods for one, a food search, a food's details; and the push
 * registration that the screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostersTest {

    private App app;

    @Before
    public void setUp() {
        app = Site.appWithAdSettings();
    }

    @Test
    public void diseasesLeadToTheirFoodsAndASearchFindsFoods() {
        HealthBoostersActivity activity = Robolectric.buildActivity(HealthBoostersActivity.class).setup().get();
        RecyclerView diseases = (RecyclerView) activity.findViewById(R.id.popular_vertical_recycler_view);
        Site.waitFor(() -> diseases.getAdapter() != null && diseases.getChildCount() > 0);
        assertEquals("Diabetes", ((TextView) diseases.getChildAt(0).findViewById(R.id.disease_name_textview)).getText().toString());

        diseases.getChildAt(0).performClick();
        RecyclerView foods = (RecyclerView) activity.findViewById(R.id.foods_recycler_view);
        Site.waitFor(() -> foods.getAdapter() != null && foods.getChildCount() > 0);
        // The first disease has 4 foods, and the count is shown through the health_booster_results
        // string with that number filled in.
        assertEquals(activity.getString(R.string.health_booster_results, 4),
                ((TextView) activity.findViewById(R.id.count_text_view)).getText().toString());
        assertEquals("Oats", ((TextView) foods.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString());

        RecyclerView chips = (RecyclerView) activity.findViewById(R.id.popular_horizontal_recycler_view);
        StartTest.layout(activity);
        // The second chip is a disease with no foods: the count reads 0, and the adapter is
        // emptied rather than keeping the previous foods.
        chips.getChildAt(1).performClick();
        TextView count = (TextView) activity.findViewById(R.id.count_text_view);
        Site.waitFor(() -> count.getText().toString().equals(activity.getString(R.string.health_booster_results, 0)));
        assertEquals(0, foods.getAdapter().getItemCount());

        EditText search = (EditText) activity.findViewById(R.id.search_edit_text);
        search.setText("salmon");
        // Pressing the keyboard's search action starts the query, which returns Salmon alone.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Site.waitFor(() -> foods.getChildCount() == 1
                && "Salmon".equals(((TextView) foods.getChildAt(0).findViewById(R.id.title_text_view)).getText().toString()));

        foods.getChildAt(0).performClick();
        Site.waitFor(() -> true);
        // Tapping a food opens FoodDetailsActivity and leaves the chosen food in
        // DataCache.foodDTO, where the details screen finds it.
        assertEquals(FoodDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Salmon", DataCache.foodDTO.getTitle());
    }

    @Test
    public void aRebuiltScreenAnswersAnOfflineChipTapAndTheScreenLeftWhileFoodsLoadStaysQuiet() {
        ActivityController<HealthBoostersActivity> controller = Robolectric.buildActivity(HealthBoostersActivity.class).setup();
        HealthBoostersActivity activity = controller.get();
        RecyclerView diseases = (RecyclerView) activity.findViewById(R.id.popular_vertical_recycler_view);
        Site.waitFor(() -> diseases.getAdapter() != null && diseases.getChildCount() > 0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment screen = fragments.findFragmentById(R.id.fragment_container);
        // Detaching and attaching the fragment rebuilds its views, so the taps below reach the
        // recreated screen, not the first one.
        fragments.beginTransaction().detach(screen).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(screen).commit();
        fragments.executePendingTransactions();
        StartTest.layout(activity);
        diseases.getChildAt(0).performClick();
        View results = activity.findViewById(R.id.popular_searches_container);
        Site.waitFor(() -> results.getVisibility() == View.VISIBLE);
        StartTest.layout(activity);
        RecyclerView chips = (RecyclerView) activity.findViewById(R.id.popular_horizontal_recycler_view);
        // With the internet flag off, a chip tap must answer with a toast instead of sending a
        // request.
        app.setIsInternetAvailable(false);
        chips.getChildAt(2).performClick();
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

        app.setIsInternetAvailable(true);
        TextView count = (TextView) activity.findViewById(R.id.count_text_view);
        chips.getChildAt(1).performClick();
        // The activity is destroyed while the second chip's foods are still loading; the late
        // answer must arrive without a crash and still leave the count at 0.
        controller.pause().stop().destroy();
        Site.waitFor(() -> count.getText().toString().equals(activity.getString(R.string.health_booster_results, 0)));
    }

    /** The phone has Google Play services and the Play Store, signed with Google's certificate. */
    static void installPlayServices(App app) throws Exception {
        // The signature bytes are read by reflection from the first entry of the library's static
        // certificate array, so the installed packages pass its signature check.
        Field certificates = Class.forName("com.google.android.gms.common.zzd$zzd").getDeclaredField("zzafK");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzd$zza").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        // Both the Play services package and the Play Store are installed enabled and with this
        // signature, so a Play services availability check succeeds.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 8487000;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void aRefreshedPushTokenIsSentToTheServer() {
        SiteServer server = Site.server();
        int before = server.getPushRegistrations();
        // An intent with this action asks GCMInstanceService for a token refresh; the test expects
        // exactly one new registration on the server.
        Intent refresh = new Intent(app, GCMInstanceService.class).setAction("com.google.android.gms.iid.InstanceID");
        Robolectric.buildService(GCMInstanceService.class, refresh).create().startCommand(0, 1);
        Site.waitFor(() -> app.getPreferences().isGCMRegistered());
        assertEquals(before + 1, server.getPushRegistrations());
    }

    @Test
    public void thePushTokenReachesTheServerOnce() throws Exception {
        installPlayServices(app);
        SiteServer server = Site.server();
        int before = server.getPushRegistrations();
        ActivityController<HealthBoostersActivity> screen = Robolectric.buildActivity(HealthBoostersActivity.class).setup();
        Site.waitFor(() -> app.getPreferences().isGCMRegistered());
        // Pausing and resuming the screen must not register the token again, so the count stays
        // exactly one above its starting value.
        screen.pause().resume();
        Site.waitFor(() -> true);
        assertEquals(before + 1, server.getPushRegistrations());
        assertTrue(server.getPushTokens().containsValue("android"));
    }
}
