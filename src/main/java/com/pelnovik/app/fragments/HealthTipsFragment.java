/*
 * Shows a paged list of posts for one menu slug. Each page is read from the local database first,
 * and the API is asked only when the database has no rows for that page. onActivityCreated sets up
 * the list and may first drop the menu's cached posts when they are too old. onResume builds the
 * adapter once, loads page 1, and starts a one-second timer that counts how long posts stay fully
 * visible and reports a post as read at a threshold. Favourite and like taps call the API when
 * someone is logged in; otherwise they go through a login screen, and onActivityResult repeats the
 * call. The first finished load dismisses the progress dialog and notifies the Callback through
 * the showProgressDialog flag.
 */
package com.pelnovik.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.adapters.HealthTipsAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.models.VisiablityCount;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HealthTipsFragment extends Fragment {

    private String title;
    /**
     * Chooses which posts are read from the database and requested from the API. It must be set
     * before onActivityCreated, because deleteDbIfNeeded reads it there.
     */
    private String menuSlug;
    private Activity activity;
    private Callback mCallback;
    private View view;
    private App app;
    /**
     * Adapter positions of the first and last completely visible rows. The scroll listener writes
     * them and the timer tick reads them; both stay 0 until the first scroll.
     */
    private int firstVisible;
    private int lastVisible;
    /**
     * True until the first load finishes. It makes only that load set the dialog cancelable and
     * notify the Callback.
     */
    private boolean showProgressDialog = true;
    private ProgressDialog progressDialog;

    @Bind(R.id.posts_recycler_view)
    RecyclerView rvPosts;
    private HealthTipsAdapter healthTipsAdapter;
    private Boolean deletingDbData = false;
    /**
     * Request codes for the login screen, one started from a favourite tap and one from a like
     * tap; onActivityResult compares against them to pick which API call to repeat.
     */
    private int requestCode = 99;
    private int requestCodeLike = 79;
    /**
     * Replaced in every onResume because a java.util.Timer cannot schedule new tasks once it has
     * been cancelled, and onPause cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Counters carried from one tick to the next, one per tracked post id. A post drops out, and
     * loses its count, on the first tick it is no longer fully visible.
     */
    private ArrayList<VisiablityCount> visibleArray = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMenuSlug(String menuSlug) {
        this.menuSlug = menuSlug;
    }

    /**
     * The callback is read when loads finish, so it should be set before the first onResume to
     * receive the first-load notification.
     */
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    /**
     * Does nothing before onResume has created the adapter.
     */
    public void notifyAdapter() {
        if (healthTipsAdapter != null)
            healthTipsAdapter.notifyDataSetChanged();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a later onCreateView returns the same layout
        // and the list it holds.
        if(view== null) {
             view = inflater.inflate(R.layout.fragment_posts, container, false);
        }
        // Binding runs on every call, whether or not the view was reused, so rvPosts is filled
        // each time.
        ButterKnife.bind(this, view);
        return view ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // app must be set before deleteDbIfNeeded, which reads the connection state and the
        // database through it.
        app = (App) getActivity().getApplication();
        deleteDbIfNeeded();
        activity = getActivity();
        progressDialog=Common.getProgressDialog(activity, getString(R.string.loading));
        app.checkInternetConnection();
        rvPosts.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        rvPosts.setLayoutManager(linearLayoutManager);
        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both positions are -1 when no row is completely visible; the visibility timer's
                // tick reads these fields on the main thread.
                firstVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }

        });
        // When an adapter already exists from an earlier pass, it is reattached with its loaded
        // posts and the host is notified at once, with no new load.
        if (healthTipsAdapter != null) {
            rvPosts.setAdapter(healthTipsAdapter);
            if(mCallback!=null) {
                mCallback.onHealthTipsLoadSuccess();
            }
        }
    }

    /**
     * Online only: when the newest stored post for the menu is at least SYNC_REFRESH_INTERVAL old,
     * all of the menu's posts are deleted so the next page read falls through to the API. Example:
     * newest timestamp 1000 and now 5000 give a difference of 4000, which deletes only if the
     * interval is 4000 or less. A timestamp of 0 or less skips the check.
     */
    private void deleteDbIfNeeded() {
        if (app.isInternetAvailable()) {
            final long recentPostTimestamp = app.getDbHelper().getRecentPostTimestamp(menuSlug);
            if (recentPostTimestamp > 0) {
                long currentTimeStamp = DateUtils.getCurrentUTCDate().getTime();
                long difference = currentTimeStamp - recentPostTimestamp;
                app.getLogger().error("Difference: " + difference);
                // Deleted before the first cache read starts, so it never races that read.
                if (difference >= AppConstants.SYNC_REFRESH_INTERVAL) {
                    app.getDbHelper().deletePostsForMenu(menuSlug);
                }
            }
        }
    }

    /**
     * The visibility timer counts only while a host has set this to true; it starts false.
     */
    public boolean isActive = false;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public void onResume() {
        super.onResume();
        System.gc();
        // The adapter is built once per fragment instance, so page 1 is requested only on the
        // first resume. Later resumes restart the timer and redraw.
        if (healthTipsAdapter == null) {
            healthTipsAdapter = new HealthTipsAdapter(activity, null, new HealthTipsAdapter.Listener() {
                @Override
                public void onPostClick(Post post) {
                }

                @Override
                public void onShareClick(Post post) {
                    // The share is logged as an event before the dialog opens. A post without a
                    // title gives the action "SHARE " with nothing after it.
                    String category = "QUICK TIPS";
                    String action = "SHARE " + (post.getTitle() != null ? post.getTitle() : "");
                    Common.setActionEventViewBuilder(app, category, action);
                    // The title is rendered from HTML, or is empty when missing. A post without a
                    // link falls back to the store link.
                    String message = getString(R.string.share_text_article_quick_tips, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""), (post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK));
                    ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                    shareDialogFragment.setTitle(getString(R.string.title_share_article));
                    shareDialogFragment.setSubject(getString(R.string.subject_article_quick_tips));
                    shareDialogFragment.setShareText(message);
                    if (post.getImageUrl() != null) {
                        shareDialogFragment.setShareImageUrl(post.getImageUrl());
                    }
                    shareDialogFragment.show(getChildFragmentManager(), null);
                }

                @Override
                public void getPostsForPage(int pageNo) {
                    // Set before loading starts. Every load path clears it again when it ends,
                    // whether it ends with rows, with no rows, with a failure or with no
                    // connection.
                    healthTipsAdapter.setIsRequestInProgress(true);
                    getHealthTips(pageNo);
                }

                @Override
                public void onFavClick(final Post post, final int position) {
                    // Offline, the tap only shows a toast. A logged-out user is sent to login with
                    // the post and its position, and the favourite is set later in
                    // onActivityResult. Otherwise the favourite is flipped on the server, and the
                    // cell is redrawn once the favourites cache has synced.
                    if (!app.isInternetAvailable()) app.showToast("No internet connection.");
                    else {
                        // An empty stored login user means no one is logged in.
                        if (App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            i.putExtra("POST", post);
                            i.putExtra("POSITION", position);
                            startActivityForResult(i, requestCode);
                        } else {
                            // The state sent is the opposite of the post's current isFav. The
                            // local post is not changed here; the redraw after the cache sync
                            // shows the outcome.
                            app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO object) {
                                    DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            healthTipsAdapter.updateCell(position);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    app.showToast(errorMessage);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onLikeClick(final Post post, final int position) {
                    // Same flow as onFavClick but for likes. It uses its own request code, so
                    // onActivityResult can tell which call to repeat.
                    if (!app.isInternetAvailable()) app.showToast("No internet connection.");
                    else {
                        if (App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                            Intent i = new Intent(activity, LoginActivity.class);
                            i.putExtra("POST", post);
                            i.putExtra("POSITION", position);
                            startActivityForResult(i, requestCodeLike);
                        } else {
                            app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO object) {
                                    DataCache.updateLikePosts(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            healthTipsAdapter.updateCell(position);
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    app.showToast(errorMessage);
                                }
                            });
                        }
                    }
                }
            }, rvPosts);
            rvPosts.setAdapter(healthTipsAdapter);
            // Page 1 starts the chain: the database is read first, and the API is used only if
            // that page has no rows.
            getHealthTips(1);
        }
        // Cancelling first stops any timer left from an earlier resume, so only one timer counts
        // at a time.
        timer.cancel();
        timer = new java.util.Timer();

        // Runs every 1000 ms after a 1000 ms delay; each tick is handed to the main thread.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // The tick is run on the main thread, where the list and the positions change.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Positions left from an earlier, longer list wait for the next scroll.
                                if (isActive && healthTipsAdapter.getPosts() != null
                                        && firstVisible < healthTipsAdapter.getPosts().size() && lastVisible < healthTipsAdapter.getPosts().size()) {
                                    // Each tick builds a new list of posts seen this tick, which
                                    // then replaces visibleArray.
                                    ArrayList<VisiablityCount> newArray = new ArrayList<>();
                                    // When the scroll listener reported no completely visible row,
                                    // newArray stays empty and every count is reset.
                                    if (firstVisible != -1 || lastVisible != -1) {
                                        //taking first time empty visibility array
                                        if (visibleArray.isEmpty()) {
                                            //check if first and last visible are same and add first one in array or add both first and last ones
                                            if (firstVisible == lastVisible) {
                                                // Posts with a null id are never tracked.
                                                if (healthTipsAdapter.getPosts().get(firstVisible).getID() != null)
                                                    newArray.add(new VisiablityCount(healthTipsAdapter.getPosts().get(firstVisible).getID()));
                                            } else {
                                                if (healthTipsAdapter.getPosts().get(firstVisible).getID() != null)
                                                    newArray.add(new VisiablityCount(healthTipsAdapter.getPosts().get(firstVisible).getID()));
                                                if (healthTipsAdapter.getPosts().get(lastVisible).getID() != null)
                                                    newArray.add(new VisiablityCount(healthTipsAdapter.getPosts().get(lastVisible).getID()));
                                            }
                                        } else {
                                            //if array is not empty the increse the couter if same value already there
                                            for (VisiablityCount item : visibleArray) {
                                                //check for first index
                                                if (firstVisible == lastVisible) {
                                                    // Only posts already in visibleArray are carried
                                                    // over in this branch. A tracked post that is still
                                                    // visible keeps its counter object and gains one. A
                                                    // post that newly comes into view is added only on a
                                                    // tick where visibleArray was empty.
                                                    if (healthTipsAdapter.getPosts().get(firstVisible).getID() != null && item.getId() == healthTipsAdapter.getPosts().get(firstVisible).getID()) {
                                                        item.incCount();
                                                        newArray.add(item);
                                                    }
                                                } else {
                                                    // With two different visible rows, an item that
                                                    // matches the first row is not checked against the
                                                    // last one as well.
                                                    if (healthTipsAdapter.getPosts().get(firstVisible).getID() != null && item.getId() == healthTipsAdapter.getPosts().get(firstVisible).getID()) {
                                                        item.incCount();
                                                        newArray.add(item);
                                                    }
                                                    //check for second index
                                                    else if (healthTipsAdapter.getPosts().get(lastVisible).getID() != null && item.getId() == healthTipsAdapter.getPosts().get(lastVisible).getID()) {
                                                        item.incCount();
                                                        newArray.add(item);
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    // newArray holds the same counter objects for carried posts,
                                    // so clearing visibleArray first does not lose their counts.
                                    visibleArray.clear();
                                    visibleArray.addAll(newArray);
                                    for (final VisiablityCount item : visibleArray) {
                                        // Equality, not at-least, is tested, so the read request
                                        // is not sent again on later ticks as the count keeps
                                        // rising.
                                        if (item.getCount() == AppConstants.TIME_INTERVAL_TO_MARK_POST_AS_READ) {
                                            // The request is posted to the main looper after this tick.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    app.getAPIHelper().setPostRead(item.getId(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                                        @Override
                                                        public void onSuccess(MessageDTO object) {
                                                            app.getLogger().debug("marked as read ");
                                                            DataCache.updateReadPost();
                                                        }

                                                        @Override
                                                        public void onFailure(String errorMessage) {

                                                        }
                                                    });

                                                }
                                            });

                                        }
                                    }

                                }

                            }
                        });
                    }
                },
                1000,
                1000
        );
        // Redraws every row on each resume, including resumes that reuse an existing adapter.
        notifyAdapter();
    }

    @Override
    public void onPause() {
       // Dismissed here so the dialog does not stay on screen after the fragment leaves the
       // foreground.
       if(progressDialog!=null) progressDialog.dismiss();
        // Stops the visibility counting while the fragment is not in front; onResume starts a
        // new timer.
        timer.cancel();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so network events arrive only while the
        // fragment is started. Each register is matched by the unregister in onStop.
        app.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        app.getEventBus().unregister(this);
        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEvent(NetworkStateChangeEvent event) {
        // Keeps App's connection flag current for deleteDbIfNeeded, the tap handlers and
        // getDataFromApi, which all read it.
        app.setIsInternetAvailable(event.isInternetAvailable());
    }


    /**
     * Called from the database worker thread and from the API callback, so it posts to the main
     * thread before touching the adapter. Each batch is appended and advances the adapter's page
     * number by one. Only the first batch notifies the host.
     */
    private void setPostsToList(final ArrayList<Post> posts) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                healthTipsAdapter.addTips(posts);
                healthTipsAdapter.incrementCurrentPageNo();
                healthTipsAdapter.notifyDataSetChanged();
                if (healthTipsAdapter != null) {
                    healthTipsAdapter.setIsRequestInProgress(false);
                }
                if (showProgressDialog && mCallback != null) {
                    showProgressDialog = false;
                    mCallback.onHealthTipsLoadSuccess();
                }
                if(progressDialog!=null)progressDialog.dismiss();
            }
        });

    }

    /**
     * Reads one page of the menu's stored posts on a new background thread. An empty page, with
     * nothing cached or the cache just deleted, falls back to the API, which is started on the
     * main thread.
     */
    private void getPostsFromDB(final int pageNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Post> posts = app.getDbHelper().getAllPostsByMenu(menuSlug, pageNumber);
                if (posts.size() > 0) {
                    setPostsToList(posts);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getDataFromApi(pageNumber);
                        }
                    });
                }
            }
        }).start();
    }

    private void getDataFromApi(final int pageNo) {
        // Offline, nothing is requested and the in-progress flag set by getPostsForPage is
        // cleared, so the page is asked for again on a later scroll.
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            if (healthTipsAdapter != null) healthTipsAdapter.setIsRequestInProgress(false);
        } else {
            // Only the first load makes the dialog cancelable; later pages leave its setting
            // unchanged.
            if (showProgressDialog) progressDialog.setCancelable(true);
            app.getAPIHelper().getHealthTips(menuSlug, pageNo, new APIHelper.OnRequestComplete<List<PostDTO>>() {
                @Override
                public void onSuccess(List<PostDTO> postDTOs) {
                    // Each returned item becomes a Post for the list and is also stored in the
                    // database, so later loads can read it from there.
                    if (postDTOs != null && postDTOs.size() > 0) {
                        ArrayList<Post> posts = new ArrayList<>();
                        for (PostDTO item : postDTOs) {
                            posts.add(new Post(item, menuSlug));
                            app.getDbHelper().insertPostData(menuSlug, item);
                        }
                        setPostsToList(posts);
                    } else {
                        // A null or empty page ends paging: pagination is turned off, the request
                        // flag is cleared, and the first-load callback still fires even when no
                        // data ever arrived.
                        if (healthTipsAdapter != null) healthTipsAdapter.setIsPaginationEnabled(false);
                        if (healthTipsAdapter != null) healthTipsAdapter.setIsRequestInProgress(false);
                        if (showProgressDialog && mCallback != null) {
                            showProgressDialog = false;
                            mCallback.onHealthTipsLoadSuccess();
                        }
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    progressDialog.dismiss();
                    app.getLogger().error(errorMessage);
                    app.showToast(errorMessage);
                    if (healthTipsAdapter != null) healthTipsAdapter.setIsRequestInProgress(false);
                }
            });
        }
    }

    /**
     * Single entry for loading a page, so every load goes through the database first.
     */
    private void getHealthTips(int pageNo) {
        getPostsFromDB(pageNo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login redraws the cell, using position 0 when no position extra was
        // returned; a cancel with no data redraws nothing.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            healthTipsAdapter.updateCell(data.getIntExtra("POSITION", 0));

        }
        // After a successful login from a favourite tap, the post is read back from the returned
        // extras and its favourite flipped, as onFavClick does for a logged-in user. Both branches
        // require the LOGIN extra to be true.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) app.showToast("No internet connection.");
            else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(), !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                healthTipsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                            }
                        });

                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            }
        } else if (this.requestCodeLike == requestCode && resultCode == Activity.RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            // Repeats the like call for a post whose like tap led to login, using the post and
            // position from the returned extras.
            if (!app.isInternetAvailable()) app.showToast("No internet connection.");
            else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(), !((Post) data.getSerializableExtra("POST")).isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                // After the like is synced, the local count moves by one in the
                                // direction of the post's isLiked. Example: 12 likes with isLiked
                                // true gives 13, and with isLiked false gives 11.
                                int position = data.getIntExtra("POSITION", 0);
                                Post post = healthTipsAdapter.getPosts().get(position);
                                long currentLikes = healthTipsAdapter.getPosts().get(position).getLikes();
                                post.setLikes(currentLikes + (healthTipsAdapter.getPosts().get(position).isLiked() ? +1 : -1));
                                healthTipsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                            }
                        });

                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            }
        }
    }

    /**
     * The host learns from this that the first page, or an empty result, has finished loading, or
     * that an existing adapter was reattached.
     */
    public interface Callback {

        void onHealthTipsLoadSuccess();

    }
}
