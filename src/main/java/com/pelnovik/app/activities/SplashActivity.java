/*
 * Shows the splash layout and decides which screen follows. onCreate resets a stored counter,
 * posts the jump to PostsActivity on the main looper, fetches ad details into preferences and, for
 * a logged-in user, refills the cached favourite, like and read lists from the database on a
 * background thread while refreshing auth. onResume marks the activity alive and asks the server
 * for the app version, whose answer either opens UpdateActivity or closes the splash. onPause
 * clears the flag, so the posted jump launches PostsActivity only if it runs while the activity is
 * resumed.
 */
package com.pelnovik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.dtos.AppVersionDTO;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;

public class SplashActivity extends AppCompatActivity {

    private App app;
    private Activity activity;
    /**
     * Written in onResume and onPause and read by the loadApp runnable, all on the main thread.
     */
    private boolean isActivityAlive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        app = (App) getApplication();
        activity = this;

        // Sets the stored interstitial occurrence value back to zero each time the splash is
        // created.
        app.getPreferences().setInterstitialAdsOccurrence(0);

        loadApp();

        getAdsDetails();

        // The cache refill and auth refresh run only when a non-empty login user string is stored.
        if (!app.getPreferences().getLoginUser().isEmpty()) {
            // Each list is cleared before being refilled off the main thread, so a reader of
            // DataCache during the refill can find it empty or partly filled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataCache.getFavList().clear();
                    DataCache.getFavList().addAll(app.getDbHelper().getAllFavPosts());
                    DataCache.getLikeList().clear();
                    DataCache.getLikeList().addAll(app.getDbHelper().getAllLikePosts());
                    DataCache.getReadList().clear();
                    DataCache.getReadList().addAll(app.getDbHelper().getAllReadPosts());
                }
            }).start();
            app.getAPIHelper().refreshAuth();
        }

        Common.setScreenViewBuilder(getString(R.string.splash_screen), app);
    }

    private void getAdsDetails() {

        app.getAPIHelper().getAdsDetail(new APIHelper.OnRequestComplete() {
            @Override
            public void onSuccess(Object responseObject) {
                // A null response leaves the previously stored ad details untouched, and a failure
                // is ignored.
                AdsMain adsList = (AdsMain) responseObject;
                if (adsList != null) {
                    app.getPreferences().setAdsDetails(adsList);
                    app.getPreferences().setAdsDetailsNotAvailable(false);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivityAlive = true;
        // Runs on every resume, so coming back to the splash repeats the version check.
        app.getAPIHelper().checkAppVersion(new APIHelper.OnRequestComplete<AppVersionDTO>() {
            @Override
            public void onSuccess(AppVersionDTO dto) {
                try {
                    PackageInfo pInfo = app.getPackageManager().getPackageInfo(getPackageName(), 0);
                    int verCode = pInfo.versionCode;
                    // Example: installed versionCode 41 against a server build 42 shows the update
                    // screen. Equal or higher clears a saved force flag and closes the splash.
                    if (verCode < dto.getAndroid().getBuildNo()) {
                        updateApp(dto.getAndroid().isForceUpdate());
                    } else {
                        app.getPreferences().setForceUpdate(false);
                        finish();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the own package lookup fails, the splash just closes as if no update were
                    // needed.
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onFailure(String message) {
                // When the request fails, a force flag saved by an earlier updateApp call reopens
                // the forced update screen; otherwise the splash closes.
                if (app.getPreferences().isForceUpdate()) {
                    updateApp(true);
                } else {
                    finish();
                }
            }
        });
    }

    public void loadApp() {
        // SPLASH_INTERVAL is zero, which still defers the jump until the main looper finishes its
        // current work, after this launch's onResume.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActivityAlive) {
                    // NUTRITION_NEWS is swapped for COMMON_FEEDS, so the splash never reopens the
                    // posts screen on that tag.
                    DrawerMenu.Tag menuTag = app.getPreferences().getLastDrawerMenuTag();
                    if (menuTag == DrawerMenu.Tag.NUTRITION_NEWS)
                        menuTag = DrawerMenu.Tag.COMMON_FEEDS;
                    Intent mainIntent = new Intent(activity, PostsActivity.class);
                    mainIntent.putExtra("MENU_TAG", menuTag);
                    // Starting PostsActivity in a cleared task removes the splash from the back
                    // stack.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                    overridePendingTransition(0, 0);
                }
            }
        }, AppConstants.SPLASH_INTERVAL);
    }


    /**
     * Saves isForced before opening UpdateActivity, so a later failed version check still sees it.
     */
    public void updateApp(final boolean isForced) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                app.getPreferences().setForceUpdate(isForced);
                Intent mainIntent = new Intent(activity, UpdateActivity.class);
                mainIntent.putExtra("APP_FORCE_UPDATRE", isForced);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);

                // This Handler uses the current thread's looper, which is the main one here, so
                // finish runs in a later message after startActivity has been handled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 0);
            }
        }, 0);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops a still-pending loadApp runnable from launching PostsActivity while the splash is
        // not in the foreground.
        isActivityAlive = false;
    }
}
