/*
 * Shared constants declared in an interface, so each one is implicitly public static final. They
 * cover event category and action labels, paging and timing values, image sizes, store links, push
 * payload keys and screen names, and tuning numbers for ads and lists.
 */
package com.pelnovik.app.utils;

public interface AppConstants {

    String CATEGORY_ALL_SCREEN = "ALL SCREEN";
    String CATEGORY_COMMON_FEEDS = "COMMON FEEDS";
    String CATEGORY_HEALTH_BENEFITS = "HEALTH BENEFITS";
    String CATEGORY_HOME_REMEDIES = "HOME REMEDIES";
    String CATEGORY_NUTRITION_NEWS = "NUTRITION NEWS";
    String CATEGORY_QUICK_TIPS = "QUICK TIPS";
    String CATEGORY_HEALTH_BOOSTER = "HEALTH BOOSTER";
    String CATEGORY_FAVORITES = "FAVORITES";
    String CATEGORY_READ = "READ";
    String CATEGORY_NOTIFICATION = "NOTIFICATION";
    String CATEGORY_ABOUT_US = "ABOUT US";
    String CATEGORY_PRIVACY_POLICY = "PRIVACY POLICY";
    String CATEGORY_SHARE = "SHARE";

    String ACTION_COMMON_FEED_LIST = "COMMON FEED LIST SCREEN";
    String ACTION_HEALTH_BENEFITS_LIST = "HEALTH BENEFITS LIST SCREEN";
    String ACTION_HOME_REMEDIES_LIST = "HOME REMEDIES LIST SCREEN";
    String ACTION_NUTRITION_NEWS_LIST = "NUTRITION NEWS LIST SCREEN";
    String ACTION_QUICK_TIPS = "QUICK TIPS LIST SCREEN";
    String ACTION_HEALTH_BOOSTER_SCREEN = "HEALTH BOOSTER SCREEN";
    String ACTION_FAVORITE_SCREEN = "FAVORITE SCREEN";
    String ACTION_READ_SCREEN = "READ SCREEN";
    String ACTION_NOTIFICATION = "NOTIFICATION LIST SCREEN";
    String ACTION_PRIVACY_POLICY_SCREEN = "PRIVACY POLICY SCREEN";
    String ACTION_ABOUT_US_SCREEN = "ABOUT US SCREEN";

    /**
     * Per-screen action names here and in the groups below share one string each. Events from
     * different screens can therefore be told apart only by their category, not by the action
     * text.
     */
    String ACTION_COMMON_FEEDS_FAB_CLICK = "FAB BUTTON CLICK";
    String ACTION_HEALTH_BENEFITS_FAB_CLICK = "FAB BUTTON CLICK";
    String ACTION_HOME_REMEDIES_FAB_CLICK = "FAB BUTTON CLICK";
    String ACTION_NUTRITION_NEWS_FAB_CLICK = "FAB BUTTON CLICK";
    String ACTION_QUICK_TIPS_FAB_CLICK = "FAB BUTTON CLICK";
    String ACTION_HEALTH_BOOSTER_FAB_CLICK = "FAB BUTTON CLICK";

    String ACTION_HEALTH_BENEFITS_SEARCH = "SEARCH";
    String ACTION_HOME_REMEDIES_SEARCH = "SEARCH";
    String ACTION_NUTRITION_NEWS_SEARCH = "SEARCH";
    String ACTION_QUICK_TIPS_SEARCH = "SEARCH";
    String ACTION_FAVORITE_SEARCH = "SEARCH";
    String ACTION_NOTIFICATION_SEARCH = "SEARCH";
    String ACTION_PRIVACY_POLICY_SEARCH = "SEARCH";
    String ACTION_ABOUT_US_SEARCH = "SEARCH";

    /**
     * "SHARE" and "SHARE APP" are distinct values, so these two groups remain separate actions
     * within each category.
     */
    String ACTION_HEALTH_BENEFITS_SHARE = "SHARE";
    String ACTION_HOME_REMEDIES_SHARE = "SHARE";
    String ACTION_NUTRITION_NEWS_SHARE = "SHARE";
    String ACTION_QUICK_TIPS_SHARE = "SHARE";
    String ACTION_HEALTH_BENEFITS_SHARE_APP = "SHARE APP";
    String ACTION_HOME_REMEDIES_SHARE_APP = "SHARE APP";
    String ACTION_NUTRITION_NEWS_SHARE_APP = "SHARE APP";
    String ACTION_QUICK_TIPS_SHARE_APP = "SHARE APP";
    String ACTION_FAVORITE_SHARE_APP = "SHARE APP";
    String ACTION_NOTIFICATION_SHARE_APP = "SHARE APP";
    String ACTION_ABOUT_US_SHARE_APP = "SHARE APP";
    String ACTION_PRIVACY_POLICY_SHARE_APP = "SHARE APP";


    String ACTION_HEALTH_BENEFITS_POST_DETAIL = "POST DETAIL";
    String ACTION_HEALTH_BENEFITS_CATEGORY_CLICK = "CATEGORY CLICK";
    String ACTION_HOME_REMEDIES_POST_DETAIL = "POST DETAIL";
    String ACTION_HOME_REMEDIES_CATEGORY_CLICK = "CATEGORY CLICK";
    String ACTION_NOTIFICATION_OPEN_POST = "NOTIFICATION ITEM CLICK";
    String ACTION_NOTIFICATION_RECEIVED = "NOTIFICATION RECEIVED";


    /**
     * Ten posts per page, and paging starts at page 1 by default.
     */
    int PER_PAGE_POSTS_COUNT = 10;
    int POSTS_DEFAULT_PAGE_NUMBER = 1;

    long SPLASH_INTERVAL = 0;
    long BACK_PRESS_INTERVAL = 2000;
    /**
     * Check of the value: 15 × 24 × 3600 × 1000 = 1,296,000,000. That fits in an int, but the
     * constant is declared long.
     */
    long SYNC_REFRESH_INTERVAL = 1296000000; //1,296,000,000ms = 15 days in milliseconds

    /**
     * Width and height for resized images, a 380 by 240 shape (19:12).
     */
    int PICASSO_IMAGE_WIDTH = 380;
    int PICASSO_IMAGE_HEIGHT = 240;

    int TIME_INTERVAL_TO_MARK_POST_AS_READ = 15;

    String APP_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=com.pelnovik.app";
    String APP_MARKET_LINK = "market://details?id=com.pelnovik.app";

    int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Push payload key that GCMReceiver reads from the message bundle. The SCREEN_NAME values are
     * the names it can carry, and general is used when it is empty.
     */
    String GCM_SCREEN_NAME = "screen_name";
    String SCREEN_NAME_GENERAL = "general";
    String SCREEN_NAME_NUTRITION_NEWS = "nutrition_news";
    String SCREEN_NAME_HEALTH_BENEFITS = "health_benefits";
    String SCREEN_NAME_HOME_REMEDIES = "home_remedies";
    String SCREEN_NAME_QUICK_TIPS = "quick_tips";
    String SCREEN_NAME_HEALTH_BOOSTERS = "health_boosters";
    String SCREEN_NAME_HEALTH_BENEFITS_DETAIL = "health_benefits_detail";
    String SCREEN_NAME_NUTRITION_NEWS_DETAIL = "nutrition_news_detail";
    String SCREEN_NAME_HOME_REMEDIES_DETAIL = "home_remedies_detail";
    String SCREEN_NAME_QUICK_TIPS_DETAIL = "quick_tips_detail";
    String SCREEN_NAME_NOTIFICATION = "notifications";
    String GCM_POST_SLUG_NAME = "post_slug";

    /**
     * The "title" and "message" payload keys that GCMReceiver reads.
     */
    String GCM_TITLE = "title";
    String GCM_MESSAGE = "message";



    int NEW_POSTS_THRESHOLD_COUNT = 3;
    int NEW_POSTS_VIEW_MARGIN = 28;

    int INTERSTITIAL_ADS_OCCURRENCE_DEFAULT_VALUE = 1;

    int RELATED_POSTS_COUNT = 4;
}
