/*
 * Keeps a local SQLite cache of downloaded posts, per-post user marks and received notifications,
 * all reached through one shared helper returned by init. Server posts go into Posts (tagged with
 * a menu slug) or CommonFeed (untagged); both tables have the same columns, so getPost turns a row
 * from either into a Post. Rows are keyed by a UNIQUE post_id and written with conflict-replace,
 * so saving a post again overwrites its row. Feeds are read newest first, ten rows at a time,
 * either by page offset or by asking for rows older than a given timestamp. Favorites, Read and
 * Like hold only a post id and type, and notification_table keeps its seen flag as the text 'true'
 * or 'false'.
 */
package com.pelnovik.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.Notif;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.DataCache;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Opens the database file and runs every query for the app; callers obtain it only through init
 * because the constructor is private.
 */
public class DBHelper extends SQLiteOpenHelper{

    /**
     * Supplies the application context for opening the database and the logger that nearly every
     * method writes its SQL and results to.
     */
    private App app;

    /**
     * The single shared helper; it stays null until the first init call.
     */
    private static DBHelper instance;

    /**
     * Builds the helper on the first call; every later call returns that same object and ignores
     * the App it is given.
     */
    public static DBHelper init(App app){
        if(instance == null)
            instance = new DBHelper(app);
        return instance;
    }


    private DBHelper(App app) {
        // The name and version identify the database file; any version change on an existing
        // install runs onUpgrade, which empties every table.
        super(app.getApplicationContext(), "PelnoVik.db", null, 6);
        this.app = app;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In Posts, id is the rowid alias, and post_id UNIQUE is the column that conflict-replace
        // inserts collide on, so each server post has at most one row. timestamp holds epoch
        // milliseconds parsed from date_gmt and drives all feed ordering and paging.
        String sql = " CREATE TABLE Posts ( "+
                " id INTEGER  PRIMARY KEY  , "+
                " post_id INTEGER  UNIQUE  , "+
                " image_url TEXT  , "+
                " title TEXT  , "+
                " slug TEXT  , "+
                " link TEXT  , "+
                " excerpt TEXT  , "+
                " content TEXT  , "+
                " menu_slug TEXT  , "+
                " category_name TEXT  , "+
                " date_gmt TEXT  , "+
                " timestamp INTEGER  , "+
                " related_post_ids TEXT  , "+
                " source TEXT  , "+
                " sourceUrl TEXT  , "+
                " healthTipsTag TEXT  , "+
                " type TEXT  , "+
                " like_count INTEGER  "+
                ") ";
        db.execSQL(sql);
        // The AUTOINCREMENT id is never supplied by insertNotificationData, so notification
        // inserts never conflict; seen is TEXT and is compared against the strings 'true' and
        // 'false'.
        sql = " CREATE TABLE notification_table ( "+
                " id INTEGER  PRIMARY KEY  AUTOINCREMENT  , "+
                " title TEXT  , "+
                " message TEXT  , "+
                " screen_name TEXT  , "+
                " post_slug_name TEXT  , "+
                " time_stamp TEXT  , "+
                " seen TEXT  "+
                ") ";
        db.execSQL(sql);
        // Favorites, Read and Like share this three-column shape, so the same FavoritesDTO carries
        // rows from any of them.
        sql = " CREATE TABLE Favorites ( "+
                " id INTEGER  PRIMARY KEY  , "+
                " post_id INTEGER  UNIQUE  , "+
                " type TEXT  "+
                ") ";
        db.execSQL(sql);
        sql = " CREATE TABLE Read ( "+
                " id INTEGER  PRIMARY KEY  , "+
                " post_id INTEGER  UNIQUE  , "+
                " type TEXT  "+
                ") ";
        db.execSQL(sql);
        // CommonFeed repeats the Posts columns one for one so that getPost can read its rows;
        // menu_slug is present but insertCommonPostData never fills it.
        sql = " CREATE TABLE CommonFeed ( "+
                " id INTEGER  PRIMARY KEY  , "+
                " post_id INTEGER  UNIQUE  , "+
                " image_url TEXT  , "+
                " title TEXT  , "+
                " slug TEXT  , "+
                " link TEXT  , "+
                " excerpt TEXT  , "+
                " content TEXT  , "+
                " menu_slug TEXT  , "+
                " category_name TEXT  , "+
                " date_gmt TEXT  , "+
                " timestamp INTEGER  , "+
                " related_post_ids TEXT  , "+
                " source TEXT  , "+
                " sourceUrl TEXT  , "+
                " healthTipsTag TEXT  , "+
                " type TEXT  , "+
                " like_count INTEGER  "+
                ") ";
        db.execSQL(sql);
        sql = " CREATE TABLE Like ( "+
                " id INTEGER  PRIMARY KEY  , "+
                " post_id INTEGER  UNIQUE  , "+
                " type TEXT  "+
                ") ";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The old and new version numbers are ignored: every upgrade drops all six tables and
        // rebuilds them empty, discarding favorites, reads, likes and notifications together with
        // cached posts.
        String sql = " DROP TABLE IF EXISTS Posts";
        db.execSQL(sql);
        sql = " DROP TABLE IF EXISTS notification_table";
        db.execSQL(sql);
        sql = " DROP TABLE IF EXISTS Favorites";
        db.execSQL(sql);
        sql = " DROP TABLE IF EXISTS Read";
        db.execSQL(sql);
        sql = " DROP TABLE IF EXISTS CommonFeed";
        db.execSQL(sql);
        sql = " DROP TABLE IF EXISTS Like";
        db.execSQL(sql);
        // Recreation must follow the drops, because onCreate issues plain CREATE TABLE statements
        // that fail if a table still exists.
        onCreate(db);
    }

    /**
     * Get the Timestamp of recent Post of that Menu
     *
     * @param menuSlug
     * @return timestamp of Recent Post, or -1 if none
     */
    public long getRecentPostTimestamp(String menuSlug) {
        // -1 is returned when the menu has no cached rows, which keeps an empty cache apart from
        // any real epoch value.
        long timestamp = -1;

        // Descending order with LIMIT 1 yields the single newest timestamp; SQLite ranks NULL
        // below every number, so rows without a parsed timestamp come last here.
        String sql = " SELECT timestamp FROM Posts WHERE menu_slug = ?"+
                " ORDER BY timestamp DESC "+
                " LIMIT 1";


        app.getLogger().error(sql);


        SQLiteDatabase db = getReadableDatabase();
        // String.valueOf on a null slug produces the text "null", so the query then matches only
        // rows whose menu_slug is literally that text instead of binding NULL.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(menuSlug)});

        // moveToFirst is false for an empty result, which leaves timestamp at -1.
        if (cursor != null && cursor.moveToFirst()) {
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

            app.getLogger().error("RecentPostTimestamp: "+timestamp);
        }
        if (cursor != null) cursor.close();

        return timestamp;
    }
    /**
     * Get the Timestamp of the recent common feed Post
     *
     * @return timestamp of Recent Post, or -1 if none
     */
    public long getRecentCommonPostTimestamp() {
        long timestamp = -1;

        // No menu filter applies here, so this is the newest timestamp across the whole CommonFeed
        // table.
        String sql = " SELECT timestamp FROM CommonFeed"+
                " ORDER BY timestamp DESC "+
                " LIMIT 1";


        app.getLogger().error(sql);


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

            app.getLogger().error("RecentPostTimestamp: "+timestamp);
        }
        if (cursor != null) cursor.close();

        return timestamp;
    }

    /**
     * Get the TimeStamp of the oldest Post of that Menu
     *
     * @param menuSlug
     * @return timestamp of oldest Post, or -1 if none
     */
    public long getOldestPostTimestamp(String menuSlug) {
        long timestamp = -1;

        // Ascending order with LIMIT 1 yields the oldest timestamp; because SQLite ranks NULL
        // lowest, a row whose timestamp was never set comes first in this order.
        String sql = " SELECT timestamp FROM Posts WHERE menu_slug = ?"+
                " ORDER BY timestamp ASC "+
                " LIMIT 1";


        app.getLogger().error(sql);


        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(menuSlug)});

        if (cursor != null && cursor.moveToFirst()) {
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

            app.getLogger().error("LastPostTimestamp: "+timestamp);
        }
        if (cursor != null) cursor.close();

        return timestamp;
    }

    /**
     * Removes every Posts row for one menu; Favorites, Read and Like keep their rows for those
     * post ids.
     */
    public void deletePostsForMenu(String menuSlug) {

        app.getLogger().error("Deleting posts for "+menuSlug);

        SQLiteDatabase db = getWritableDatabase();

        // delete returns the number of rows removed, which is logged below.
        long count = db.delete("Posts", "menu_slug = ?", new String[]{String.valueOf(menuSlug)});


        app.getLogger().error("Deleted "+count+" posts for "+menuSlug);
    }
    public void deleteCommonPosts() {

        SQLiteDatabase db = getWritableDatabase();

        // A null where clause removes every row of CommonFeed.
        long count = db.delete("CommonFeed", null, null);


        app.getLogger().error("Deleted "+count+" posts for Common ");
    }
    /**
     * Because post_id is UNIQUE and the conflict rule is REPLACE, marking an id that is already
     * stored deletes the old row and inserts a new one with the new type, so duplicates never
     * build up; row is the new rowid, or -1 on error.
     */
    public void insertFavIds(Long postId , String type) {

        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("type", type);
        long row = getWritableDatabase().insertWithOnConflict("Favorites", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("FAV POST ID: "+postId);
        app.getLogger().error("ROW ID: "+row);

    }
    /**
     * Same replace-on-duplicate rule as insertFavIds, applied to the Read table.
     */
    public void insertReadIds(Long postId , String type) {

        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("type", type);
        long row = getWritableDatabase().insertWithOnConflict("Read", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("Read POST ID: "+postId);
        app.getLogger().error("ROW ID: "+row);

    }
    /**
     * Same replace-on-duplicate rule as insertFavIds, applied to the Like table.
     */
    public void insertLikeIds(Long postId , String type) {

        ContentValues values = new ContentValues();
        values.put("post_id", postId);
        values.put("type", type);
        long row = getWritableDatabase().insertWithOnConflict("Like", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("Read POST ID: "+postId);
        app.getLogger().error("ROW ID: "+row);

    }

    /**
     * Get the favorite entry at the cursor's row
     *
     * @param cursor
     * @return    favorite entry
     */

    private FavoritesDTO getFav(Cursor cursor) {

        // Reads only the row the cursor already points at; getAllFavPosts advances the cursor and
        // calls this once per row.
        Long post_id = cursor.getLong(cursor.getColumnIndex("post_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));

        app.getLogger().error("Fav DB_ID: "+post_id);

        return new FavoritesDTO(post_id,type);
    }
    /**
     * Get the read entry at the cursor's row
     *
     * @param cursor
     * @return    read entry
     */

    private FavoritesDTO getRead(Cursor cursor) {

        // Reads the current row of a Read cursor; getAllReadPosts does the stepping.
        Long post_id = cursor.getLong(cursor.getColumnIndex("post_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));

        app.getLogger().error("Read DB_ID: "+post_id);

        return new FavoritesDTO(post_id,type);
    }
    /**
     * Get the like entry at the cursor's row
     *
     * @param cursor
     * @return    like entry
     */

    private FavoritesDTO getLike(Cursor cursor) {

        // Reads the current row of a Like cursor; getAllLikePosts does the stepping.
        Long post_id = cursor.getLong(cursor.getColumnIndex("post_id"));
        String type = cursor.getString(cursor.getColumnIndex("type"));

        app.getLogger().error("Like DB_ID: "+post_id);

        return new FavoritesDTO(post_id,type);
    }
    /**
     * Get List of favorite Posts
     */

    public ArrayList<FavoritesDTO> getAllFavPosts() {
        ArrayList<FavoritesDTO> posts = new ArrayList<FavoritesDTO>();

        // Without ORDER BY the list follows whatever order SQLite returns; an empty table gives an
        // empty list, never null.
        String sql = " SELECT * FROM Favorites";

        app.getLogger().error(sql);



        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            // moveToNext starts before the first row, so the loop visits every row exactly once
            // and does nothing on an empty result.
            while (cursor.moveToNext()) {
                posts.add(getFav(cursor));
            }
            cursor.close();
        }



        return posts;
    }
    /**
     * Get List of read Posts
     */

    public ArrayList<FavoritesDTO> getAllReadPosts() {
        ArrayList<FavoritesDTO> posts = new ArrayList<FavoritesDTO>();

        // Same full-table read as getAllFavPosts, over Read.
        String sql = " SELECT * FROM Read";

        app.getLogger().error(sql);



        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getRead(cursor));
            }
            cursor.close();
        }



        return posts;
    }
    /**
     * Get List of liked Posts
     */

    public ArrayList<FavoritesDTO> getAllLikePosts() {
        ArrayList<FavoritesDTO> posts = new ArrayList<FavoritesDTO>();

        // Same full-table read as getAllFavPosts, over Like.
        String sql = " SELECT * FROM Like";

        app.getLogger().error(sql);



        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getLike(cursor));
            }
            cursor.close();
        }



        return posts;
    }
    public void deleteFavPost(Long postId) {

        SQLiteDatabase db = getReadableDatabase();

        // The id is placed straight into the where clause; a null id becomes post_id = null, which
        // SQL never evaluates as true, so no row is removed.
        db.delete("Favorites", "post_id = "+postId, null);

    }
    public void deleteReadPost(Long postId) {

        SQLiteDatabase db = getReadableDatabase();

        db.delete("Read", "post_id = "+postId, null);

    }
    public void deleteLikePost(Long postId) {

        SQLiteDatabase db = getReadableDatabase();

        db.delete("Like", "post_id = "+postId, null);

    }
    public void deleteFavPosts() {

        SQLiteDatabase db = getReadableDatabase();

        // A null where clause empties the whole Favorites table.
        db.delete("Favorites", null, null);

    }
    public void deleteReadPosts() {

        SQLiteDatabase db = getReadableDatabase();

        // Empties the whole Read table.
        db.delete("Read", null, null);

    }
    public void deleteLikePosts() {

        SQLiteDatabase db = getReadableDatabase();

        // Empties the whole Like table.
        db.delete("Like", null, null);

    }

    /**
     * Insert all data comes from service to Database
     *
     * @param menuSlug menu the post belongs to
     * @param postDTO post data from service
     *
     */

    public void insertPostData(String menuSlug,PostDTO postDTO) {

        // Maps one DTO onto a Posts row, leaving NULL in any column whose source is absent. Since
        // REPLACE deletes the old row before inserting, a column set on an earlier save but
        // missing now ends up NULL rather than keeping its old value.
        app.getLogger().error("MENU SLUG: "+menuSlug);

        ContentValues values = new ContentValues();

        values.put("post_id", postDTO.getID());
        app.getLogger().error("POST ID: "+postDTO.getID());
        // image_url and like_count both come from the featured image, so a post without one stores
        // NULL in both.
        if(postDTO.getFeaturedImage() != null) {
            values.put("image_url", postDTO.getFeaturedImage().getSource());
            values.put("like_count", postDTO.getFeaturedImage().getLikes());
        }
        values.put("title", postDTO.getTitle());
        values.put("slug", postDTO.getSlug());
        values.put("link", postDTO.getLink());
        values.put("excerpt", postDTO.getExcerpt());
        values.put("content", postDTO.getContent());
        // menu_slug comes from the caller, not the DTO; with post_id UNIQUE, saving the same post
        // under a second menu replaces the first row, and the post then belongs only to the later
        // menu.
        values.put("menu_slug", menuSlug);
        values.put("date_gmt", postDTO.getDateGMT());
        values.put("type", postDTO.getType());
        if(postDTO.getMeta() != null) {
            values.put("source", postDTO.getMeta().getSource_name());
            values.put("sourceUrl", postDTO.getMeta().getSource_url());
        }
        if(postDTO.getTerms() != null)
            values.put("healthTipsTag", postDTO.getTerms().getTipsTags());

        try {
            app.getLogger().error("POST DATE: "+postDTO.getDateGMT());

            // The pattern has no zone or fraction part, and the zone is forced to UTC, so the
            // digits are read as UTC time; extra trailing text such as a zone letter is ignored
            // because parse with a ParsePosition stops where the pattern ends.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // This parse overload returns null instead of throwing on text it cannot read, so the
            // next line's getTime throws NullPointerException, which the catch below absorbs; a
            // null date string fails the same way.
            Date date = simpleDateFormat.parse(postDTO.getDateGMT(),new ParsePosition(0));

            Long timestamp = date.getTime();

            values.put("timestamp", timestamp);

        } catch (Exception e) {
            // After a parse failure the post is still saved, with timestamp NULL; such rows never
            // pass the timestamp < filters of the keyset queries, though offset paging still
            // returns them.
            e.printStackTrace();
        }



        // Only the first category is stored; a missing or empty list, or a null first entry,
        // leaves category_name NULL, so getAllPostsByCategory can never find that post.
        if (postDTO.getTerms() != null && postDTO.getTerms().getCategory() != null) {
            if (postDTO.getTerms().getCategory().size() > 0
                    && postDTO.getTerms().getCategory().get(0) != null) {
                String categoryName = postDTO.getTerms().getCategory().get(0).getName();
                values.put("category_name", categoryName);
            }
        }

        // An exception while building the related list only drops related_post_ids; the insert
        // below still runs.
        try {


            // Joins up to RELATED_POSTS_COUNT related ids into one comma-separated string, the
            // format that getPostsFor drops into an IN list; for related ids 5, 8 and 13 with a
            // cap of at least three the stored text is "5,8,13".
            if(postDTO.getRelated() != null && postDTO.getRelated().size() > 0) {

                int maxLimit = postDTO.getRelated().size();

                // store at most four related post ids
                if(maxLimit > AppConstants.RELATED_POSTS_COUNT)
                    maxLimit = AppConstants.RELATED_POSTS_COUNT;

                StringBuilder related = new StringBuilder();

                for (int i = 0; i < maxLimit; i++) {

                    related.append(postDTO.getRelated().get(i).getID());

                    // A comma is appended only after items other than the last: with maxLimit 3
                    // the commas follow items 0 and 1, so there is no trailing comma.
                    if(i < maxLimit -1)
                        related.append(",");

                }

                values.put("related_post_ids", related.toString());
            }




        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // On a post_id that already exists, REPLACE swaps in this row in place of the old one.
        long row = getWritableDatabase().insertWithOnConflict("Posts", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("ROW ID: "+row);



    }
    /**
     * Insert all data comes from service to Database
     *
     * @param postDTO post data from service
     *
     */

    public void insertCommonPostData(PostDTO postDTO) {

        // Builds the row exactly as insertPostData does, except that menu_slug is never set and
        // the target is CommonFeed; the same date, category and related-id rules apply.
        ContentValues values = new ContentValues();

        values.put("post_id", postDTO.getID());
        app.getLogger().error("POST ID: "+postDTO.getID());
        if(postDTO.getFeaturedImage() != null) {
            values.put("image_url", postDTO.getFeaturedImage().getSource());
            values.put("like_count", postDTO.getFeaturedImage().getLikes());
        }
        values.put("title", postDTO.getTitle());
        values.put("slug", postDTO.getSlug());
        values.put("link", postDTO.getLink());
        values.put("excerpt", postDTO.getExcerpt());
        values.put("content", postDTO.getContent());
        values.put("date_gmt", postDTO.getDateGMT());
        values.put("type", postDTO.getType());
        if(postDTO.getMeta() != null) {
            values.put("source", postDTO.getMeta().getSource_name());
            values.put("sourceUrl", postDTO.getMeta().getSource_url());
        }
        if(postDTO.getTerms() != null)
            values.put("healthTipsTag", postDTO.getTerms().getTipsTags());

        try {
            app.getLogger().error("POST DATE: "+postDTO.getDateGMT());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.ENGLISH);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = simpleDateFormat.parse(postDTO.getDateGMT(),new ParsePosition(0));

            Long timestamp = date.getTime();

            values.put("timestamp", timestamp);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The inner if is the whole body of the outer one, so the size and first-element checks
        // run only when terms and its category list are non-null.
        if(postDTO.getTerms()!= null && postDTO.getTerms().getCategory() != null)
            if(postDTO.getTerms().getCategory().size() > 0 && postDTO.getTerms().getCategory().get(0) != null) {
                String categoryName = postDTO.getTerms().getCategory().get(0).getName();
                values.put("category_name", categoryName);
            }

        try {


            if(postDTO.getRelated() != null && postDTO.getRelated().size() > 0) {

                int maxLimit = postDTO.getRelated().size();

                // store at most four related post ids
                if(maxLimit > AppConstants.RELATED_POSTS_COUNT)
                    maxLimit = AppConstants.RELATED_POSTS_COUNT;

                StringBuilder related = new StringBuilder();

                for (int i = 0; i < maxLimit; i++) {

                    related.append(postDTO.getRelated().get(i).getID());

                    if(i < maxLimit -1)
                        related.append(",");

                }

                values.put("related_post_ids", related.toString());
            }




        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // CommonFeed also has post_id UNIQUE, so saving a post again replaces its row.
        long row = getWritableDatabase().insertWithOnConflict("CommonFeed", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("ROW ID: "+row);

        // Runs only after the insert, whether or not the insert succeeded.
        DataCache.updateLikeCount(postDTO.getID(),null);

    }

    /**
     * Get the Post object
     *
     * @param cursor
     * @return    post object
     */

    public Post getPost(Cursor cursor) {

        // Works for cursors over Posts or CommonFeed because both tables use these column names;
        // the cursor must already sit on a row, and menu_slug is not read.
        Long post_id = cursor.getLong(cursor.getColumnIndex("post_id"));
        String image_url = cursor.getString(cursor.getColumnIndex("image_url"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String slug = cursor.getString(cursor.getColumnIndex("slug"));
        String link = cursor.getString(cursor.getColumnIndex("link"));
        String excerpt = cursor.getString(cursor.getColumnIndex("excerpt"));
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
        String date_gmt = cursor.getString(cursor.getColumnIndex("date_gmt"));
        Long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        String related = cursor.getString(cursor.getColumnIndex("related_post_ids"));
        String source = cursor.getString(cursor.getColumnIndex("source"));
        String sourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
        String tag = cursor.getString(cursor.getColumnIndex("healthTipsTag"));
        String postType = cursor.getString(cursor.getColumnIndex("type"));
        Long likes = cursor.getLong(cursor.getColumnIndex("like_count"));

        app.getLogger().error("DB_ID: "+post_id);

        // Runs for every row that the list queries turn into a Post.
        DataCache.updateLikeCount(post_id,null);

        return new Post(post_id, image_url, title, slug, link, excerpt, content,
                category_name, date_gmt, timestamp,related,source,sourceUrl,tag,postType,likes);
    }

    /**
     * Get the total pages for a particular menu
     *
     * @param menuSlug
     * @return pageCount
     * each page contains 10 posts.
     */

    public int getPageCount(String menuSlug) {
        int pageCount = 0;

        // Counts only this menu's rows; the page size of 10 below must match the LIMIT used by
        // getAllPostsByMenu.
        String sql = " SELECT COUNT(*) FROM Posts WHERE menu_slug = ?";

        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(menuSlug)});

        if (cursor != null && cursor.moveToFirst()) {
            int rowCount = cursor.getInt(0);
            cursor.close();

            app.getLogger().error("RowCount: "+rowCount);

            // Ceiling division by 10: 25 rows gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages; 20 rows
            // gives exactly 2; 0 rows gives 0.
            pageCount = rowCount % 10 == 0 ? rowCount / 10 : rowCount/10 + 1;
        }

        return pageCount;
    }

    /**
     * Get the list of post records for the menu at a particular page.
     *
     * @param menuSlug
     * @param pageNo 1-based page number
     * @return posts of that page
     * each page contains 10 posts.
     */

    public ArrayList<Post> getAllPostsByMenu(String menuSlug, int pageNo) {
        ArrayList<Post> posts = new ArrayList<Post>();

        // pageNo is 1-based: page 1 gives OFFSET 0, and page 3 gives OFFSET 20, returning the 21st
        // to 30th newest rows.
        String sql = " SELECT * FROM Posts WHERE menu_slug = ? ORDER BY" +
                " timestamp DESC " +
                " LIMIT 10 OFFSET "+(pageNo-1) * 10;

        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(menuSlug)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getPost(cursor));
            }
            cursor.close();
        }

        return posts;
    }

    /**
     * Get the next 10 Posts of a menu older than the given timestamp.
     *
     * @param menuSlug
     * @param timestamp
     * @return
     */

    public ArrayList<Post> getPostsForMenu(String menuSlug, long timestamp) {

        ArrayList<Post> posts = new ArrayList<Post>();

        // Keyset paging: passing the timestamp of the last post already shown returns the next 10
        // older ones. The comparison is strict, so posts whose timestamp equals the passed value
        // are excluded, and rows with NULL timestamp never match; passing Long.MAX_VALUE returns
        // the newest 10.
        String sql = " SELECT * FROM Posts" +
                " WHERE menu_slug = ?" +
                " AND timestamp < " + timestamp +
                " ORDER BY timestamp DESC " +
                " LIMIT 10";


        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(menuSlug)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getPost(cursor));
            }
            cursor.close();
        }


        return posts;
    }
    /**
     * Get the next 10 common feed Posts older than the given timestamp.
     *
     * @param timestamp
     * @return
     */

    public ArrayList<Post> getCommonPosts(long timestamp) {

        ArrayList<Post> posts = new ArrayList<Post>();

        // Same keyset paging as getPostsForMenu, over the whole CommonFeed table.
        String sql = " SELECT * FROM CommonFeed" +
                " WHERE timestamp < " + timestamp +
                " ORDER BY timestamp DESC " +
                " LIMIT 10";


        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getPost(cursor));
            }
            cursor.close();
        }


        return posts;
    }



    /**
     * Get the list of post by category at a particular page.
     *
     * @param categoryName
     * @param pageNo
     * @return
     */

    public ArrayList<Post> getAllPostsByCategory(String categoryName, int pageNo) {
        ArrayList<Post> posts = new ArrayList<Post>();

        // Filters on category name across all menus in Posts, with the same 10-per-page offset
        // rule as getAllPostsByMenu.
        String sql = " SELECT * FROM Posts" +
                " WHERE category_name = ?" +
                " ORDER BY" +
                " timestamp DESC "+
                " LIMIT 10 OFFSET "+(pageNo-1) * 10;

        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(categoryName)});

        if (cursor != null) {
            while (cursor.moveToNext()) {
                posts.add(getPost(cursor));
            }
            cursor.close();
        }

        return posts;
    }

    /**
     * Get the Post by PostSlug to show its content
     *
     * @param postSlug
     * @return
     */

    public Post getPostBySlug(String postSlug){

        Post post = null;

        // Searches only Posts, not CommonFeed; slug is not unique, so LIMIT 1 takes whichever
        // matching row SQLite returns first, and the method returns null when none exists.
        String sql = " SELECT * FROM Posts" +
                " WHERE slug = ?" +
                " LIMIT 1";

        app.getLogger().error(sql);

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(postSlug)});

        if (cursor != null && cursor.moveToNext()) {
            post = getPost(cursor);
        }
        if (cursor != null) cursor.close();

        return post;

    }

    /**
     * Update Like Counter
     *
     * @param postId
     * @param isLiked
     */
    public void updateLikeCount(Long postId,boolean isLiked) {

        // Adds or removes one like in both tables; a post present in only one table makes the
        // other UPDATE touch zero rows, and a NULL like_count stays NULL because NULL plus or
        // minus 1 is NULL.
        String sql;
        if(isLiked)
            sql = "UPDATE Posts SET like_count = like_count + 1 "+
                " WHERE post_id = "+postId;
        else
            sql = "UPDATE Posts SET like_count = like_count - 1 "+
                    " WHERE post_id = "+postId;

        app.getLogger().info(sql);

        String commonSql;
        if(isLiked)
            commonSql = "UPDATE CommonFeed SET like_count = like_count + 1 "+
                " WHERE post_id = "+postId;
        else
            commonSql = "UPDATE CommonFeed SET like_count = like_count - 1 "+
                    " WHERE post_id = "+postId;

        app.getLogger().info(commonSql);

        // The Posts update runs before the CommonFeed one, each as its own statement.
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.execSQL(commonSql);
    }
    /**
     * Set Like Counter
     *
     * @param postId
     * @param likeCount
     */
    public void updateLikeCount(Long postId,long likeCount) {

        // Overwrites like_count with the given value in both tables instead of adjusting it.
        String  sql = "UPDATE Posts SET like_count = "+likeCount +
                " WHERE post_id = "+postId;


        app.getLogger().info(sql);

        String  commonSql = "UPDATE CommonFeed SET like_count = "+likeCount +
                " WHERE post_id = "+postId;

        app.getLogger().info(commonSql);

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(sql);
        db.execSQL(commonSql);

    }

    /**
     * Get the list of records for the given comma separated post ids
     *
     * @param postIds
     * @return null if none found
     */
    public ArrayList<Post> getPostsFor(String postIds){

        // postIds goes into the IN list as written and is expected in the comma-joined form stored
        // in related_post_ids, such as "5,8,13". Rows come back in table order, not in the order
        // of the ids, and only Posts is searched.
        ArrayList<Post> posts = null;

        String sql = " SELECT * FROM Posts" +
                " WHERE post_id IN ("+postIds+")";

        app.getLogger().error(sql);

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        // The list is created only once a first row exists, so no match returns null rather than
        // an empty list; callers must check for null.
        if (cursor != null && cursor.moveToNext()) {
            posts = new ArrayList<Post>();
            do {
                posts.add(getPost(cursor));
            }while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return posts;

    }

    /**
     * Get the Post object, looked up in Posts first and then in CommonFeed
     *
     * @param postId
     * @return
     */
    public Post getPostById(long postId) {

        // Looks in Posts first and falls back to CommonFeed only when Posts has no row with that
        // id; it returns null when neither table has one.
        Post post = null;


        String sql = " SELECT * FROM Posts WHERE post_id IN ("+postId+")";

        app.getLogger().error(sql);

        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        // The first cursor is closed on both branches before any second query is opened.
        if (cursor != null && cursor.moveToNext()) {
            post = getPost(cursor);
            cursor.close();
        }
        else{
            if (cursor != null) cursor.close();
            String commonSql = " SELECT * FROM CommonFeed WHERE post_id IN ("+postId+")";

            app.getLogger().error(commonSql);

            Cursor commonCursor = db.rawQuery(commonSql, null);
            if (commonCursor != null && commonCursor.moveToNext()) {
                post = getPost(commonCursor);
            }
            if (commonCursor != null) commonCursor.close();

        }

        return post;
    }

    /**
     * Delete the Posts with the given PostSlug
     * @param postSlug
     */

    public void deletePostsForSlug(String postSlug) {

        SQLiteDatabase db = getReadableDatabase();

        // Every row with that slug is removed, since slug is not unique; other tables are not
        // affected.
        db.delete("Posts", "slug = ? ", new String[]{String.valueOf(postSlug)});

    }

    /**
     * Clear the Posts and notification tables
     *
     */
    public void clearDB() {

        // Empties only Posts and notification_table; CommonFeed, Favorites, Read and Like keep
        // their rows.
        SQLiteDatabase db = getReadableDatabase();

        db.delete("Posts", null, null);
        db.delete("notification_table", null, null);
    }

    /**
     * Insert the Notification after receiving
     *
     * @param notif
     *
     */

    public void insertNotificationData(Notif notif) {

        // The id is left for AUTOINCREMENT, so REPLACE never has a conflict to resolve here and
        // each call adds a new row, even for a repeated notification.
        ContentValues values = new ContentValues();

        values.put("title", notif.getTitle());
        values.put("message",notif. getMessage());
        values.put("screen_name",notif. getScreenName());
        values.put("post_slug_name",notif. getPostSlugName());
        values.put("time_stamp",notif. getTimeStamp());
        values.put("seen", notif.getSeen());

        long row = getWritableDatabase().insertWithOnConflict("notification_table", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        app.getLogger().error("Notif Row ID: "+row);

    }

    /**
     * Update the notification is seen
     *
     * @param timeStamp
     *
     */
    public void updateNotificationIsSeen(String timeStamp) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets the exact text 'true'; getCountOfUnreadNotification counts only rows whose seen is
        // the text 'false', so an updated row drops out of that count.
        values.put("seen", "true");
        // Rows are matched by their time_stamp text, so every notification sharing that value is
        // marked seen together.
        db.update("notification_table",values, "time_stamp = ? ",
                new String[]{String.valueOf(timeStamp)});

        app.getLogger().error("Notif row updated ");
    }

    /**
     * Get the Notifications object
     *
     * @param cursor
     * @return    notification object
     */

    public Notif getNotification(Cursor cursor) {

        // The numeric id column is read as a string because Notif takes a string id.
        String db_id = cursor.getString(cursor.getColumnIndex("id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String message = cursor.getString(cursor.getColumnIndex("message"));
        String screen_name = cursor.getString(cursor.getColumnIndex("screen_name"));
        String slug_name = cursor.getString(cursor.getColumnIndex("post_slug_name"));
        String time_stamp = cursor.getString(cursor.getColumnIndex("time_stamp"));
        String is_seen = cursor.getString(cursor.getColumnIndex("seen"));


        app.getLogger().error("DB_ID: "+db_id);

        return new Notif(db_id, title, message,screen_name,slug_name,time_stamp,is_seen);
    }

    /**
     * Get the Count of unread notifications
     *
     * @return    int value
     */
    public int getCountOfUnreadNotification() {
        int count = 0;

        // Only rows whose seen is exactly the text 'false' are counted; a NULL or any other value
        // counts as neither unread nor read.
        String sql = "SELECT COUNT(*) FROM notification_table where seen='false'" ;

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
             count = cursor.getInt(0);
            cursor.close();
        }

        return count;

    }

    /**
     * Get the List of notification objects
     *
     * @return    list
     */
    public ArrayList<Notif> getAllNotifications() {
        ArrayList<Notif> notifications = new ArrayList<Notif>();

        // time_stamp is TEXT, so ordering is by characters: if the values are digit strings of
        // different lengths, "9" sorts above "10" in descending order, while values of equal
        // length order as numbers.
        String sql = " SELECT * FROM notification_table ORDER BY time_stamp DESC";

        app.getLogger().error(sql);

        Cursor cursor = getReadableDatabase().rawQuery(sql, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                notifications.add(getNotification(cursor));
            }
            cursor.close();
        }

        return notifications;
    }


}
