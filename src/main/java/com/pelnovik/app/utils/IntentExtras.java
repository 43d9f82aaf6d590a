/*
 * String keys for Intent extras, shared by the component that puts each value and the one that
 * reads it. Only the string value is sent in the Intent.
 */
package com.pelnovik.app.utils;

public interface IntentExtras {
    String GCM_SCREEN_NAME = "GCM_SCREEN_NAME";
    String GCM_POST_SLUG_NAME = "GCM_POST_SLUG_NAME";
    String GCM_TIMESTAMP = "GCM_TIMESTAMP";
    String BROWSER_URL = "BROWSER_URL";
    String POST_SLUG = "POST_SLUG";
    String POSITION = "POSITION";
    String POST = "POST";

    String IS_FROM_GCM = "IS_FROM_GCM";
    String MENU_TAG = "MENU_TAG";

    String CATEGORY_NAME = "CATEGORY_NAME";
    String SHOW_CATEGORY = "SHOW_CATEGORY";
    String SHOW_RELATED_POSTS = "SHOW_RELATED_POSTS";
    String LOGIN = "LOGIN";
    String IS_SHARED_POST = "IS_SHARED_POST";

    String APP_VERSION = "APP_VERSION";
    /**
     * The receiver matches on this string value, so both sides should use the constant.
     */
    String APP_FORCE_UPDATE = "APP_FORCE_UPDATRE";

}
