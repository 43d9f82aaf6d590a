/*
 * Process-wide static cache. It holds three synchronized lists of favourite, read and liked post
 * entries, plus public slots for one post, one food item and a counter. Each update method fetches
 * a list from the API helper and replaces the in-memory list in the success callback. Then, on a
 * new thread, it clears the matching database table, reinserts every entry from a snapshot copy,
 * and posts the callback to the main thread where one is given. The Copy getters let readers
 * iterate without holding the list lock.
 */
package com.pelnovik.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.FoodDTO;
import com.pelnovik.app.models.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataCache {

    public static Post post;
    public static FoodDTO foodDTO;
    public static int stackValueOfHealthBoosters = 0;

    /**
     * A synchronizedList guards single calls, but iterating the list itself needs the list's own
     * lock. The Copy methods avoid this by taking a snapshot.
     */
    private static List<FavoritesDTO> favList = Collections.synchronizedList(new ArrayList<FavoritesDTO>());
    private static List<FavoritesDTO> readList = Collections.synchronizedList(new ArrayList<FavoritesDTO>());
    private static List<FavoritesDTO> likeList = Collections.synchronizedList(new ArrayList<FavoritesDTO>());


    /**
     * Returns the live shared list, so a caller's clear or addAll acts on the cache itself. The
     * null branch would hand back a new empty list that is not kept anywhere.
     */
    public static synchronized List<FavoritesDTO> getFavList() {
        return favList == null ? Collections.synchronizedList(new ArrayList<FavoritesDTO>()) : favList;
    }

    /**
     * The ArrayList copy constructor reads the source through toArray, which the synchronized
     * wrapper runs under its lock, so the snapshot is consistent. Later changes to the cache do
     * not show up in it.
     */
    public static synchronized List<FavoritesDTO> getFavListCopy() {
        return new ArrayList<FavoritesDTO>(getFavList());
    }

    public static synchronized List<FavoritesDTO> getReadList() {
        return readList;
    }

    public static synchronized List<FavoritesDTO> getReadListCopy() {
        return new ArrayList<FavoritesDTO>(getReadList());
    }

    public static synchronized List<FavoritesDTO> getLikeList() {
        return likeList == null ? Collections.synchronizedList(new ArrayList<FavoritesDTO>()) : likeList;
    }

    public static synchronized List<FavoritesDTO> getLikeListCopy() {
        return new ArrayList<FavoritesDTO>(likeList);
    }

    public static void updateNSyncFavorites(final Callback callback) {
        App.getInstance().getAPIHelper().getFavPosts(new APIHelper.OnRequestComplete<ArrayList<FavoritesDTO>>() {
            @Override
            public void onSuccess(final ArrayList<FavoritesDTO> object) {

                // The in-memory list changes on the callback's thread before the database rewrite
                // starts. isFav therefore sees the new data at once while the table catches up.
                getFavList().clear();
                getFavList().addAll(object);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().getDbHelper().deleteFavPosts();
                        // Looping over a copy keeps the database writes from holding the list lock
                        // or failing if the list changes meanwhile.
                        for (final FavoritesDTO dto : DataCache.getFavListCopy()) {
                            App.getInstance().getDbHelper().insertFavIds(dto.getPostId(), dto.getType());
                        }
                        // onDone runs on the main thread only after every row is written. When the
                        // fetch fails, this method never calls it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDone();
                            }
                        });
                    }
                }).start();

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Same refresh as for favourites but with no callback, so a caller cannot tell when the read
     * table has been rewritten.
     */
    public static void updateReadPost() {
        App.getInstance().getAPIHelper().getReadPosts(new APIHelper.OnRequestComplete<ArrayList<FavoritesDTO>>() {
            @Override
            public void onSuccess(final ArrayList<FavoritesDTO> object) {
                getReadList().clear();
                getReadList().addAll(object);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().getDbHelper().deleteReadPosts();
                        for (FavoritesDTO dto : DataCache.getReadListCopy()) {
                            App.getInstance().getDbHelper().insertReadIds(dto.getPostId(), dto.getType());
                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    public static void updateLikePosts(final Callback callback) {
        App.getInstance().getAPIHelper().getLikedPosts(new APIHelper.OnRequestComplete<ArrayList<FavoritesDTO>>() {
            @Override
            public void onSuccess(final ArrayList<FavoritesDTO> object) {
                getLikeList().clear();
                getLikeList().addAll(object);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().getDbHelper().deleteLikePosts();
                        for (FavoritesDTO dto : DataCache.getLikeListCopy()) {
                            App.getInstance().getDbHelper().insertLikeIds(dto.getPostId(), dto.getType());
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDone();
                            }
                        });
                    }
                }).start();


            }

            @Override
            public void onFailure(String errorMessage) {
                // Unlike the favourites refresh, a failed like fetch still calls onDone, and the
                // cached list stays unchanged.
                callback.onDone();
            }
        });
    }

    /**
     * Fetches one post's like count and writes it to that post's database row on a background
     * thread. It does not touch the cached like list. postId must be non-null because its string
     * form is sent, while callback may be null.
     */
    public static void updateLikeCount(final Long postId, final Callback callback) {
        App.getInstance().getAPIHelper().getLikeCountForId(postId.toString(), new APIHelper.OnRequestComplete<Long>() {
            @Override
            public void onSuccess(final Long object) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().getDbHelper().updateLikeCount(postId, object.longValue());

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDone();
                                }

                            }
                        });

                    }
                }).start();

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Completion hook. The success paths post onDone to the main looper.
     */
    public interface Callback {
        void onDone();
    }

}
