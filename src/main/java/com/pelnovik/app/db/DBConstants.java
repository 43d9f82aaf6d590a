/*
 * Holds the SQLite schema as string constants. Table-name holder classes and two column-name
 * interfaces supply the identifiers, which are concatenated with space-padded type and constraint
 * fragments into CREATE TABLE statements for six tables, plus matching DROP TABLE IF EXISTS
 * statements. Posts and CommonFeed share one full column set; Favorites, Read and Like keep only
 * id, post_id and type; the notification table has its own column set.
 */
package com.pelnovik.app.db;

public class DBConstants {

    public static final String DATABASE_NAME = "PelnoVik.db";

    /**
     * Schema version kept beside the statements below, which hold no migration steps of their own,
     * only whole CREATE and DROP commands.
     */
    public static final int DATABASE_VERSION = 6;

    //Data Types

    private static final String BOOLEAN = " BOOLEAN ";

    /**
     * Each fragment is padded with spaces on both sides, so plain concatenation with column names
     * never runs two tokens together; the doubled spaces this produces are harmless in SQL.
     */
    private static final String INTEGER = " INTEGER ";

    private static final String TEXT = " TEXT ";

    /**
     * Used only after INTEGER PRIMARY KEY in the notification table, the one column form where
     * SQLite accepts AUTOINCREMENT.
     */
    private static final String AUTOINCREMENT = " AUTOINCREMENT ";

    private static final String PRIMARY_KEY = " PRIMARY KEY ";

    /**
     * Applied to post_id in the Posts, CommonFeed, Favorites, Read and Like tables, so a second
     * plain insert for the same post id fails with a constraint error.
     */
    private static final String UNIQUE = " UNIQUE ";

    private static final String NOT_NULL = " NOT NULL ";

    //Short Cuts for Create/Drop Table Command

    public static final String CREATE_POSTS_TABLE = " CREATE TABLE "+ PostsTable.TABLE_NAME +" ( "+
            BaseColumns.ID + INTEGER + PRIMARY_KEY +" , "+
            BaseColumns.POST_ID + INTEGER + UNIQUE +" , "+
            BaseColumns.IMAGE_URL + TEXT +" , "+
            BaseColumns.TITLE + TEXT +" , "+
            BaseColumns.SLUG + TEXT +" , "+
            BaseColumns.LINK + TEXT +" , "+
            BaseColumns.EXCERPT + TEXT +" , "+
            BaseColumns.CONTENT + TEXT +" , "+
            BaseColumns.MENU_SLUG + TEXT +" , "+
            BaseColumns.CATEGORY_NAME + TEXT +" , "+
            BaseColumns.DATE_GMT + TEXT +" , "+
            BaseColumns.TIMESTAMP + INTEGER +" , "+
            BaseColumns.RELATED_POST_IDS + TEXT +" , "+
            BaseColumns.SOURCE + TEXT +" , "+
            BaseColumns.SOURCE_URL + TEXT +" , "+
            BaseColumns.HEALTH_TIPS_TAG + TEXT +" , "+
            BaseColumns.TYPE + TEXT +" , "+
            BaseColumns.LIKE_COUNT + INTEGER +" ) ";



    /**
     * Same columns in the same order as the Posts table, so both tables can be read with the same
     * BaseColumns names; keep the two lists in step.
     */
    public static final String CREATE_COMMON_TABLE = " CREATE TABLE "+ CommonFeedsTable.TABLE_NAME +" ( "+
            BaseColumns.ID + INTEGER + PRIMARY_KEY +" , "+
            BaseColumns.POST_ID + INTEGER + UNIQUE +" , "+
            BaseColumns.IMAGE_URL + TEXT +" , "+
            BaseColumns.TITLE + TEXT +" , "+
            BaseColumns.SLUG + TEXT +" , "+
            BaseColumns.LINK + TEXT +" , "+
            BaseColumns.EXCERPT + TEXT +" , "+
            BaseColumns.CONTENT + TEXT +" , "+
            BaseColumns.MENU_SLUG + TEXT +" , "+
            BaseColumns.CATEGORY_NAME + TEXT +" , "+
            BaseColumns.DATE_GMT + TEXT +" , "+
            BaseColumns.TIMESTAMP + INTEGER +" , "+
            BaseColumns.RELATED_POST_IDS + TEXT +" , "+
            BaseColumns.SOURCE + TEXT +" , "+
            BaseColumns.SOURCE_URL + TEXT +" , "+
            BaseColumns.HEALTH_TIPS_TAG + TEXT +" , "+
            BaseColumns.TYPE + TEXT +" , "+
            BaseColumns.LIKE_COUNT + INTEGER +" ) ";

    /**
     * Expands to " CREATE TABLE Favorites ( id INTEGER  PRIMARY KEY  , post_id INTEGER  UNIQUE  ,
     * type TEXT  ) "; as INTEGER PRIMARY KEY, id is filled by SQLite when an insert omits it.
     */
    public static final String CREATE_FAVORITES_TABLE = " CREATE TABLE "+ FavTable.TABLE_NAME +" ( "+
            BaseColumns.ID + INTEGER + PRIMARY_KEY +" , "+
            BaseColumns.POST_ID + INTEGER + UNIQUE +" , "+
            BaseColumns.TYPE + TEXT +" ) ";

    public static final String CREATE_READ_TABLE = " CREATE TABLE "+ ReadTable.TABLE_NAME +" ( "+
            BaseColumns.ID + INTEGER + PRIMARY_KEY +" , "+
            BaseColumns.POST_ID + INTEGER + UNIQUE +" , "+
            BaseColumns.TYPE + TEXT +" ) ";

    public static final String CREATE_LIKE_TABLE = " CREATE TABLE "+ LikeTable.TABLE_NAME +" ( "+
            BaseColumns.ID + INTEGER + PRIMARY_KEY +" , "+
            BaseColumns.POST_ID + INTEGER + UNIQUE +" , "+
            BaseColumns.TYPE + TEXT +" ) ";

    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted notification; time_stamp and
     * seen are declared TEXT, so they are written and compared as strings.
     */
    public static final String CREATE_NOTIFICATION_TABLE = " CREATE TABLE "+ NotificationTable.TABLE_NAME +" ( "+
            NotificationBaseColumns.ID + INTEGER + PRIMARY_KEY + AUTOINCREMENT +" , "+
            NotificationBaseColumns.TITLE + TEXT +" , "+
            NotificationBaseColumns.MESSAGE + TEXT +" , "+
            NotificationBaseColumns.SCREEN_NAME + TEXT +" , "+
            NotificationBaseColumns.POST_SLUG_NAME + TEXT +" , "+
            NotificationBaseColumns.TIME_STAMP + TEXT +" , "+
            NotificationBaseColumns.SEEN + TEXT +" ) ";


    /**
     * IF EXISTS makes each drop a no-op when the table is absent, so these can run on a database
     * that never had the table.
     */
    public static final String DROP_POSTS_TABLE = " DROP TABLE IF EXISTS "+ PostsTable.TABLE_NAME;
    public static final String DROP_COMMON_TABLE = " DROP TABLE IF EXISTS "+ CommonFeedsTable.TABLE_NAME;

    public static final String DROP_FAVORITES_TABLE = " DROP TABLE IF EXISTS "+ FavTable.TABLE_NAME;
    public static final String DROP_READ_TABLE = " DROP TABLE IF EXISTS "+ ReadTable.TABLE_NAME;
    public static final String DROP_LIKE_TABLE = " DROP TABLE IF EXISTS "+ LikeTable.TABLE_NAME;
    public static final String DROP_NOTIFICATION_TABLE = " DROP TABLE IF EXISTS "+ NotificationTable.TABLE_NAME;


    /**
     * Each holder class supplies only TABLE_NAME; implementing BaseColumns also lets column names
     * be reached through it, for example PostsTable.TITLE.
     */
    public class PostsTable implements BaseColumns {
        public static final String TABLE_NAME = "Posts";

    }


    public class CommonFeedsTable implements BaseColumns {
        public static final String TABLE_NAME = "CommonFeed";

    }

    public class FavTable implements BaseColumns {
        public static final String TABLE_NAME = "Favorites";

    }

    public class ReadTable implements BaseColumns {
        public static final String TABLE_NAME = "Read";

    }

    public class LikeTable implements BaseColumns {
        public static final String TABLE_NAME = "Like";

    }

    /**
     * Column names shared by five tables; these strings are the stored column names, so renaming
     * one no longer matches databases already created.
     */
    public interface BaseColumns {
        public static final String ID = "id";
        public static final String POST_ID = "post_id";
        public static final String IMAGE_URL = "image_url";
        public static final String TITLE = "title";
        public static final String SLUG = "slug";
        public static final String LINK = "link";
        public static final String EXCERPT = "excerpt";
        public static final String CONTENT = "content";
        public static final String MENU_SLUG = "menu_slug";
        public static final String CATEGORY_NAME = "category_name";
        public static final String DATE_GMT = "date_gmt";
        public static final String TIMESTAMP = "timestamp";
        public static final String RELATED_POST_IDS = "related_post_ids";
        public static final String SOURCE = "source";
        public static final String SOURCE_URL = "sourceUrl";
        public static final String HEALTH_TIPS_TAG = "healthTipsTag";
        public static final String TYPE = "type";
        public static final String LIKE_COUNT = "like_count";
    }

    public class NotificationTable implements NotificationBaseColumns {
        public static final String TABLE_NAME = "notification_table";
    }

    /**
     * Column set used only by the notification table; its ID has the same name, id, as in
     * BaseColumns, but belongs to a different table.
     */
    public interface NotificationBaseColumns {
        public static final String ID = "id";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String SCREEN_NAME = "screen_name";
        public static final String POST_SLUG_NAME = "post_slug_name";
        public static final String TIME_STAMP = "time_stamp";
        public static final String SEEN = "seen";
    }
}
