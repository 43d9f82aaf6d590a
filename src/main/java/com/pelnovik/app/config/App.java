/*
 * Application subclass that builds the app-wide helpers once in onCreate and exposes them through
 * the static instance returned by getInstance. It sets up Crashlytics, the instance, the logger,
 * database, API and preferences helpers, then installs the default EventBus. It records whether a
 * network is connected and registers a receiver for connectivity changes, which shares the
 * isInternetAvailable flag. Analytics trackers are created lazily on first request.
 */
package com.pelnovik.app.config;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelnovik.app.R;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.db.DBHelper;
import com.pelnovik.app.utils.Logger;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

public class App extends Application {
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static App instance;
    private Logger logger;
    private DBHelper dbHelper;
    private APIHelper apiHelper;
    private AppPreferences preferences;
    private EventBus mEventBus;
    /**
     * Stays false until checkInternetConnection runs in onCreate.
     */
    private boolean isInternetAvailable = false;
    private Tracker mTracker;
    private Tracker mActionTracker;

    public static App getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Assigned before the helpers are created, so code run from those init calls can already
        // reach getInstance.
        instance = this;
        // Logger must exist before checkInternetConnection below, which logs through it.
        logger = Logger.init();
        dbHelper = DBHelper.init(this);
        apiHelper = APIHelper.init(this);
        preferences = AppPreferences.init(this);
        // Events with no subscriber are neither logged nor reposted as NoSubscriberEvent, and
        // subscriber exceptions are not rethrown; installDefaultEventBus also makes this bus the
        // one EventBus.getDefault returns.
        mEventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .throwSubscriberException(false)
                .installDefaultEventBus();

        // A snapshot taken at startup; NetworkChangeReceiver runs it again on every connectivity
        // change.
        checkInternetConnection();
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    @Override
    public void onTerminate() {
        // The database helper is closed before the framework's own teardown.
        dbHelper.close();
        super.onTerminate();
    }

    /**
     * Creating the tracker under the lock ensures concurrent first calls share one instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.google_analytics_track_id));
        }
        return mTracker;
    }

    /**
     * Kept as a tracker object separate from getDefaultTracker's, built from the same resource id.
     */
    public synchronized Tracker getActionTracker() {
        if (mActionTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mActionTracker = analytics.newTracker(getString(R.string.google_analytics_track_id));
        }
        return mActionTracker;
    }

    public void checkInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        // A null active network, as in airplane mode, yields false.
        isInternetAvailable = activeNetwork != null && activeNetwork.isConnected();
        logger.info("isInternetAvailable: " + isInternetAvailable);
    }

    public synchronized DBHelper getDbHelper() {
        return dbHelper;
    }

    public synchronized Logger getLogger() {
        return logger;
    }

    public synchronized APIHelper getAPIHelper() {
        return apiHelper;
    }

    public synchronized AppPreferences getPreferences() {
        return preferences;
    }

    public synchronized EventBus getEventBus() {
        return mEventBus;
    }

    public synchronized boolean isInternetAvailable() {
        return isInternetAvailable;
    }

    public synchronized void setIsInternetAvailable(boolean isInternetAvailable) {
        this.isInternetAvailable = isInternetAvailable;
    }

    /**
     * A null message shows nothing; the application context lets a toast appear without an
     * activity.
     */
    public synchronized void showToast(String message){
        if(message != null) {
            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
        }
    }

    public synchronized void showToast(int resId){
        String message = getString(resId);
        if(message != null) {
            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
        }
    }
}
