/*
 * Wraps the default SharedPreferences behind typed accessors for app settings, and init keeps one
 * shared instance. Each public method maps one setting to a key through a private get or set
 * helper, and each set helper commits its own editor. Doubles are stored as strings, and the ads
 * settings are stored as JSON produced by Gson. Clearing the login user also removes the stored
 * cookies, which keeps the login and cookie settings in step.
 */
package com.pelnovik.app.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelnovik.app.dtos.AdsMain;
import com.pelnovik.app.models.DrawerMenu;

import java.util.HashSet;

/**
 * Each private setter calls commit(), which writes to disk synchronously, so every public setter
 * costs one disk write.
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {
    protected SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Holds the object built by the first init call; later contexts are ignored.
     */
    private static AppPreferences instance;

    private static final String KEY_LAST_DRAWER_MENU = "KEY_LAST_DRAWER_MENU";
    private static final String IS_GCM_REGISTERED = "IS_GCM_REGISTERED";
    private static final String INTERSTITIAL_ADS_OCCURRENCE = "INTERSTITIAL_ADS_OCCURRENCE";
    private static final String ADS_DETAILS = "ADS_DETAILS";
    private static final String IS_ADS_DETAILS_AVAILABLE = "IS_ADS_DETAILS_AVAILABLE";
    private static final String LOGIN_USER = "LOGIN_USER";
    private static final String IS_F_UPDATE = "IS_F_UPDATE";
    private static final String COOKIES = "COOKIES";
    private static final String MUTE_NOTIFICATIONS = "MUTE_NOTIFICATIONS";

    public static AppPreferences init(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    /**
     * Direct construction gives a separate wrapper over the same default preferences file, so it
     * reads and writes the same values as the shared instance.
     */
    public AppPreferences(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private int getInteger(String preferenceName, int defaultValue) {
        return sharedPreferences.getInt(preferenceName, defaultValue);
    }

    private String getString(String preferenceName, String defaultValue) {
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    private boolean getBoolean(String preferenceName, boolean defaultValue) {
        return sharedPreferences.getBoolean(preferenceName, defaultValue);
    }

    /**
     * SharedPreferences has no double type, so the value round-trips through text: setDouble(2.5)
     * stores "2.5" and this parses it back. A stored value that is not numeric throws
     * NumberFormatException.
     */
    private double getDouble(String preferenceName, double defaultValue) {
        return Double.parseDouble(sharedPreferences.getString(preferenceName, String.valueOf(defaultValue)));
    }

    private long getLong(String preferenceName, long defaultValue) {
        return sharedPreferences.getLong(preferenceName, defaultValue);
    }

    private HashSet<String> getHashSetString(String preferenceName, HashSet<String> defaultValue) {
        return (HashSet<String>) sharedPreferences.getStringSet(preferenceName, defaultValue);
    }

    /**
     * Passing null removes the key, which setLoginUser relies on to clear cookies.
     */
    private void setHashSetString(String preferenceName, HashSet<String> value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(preferenceName, value);
        editor.commit();
    }

    private void setInteger(String preferenceName, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(preferenceName, value);
        editor.commit();
    }

    private void setString(String preferenceName, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, value);
        editor.commit();
    }

    private void setBoolean(String preferenceName, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preferenceName, value);
        editor.commit();
    }

    private void setDouble(String preferenceName, double value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, String.valueOf(value));
        editor.commit();
    }

    private void setLong(String preferenceName, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(preferenceName, value);
        editor.commit();
    }

    public DrawerMenu.Tag getLastDrawerMenuTag(){
        return DrawerMenu.Tag.COMMON_FEEDS;
    }

    /**
     * Stored as the enum ordinal, so reordering Tag's constants changes which tag an already
     * stored number means.
     */
    public void setLastDrawerMenuTag(DrawerMenu.Tag tag) {
        setInteger(KEY_LAST_DRAWER_MENU, tag.ordinal());
    }

    public boolean isGCMRegistered() {
        return getBoolean(IS_GCM_REGISTERED, false);
    }

    public void setGCMRegistered(boolean isGCMRegistered) {
        setBoolean(IS_GCM_REGISTERED, isGCMRegistered);
    }

    /**
     * Returns 1 when no value has been saved.
     */
    public int getInterstitialAdsOccurrence() {
        return getInteger(INTERSTITIAL_ADS_OCCURRENCE, 1);
    }

    public void setInterstitialAdsOccurrence(int adsOccurrence) {
        setInteger(INTERSTITIAL_ADS_OCCURRENCE, adsOccurrence);
    }

    /**
     * Returns null when nothing is stored or the JSON fails to parse; parse errors are printed,
     * not rethrown.
     */
    public AdsMain getAdsDetails(){
        AdsMain adsMain = null;
        Gson gson = new Gson();
        String adsJString = getString(ADS_DETAILS, null);

        if (adsJString != null) {
            try {
                adsMain = gson.fromJson(adsJString, AdsMain.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return adsMain;
    }

    /**
     * A null adsMain serializes to "null", which getAdsDetails reads back as null. If
     * serialization throws, a null string is stored, which removes the key.
     */
    public void setAdsDetails(AdsMain adsMain){
        Gson gson = new Gson();
        String adsJString = null;
        try {
            adsJString = gson.toJson(adsMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setString(ADS_DETAILS, adsJString);
    }

    /**
     * Returns true until a value is saved, so ads details count as not available on a fresh
     * install.
     */
    public boolean isAdsDetailsNotAvailable() {
        return getBoolean(IS_ADS_DETAILS_AVAILABLE, true);
    }

    public void setAdsDetailsNotAvailable(boolean isNotAvailable) {
        setBoolean(IS_ADS_DETAILS_AVAILABLE, isNotAvailable);
    }

    /**
     * A null or empty user also removes COOKIES: setLoginUser("") stores "" and getCookies then
     * returns a new empty set.
     */
    public void setLoginUser(final String loginUser) {
        setString(LOGIN_USER, loginUser);
        if(loginUser == null || loginUser.isEmpty()){
            setHashSetString(COOKIES, null);
        }
    }

    /**
     * Returns "" when no user has been saved.
     */
    public String getLoginUser() {
        return getString(LOGIN_USER, "");
    }

    /**
     * The default is a new empty set, so the result is never null.
     */
    public HashSet<String> getCookies() {
        return getHashSetString(COOKIES, new HashSet<String>());
    }

    public void setCookies(HashSet<String> cookies) {
        setHashSetString(COOKIES, cookies);
    }

    public void setForceUpdate(final boolean isForceUpdate) {
        setBoolean(IS_F_UPDATE, isForceUpdate);
    }

    /**
     * Returns false when unset.
     */
    public boolean isForceUpdate() {
        return getBoolean(IS_F_UPDATE, false);
    }

    public void setMuteNotifications(boolean isMute) {
        setBoolean(MUTE_NOTIFICATIONS, isMute);
    }

    public boolean isMuteNotification() {
        return getBoolean(MUTE_NOTIFICATIONS, false);
    }
}
