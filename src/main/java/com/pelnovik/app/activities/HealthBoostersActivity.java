/*
 * Hosts the health-boosters screen: a toolbar, a start-side navigation drawer, a content fragment
 * and a floating action menu whose buttons jump to other sections. onCreate binds views, fetches
 * ad details when preferences flag them missing, installs the drawer and content fragments in one
 * transaction and configures the floating menu. onResume refreshes the unread-notification badge
 * and tries to register a GCM device token until the server accepts one. Drawer picks and
 * floating-button taps both go through handleMenuSelection. The back-press handler and the menu
 * toggle share isBackPressed and backSnackbar to require two back presses before exit.
 */
package com.pelnovik.app.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.iid.InstanceID;
import com.pelnovik.app.R;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.fragments.DrawerFragment;
import com.pelnovik.app.fragments.HealthBoostersFragment;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.app.utils.OnSwipeTouchListener;

import java.io.IOException;

public class HealthBoostersActivity extends AppCompatActivity {
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Root content view, used only as the target of the swipe listener set in onCreate.
     */
    @Bind(R.id.main_content)
    View view;

    @Bind(R.id.floating_menu)
    FloatingActionMenu fabMenu;

    @Bind(R.id.fab_food_disease)
    FloatingActionButton fabFoodDisease;

    @Bind(R.id.fab_health_benefits)
    FloatingActionButton fabHealthBenefits;

    @Bind(R.id.fab_home_remedies)
    FloatingActionButton fabHomeRemedies;

    @Bind(R.id.fab_health_tips)
    FloatingActionButton fabHealthTips;

    /**
     * Same object as this, kept so anonymous inner classes can pass the activity where a Context
     * is needed.
     */
    private Activity activity;
    private App app;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerFragment mDrawerFragment;
    private HealthBoostersFragment mHealthBoostersFragment;
    /**
     * True from the first unhandled back press until a second press finishes the activity or
     * BACK_PRESS_INTERVAL elapses. Toolbar actions and menu toggles also reset it when they
     * dismiss the snackbar.
     */
    private boolean isBackPressed = false;
    /**
     * Created on the first qualifying back press and null before that, so readers outside
     * onBackPressed check for null first.
     */
    private Snackbar backSnackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_boosters);
        // Must follow setContentView so the binder can find the annotated views; every field
        // access below depends on it.
        ButterKnife.bind(this);

        app = (App) getApplication();
        activity = this;

        // The flag is cleared only on a successful fetch, so every creation repeats the request
        // until a non-null result has been stored.
        if (app.getPreferences().isAdsDetailsNotAvailable()) {
            //get Ads details
            getAdsDetails();
        }

        Common.setActionEventViewBuilder(app, AppConstants.CATEGORY_HEALTH_BOOSTER, AppConstants.ACTION_HEALTH_BOOSTER_SCREEN);

        // The built-in indicator is disabled below, so this toggle serves only for drawer
        // callbacks and state syncing. The toolbar's navigation icon reaches the drawer through
        // onOptionsItemSelected.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Opening the drawer collapses an expanded floating menu so it does not stay open
                // behind the drawer.
                if (fabMenu != null && fabMenu.isOpened()) {
                    fabMenu.close(true);
                }
            }
        };
        mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        mToolbar.setTitle(R.string.health_boosters);
        mToolbar.setNavigationIcon(R.mipmap.ic_drawer);
        mToolbar.setOverflowIcon(ContextCompat.getDrawable(activity, R.mipmap.ic_overflow_menu));
        setSupportActionBar(mToolbar);

        // Adding Drawer Fragment
        mDrawerFragment = new DrawerFragment();
        mDrawerFragment.setOnDrawerMenuClickListener(new DrawerFragment.OnDrawerMenuClickListener() {
            @Override
            public void onDrawerMenuClick(DrawerMenu drawerMenu) {
                handleMenuSelection(drawerMenu.getTag());
            }

            @Override
            public void closeDrawer() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        // A single transaction replaces both the drawer container and the content container, so
        // both fragments are attached on the same commit.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.left_drawer_container, mDrawerFragment);

        // Adding Fragment
        mHealthBoostersFragment = new HealthBoostersFragment();
        ft.replace(R.id.fragment_container, mHealthBoostersFragment);
        ft.commit();

        // Installs the icon animation and toggle listener first, then styles the four button
        // labels.
        initFloatingMenu();
        setFloatingButtonLabelAttributes();

        view.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                app.showToast("left");
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                app.showToast("right");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge count comes from the local database. Any failure there is only printed, so
        // resuming continues.
        try {
            int count = app.getDbHelper().getCountOfUnreadNotification();
            mDrawerFragment.setNotificationCount(count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume until a registration success sets the flag. A failure stores false,
        // so the next resume tries again.
        if (!app.getPreferences().isGCMRegistered()) registerDeviceForGCM();
    }

    /**
     * Asks the API for ad details and stores them in preferences. A null result triggers another
     * request straight away. onFailure does nothing, which leaves the not-available flag set so
     * the next onCreate retries.
     */
    private void getAdsDetails() {

        app.getAPIHelper().getAdsDetail(new APIHelper.OnRequestComplete() {
            @Override
            public void onSuccess(Object object) {
                AdsMain adsMain = (AdsMain) object;
                if (adsMain != null) {
                    app.getPreferences().setAdsDetails(adsMain);
                    app.getPreferences().setAdsDetailsNotAvailable(false);
                } else {
                    getAdsDetails();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }
        });
    }

    /**
     * Shared by the drawer listener and the floating buttons. The five listed content tags all go
     * to PostsActivity, with the tag passed as the MENU_TAG extra. RATE_US opens the market link
     * in whichever app handles it, and SHARE shows the share dialog. Any other tag does nothing.
     */
    private void handleMenuSelection(final DrawerMenu.Tag menuTag) {
        switch (menuTag) {
            case HEALTH_BENEFITS:
            case HOME_REMEDIES:
            case HEALTH_TIPS:
            case NOTIFICATIONS:
            case ABOUT_US:
                // Open the posts screen, then finish this one after a short delay
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, PostsActivity.class);
                        // The three flags start PostsActivity as the root of a cleared task.
                        // overridePendingTransition(0, 0) then suppresses the switch animation.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("MENU_TAG", menuTag);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                // Uses the same main-thread handler, so finish() runs 2000 ms after the start
                // request was queued.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);

                break;

            case RATE_US:
                try {
                    // Any failure to resolve or start the view intent, such as no installed app
                    // handling the link, is reported by toast instead of ending the activity.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.APP_MARKET_LINK));
                    startActivity(rateIntent);
                } catch (Exception e) {
                    app.showToast("Unable to Connect Try Again...");
                    e.printStackTrace();
                }
                break;

            case SHARE:
                shareAppLink();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore, so the toggle picks up the drawer's restored open or closed
        // state.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its configuration-dependent resources.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.health_booster, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer indicator disabled, the toggle does not consume the home item, so the
        // home case below handles the navigation icon.
        if (mActionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Any toolbar action first collapses the floating menu and cancels a pending back-to-exit
        // prompt, so a later back press starts the two-press sequence again.
        if (fabMenu != null && fabMenu.isOpened()) fabMenu.close(true);

        if (backSnackbar != null && backSnackbar.isShown()) {
            isBackPressed = false;
            backSnackbar.dismiss();
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
                break;
            // Uses the health-booster share text and sets no image, unlike shareAppLink.
            case R.id.menu_share:
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                shareDialogFragment.setTitle(getString(R.string.title_share_app));
                shareDialogFragment.setSubject(getString(R.string.subject_share_app));
                String shareText = getString(R.string.share_text_health_booster, AppConstants.APP_PLAY_STORE_LINK);
                shareDialogFragment.setShareText(shareText);
                shareDialogFragment.show(getSupportFragmentManager(), null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Each press does exactly one thing, in priority order: collapse the floating menu, close
        // the drawer, reload popular diseases when DataCache.stackValueOfHealthBoosters is above
        // 0, finish if a prompt is pending, otherwise show the prompt.
        if (fabMenu.isOpened()) {
            fabMenu.close(true);
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (DataCache.stackValueOfHealthBoosters > 0) {
            DataCache.stackValueOfHealthBoosters = 0;
            if (mHealthBoostersFragment != null) mHealthBoostersFragment.loadPopularDiseases();
        } else if (isBackPressed) {
            this.finish();
        } else {
            // Example: the first press shows this indefinite snackbar and sets isBackPressed. A
            // second press within BACK_PRESS_INTERVAL finishes the activity. If no second press
            // comes, the delayed runnable clears the flag and hides the snackbar, so the next
            // press prompts again.
            backSnackbar = Snackbar.make(mDrawerLayout, R.string.back_press_message, Snackbar.LENGTH_INDEFINITE);
            backSnackbar.show();
            isBackPressed = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isBackPressed = false;
                    backSnackbar.dismiss();
                }
            }, AppConstants.BACK_PRESS_INTERVAL);
        }
        System.gc();
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause, so the current drawer selection is written to preferences
        // each time the activity leaves the foreground.
        app.getPreferences().setLastDrawerMenuTag(mDrawerFragment.getSelectedMenuTag());
        super.onPause();
    }

    /**
     * Only collapses the menu; this button starts no navigation.
     */
    @OnClick(R.id.fab_food_disease)
    public void onFabFoodDiseaseClick() {
        fabMenu.close(true);
    }

    /**
     * Skips navigation and the analytics event when HEALTH_BENEFITS is already the drawer's
     * selected tag. Otherwise it marks the tag selected in the drawer before navigating, so the
     * drawer and the started screen agree.
     */
    @OnClick(R.id.fab_health_benefits)
    public void onFabHealthBenefitsClick() {
        fabMenu.close(true);
        if (DrawerMenu.Tag.HEALTH_BENEFITS != mDrawerFragment.getSelectedMenuTag()) {
            mDrawerFragment.setSelectedMenu(DrawerMenu.Tag.HEALTH_BENEFITS);
            handleMenuSelection(DrawerMenu.Tag.HEALTH_BENEFITS);

            Common.setActionEventViewBuilder(app, AppConstants.CATEGORY_HEALTH_BENEFITS, AppConstants.ACTION_HEALTH_BENEFITS_FAB_CLICK);
        }
    }

    /**
     * Same pattern as onFabHealthBenefitsClick, for HOME_REMEDIES.
     */
    @OnClick(R.id.fab_home_remedies)
    public void onFabHomeRemediesClick() {
        fabMenu.close(true);
        if (DrawerMenu.Tag.HOME_REMEDIES != mDrawerFragment.getSelectedMenuTag()) {
            mDrawerFragment.setSelectedMenu(DrawerMenu.Tag.HOME_REMEDIES);
            handleMenuSelection(DrawerMenu.Tag.HOME_REMEDIES);
            Common.setActionEventViewBuilder(app, AppConstants.CATEGORY_HOME_REMEDIES, AppConstants.ACTION_HOME_REMEDIES_FAB_CLICK);
        }
    }

    /**
     * Same pattern for HEALTH_TIPS, logged under the quick-tips analytics category.
     */
    @OnClick(R.id.fab_health_tips)
    public void onFabHealthTipsClick() {
        fabMenu.close(true);
        if (DrawerMenu.Tag.HEALTH_TIPS != mDrawerFragment.getSelectedMenuTag()) {
            mDrawerFragment.setSelectedMenu(DrawerMenu.Tag.HEALTH_TIPS);
            handleMenuSelection(DrawerMenu.Tag.HEALTH_TIPS);

            Common.setActionEventViewBuilder(app, AppConstants.CATEGORY_QUICK_TIPS, AppConstants.ACTION_QUICK_TIPS_FAB_CLICK);
        }
    }

    /**
     * Builds the menu icon's toggle animation. Both axes shrink from 1.0 to 0.2 in 50 ms, then
     * grow back to 1.0 in 150 ms, about 200 ms in all. The overshoot interpolator with tension 2
     * makes the regrowth swing past full size before settling.
     */
    private void initFloatingMenu() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) starts the growth when the shrink ends. The Y shrink has the same 50 ms
        // duration, so both axes move together.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Applies the expanded background whenever the animation starts while the menu is
                // not marked open.
                if (!fabMenu.isOpened()) {
                    fabMenu.setBackgroundResource(R.color.bg_fab_menu_expanded);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Each toggle hides the search field's keyboard, sets the background to match the
                // new open state and cancels a pending back-to-exit prompt.
                if (mHealthBoostersFragment != null && mHealthBoostersFragment.getSearchEditText() != null)
                    Common.hideKeyboard(activity, mHealthBoostersFragment.getSearchEditText());

                if (!fabMenu.isOpened()) {
                    fabMenu.setBackgroundResource(R.color.transparent);
                } else {
                    fabMenu.setBackgroundResource(R.color.bg_fab_menu_expanded);
                }
                if (backSnackbar != null && backSnackbar.isShown()) {
                    isBackPressed = false;
                    backSnackbar.dismiss();
                }

            }
        });

        fabMenu.setIconToggleAnimatorSet(set);
        // Touching outside the expanded menu closes it.
        fabMenu.setClosedOnTouchOutside(true);
    }

    /**
     * Gives all four buttons the same label background selector and text colour; called once from
     * onCreate after binding.
     */
    private void setFloatingButtonLabelAttributes() {
        fabFoodDisease.setBackgroundResource(R.drawable.selector_bg_fab_label);
        fabFoodDisease.setLabelTextColor(ContextCompat.getColor(activity, R.color.text));

        fabHealthBenefits.setBackgroundResource(R.drawable.selector_bg_fab_label);
        fabHealthBenefits.setLabelTextColor(ContextCompat.getColor(activity, R.color.text));

        fabHomeRemedies.setBackgroundResource(R.drawable.selector_bg_fab_label);
        fabHomeRemedies.setLabelTextColor(ContextCompat.getColor(activity, R.color.text));

        fabHealthTips.setBackgroundResource(R.drawable.selector_bg_fab_label);
        fabHealthTips.setLabelTextColor(ContextCompat.getColor(activity, R.color.text));
    }

    /**
     * Handles the drawer's SHARE entry. Unlike the toolbar share action, it uses the general share
     * text and attaches an image URL for the dialog.
     */
    private void shareAppLink() {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setTitle(getString(R.string.title_share_app));
        shareDialogFragment.setSubject(getString(R.string.subject_share_app));
        String shareText = getString(R.string.share_text_share_app, AppConstants.APP_PLAY_STORE_LINK);
        shareDialogFragment.setShareText(shareText);
        String shareImageUrl = "https://www.sample-site.example/images/logo.png";
        shareDialogFragment.setShareImageUrl(shareImageUrl);
        shareDialogFragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Runs only when the Play Services check passes. The token is fetched off the main thread, and
     * an IOException leaves it null. onPostExecute runs on the main thread and sends a non-empty
     * token to the server. Success or failure is recorded in preferences, which onResume reads to
     * decide whether to try again.
     */
    private void registerDeviceForGCM() {
        if (Common.checkPlayServices(activity)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String deviceToken = null;
                    InstanceID instanceID;
                    try {
                        instanceID = InstanceID.getInstance(activity);
                        deviceToken = instanceID.getToken(getString(R.string.gcm_project_id), "GCM", null);
                        app.getLogger().debug("GCM Device Token received");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return deviceToken;
                }

                @Override
                protected void onPostExecute(String deviceToken) {
                    super.onPostExecute(deviceToken);
                    if (!TextUtils.isEmpty(deviceToken)) {
                        app.getAPIHelper().registerGCM(deviceToken, "android", new APIHelper.OnRequestComplete() {
                            @Override
                            public void onSuccess(Object object) {
                                app.getLogger().debug("GCM Device registered on server " + object.toString());
                                app.getPreferences().setGCMRegistered(true);
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.getPreferences().setGCMRegistered(false);
                            }
                        });
                    }
                }
            }.execute();
        }
    }
}
