/*
 * Shows a paged list of posts for one menu slug, filled from the local database and from the API.
 * onResume either shows cached rows and asks the server for newer ones, or drops the cache and
 * fetches from scratch. Each API result is written to the database and announced as a PostsEvent
 * on the app's event bus. onEvent then either reads the stored rows back into the adapter or
 * reveals a new-posts banner that rebuilds the list when tapped. A one-second timer counts how
 * long a post stays the first or last fully visible row and reports it as read at a set count. Bus
 * registration follows onStart/onStop and the timer follows onResume/onPause.
 */
package com.pelnovik.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnovik.app.R;
import com.pelnovik.app.activities.CategoryPostsActivity;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.adapters.PostsAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.events.PostsEvent;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.models.VisiablityCount;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PostsFragment extends Fragment {

    /**
     * Kept across onCreateView calls and inflated only once, so a returning fragment reuses the
     * same hierarchy while ButterKnife rebinds the fields each time.
     */
    private View view;

    @Bind(R.id.posts_recycler_view) RecyclerView rvPosts;
    @Bind(R.id.new_posts_text_view) TextView tvNewPosts;

    private App app;
    private Activity activity;
    private PostsAdapter postsAdapter;

    /**
     * Every database query, API call and PostsEvent filter uses this slug. The listeners and
     * onEvent call equals on it, so it must be set before they run.
     */
    private String menuSlug;
    /**
     * Timestamp handed to getPostsFromDB when a non-new PostsEvent arrives. It is now for a fresh
     * load, or the paging timestamp from getNextPosts.
     */
    private long lastPostTimestamp;

    /**
     * Set when onResume discards the cache. While it is set, a successful getPostsAfter wipes this
     * menu's rows once more before inserting. A failed getPostsBefore clears it.
     */
    private boolean isSyncIntervalPassed = false;
    private ProgressDialog progressDialog;
    /**
     * True only for a first full load. It decides whether the progress dialog appears and whether
     * an empty result shows the "No posts for" toast.
     */
    private boolean showProgressDialog = false;

    /**
     * Pixel distance the banner slides, converted from dp in onActivityCreated.
     */
    private float newPostsButtonMargin;

    private LinearLayoutManager linearLayoutManager;

    /**
     * Keeps a login started from a favourite tap apart from one started from a like tap
     * (requestCodeLike) when onActivityResult runs.
     */
    private int requestCode = 99;
    private int requestCodeLike = 89;

    /**
     * Told when posts are on screen or a full load has finished.
     */
    private Callback mCallback;

    /**
     * Used only in the empty-result toast.
     */
    private String title;

    /**
     * First and last fully visible adapter positions, refreshed on every scroll and read by the
     * timer's tick on the main thread. LinearLayoutManager reports -1 when no row is fully visible.
     */
    private int firstVisible;
    private int lastVisible;



    /**
     * java.util.Timer takes no new tasks once cancelled, so onResume cancels this one and creates
     * a fresh one.
     */
    private Timer timer = new Timer();

    /**
     * Posts currently being timed, each with its tick count. The list is read and replaced only
     * inside the main-thread tick.
     */
    private ArrayList<VisiablityCount> visibleArray = new ArrayList<>();

    /**
     * Not assigned in this class. While false, the timer ticks do nothing and getPostsBefore does
     * not show the dialog.
     */
    public boolean isActive = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public interface Callback {
        public void onPostsLoadSuccess();
    }

    public void setMenuSlug(String menuSlug) {
        this.menuSlug = menuSlug;
    }

    /**
     * Passed to every adapter this fragment creates and to the detail screen as SHOW_CATEGORY.
     */
    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    private boolean showCategory = true;

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Does nothing until an adapter exists, so callers may use it before the first load.
     */
    public void notifyAdapter(){
        if (postsAdapter != null) {
            postsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_posts, container, false);
        }

        // Rebinding on every creation points the fields at the kept view again after the view was
        // destroyed and unbound.
        ButterKnife.bind(this, view);

        // Clearing the adapter makes onResume build the list again from the database or API each
        // time the view is created.
        postsAdapter = null;


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached because the adapter listener, background threads and API callbacks use them
        // later.
        app = (App) getActivity().getApplication();
        activity = getActivity();

        app.checkInternetConnection();

        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));

        rvPosts.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        rvPosts.setLayoutManager(linearLayoutManager);

        // Positions change only on scroll. Until the first scroll both int fields keep their
        // default 0, so the first ticks time the post at row 0.
        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                 firstVisible =  linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                 lastVisible =  linearLayoutManager.findLastCompletelyVisibleItemPosition();
                }

        });

        // Converts dp to pixels for this screen's density. For example, a value of 16 dp on a
        // 2.0-density display gives 32 px.
        newPostsButtonMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstants.NEW_POSTS_VIEW_MARGIN, activity
                .getResources().getDisplayMetrics());

        // A visible banner means newer rows are stored but not shown, so the list is rebuilt
        // through the tap handler.
        if (tvNewPosts.getVisibility() == View.VISIBLE) {
            onNewPostsClick();
        } else if (postsAdapter != null) {
            rvPosts.setAdapter(postsAdapter);
            if (mCallback != null) {
                mCallback.onPostsLoadSuccess();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        System.gc();

        // An existing adapter means the list is still filled, so only the timer restarts and the
        // rows are redrawn.
        if (postsAdapter == null) {
            // A positive value is treated as a cache for this menu. Otherwise the list is loaded
            // from the network as on a first start.
            long recentTimestamp = app.getDbHelper().getRecentPostTimestamp(menuSlug);

            if (recentTimestamp > 0) {
                // Age in milliseconds of the newest cached post, measured against the current UTC
                // time.
                long diff = DateUtils.getCurrentUTCDate().getTime() - recentTimestamp;
                app.getLogger().error("Difference: " + diff);

                // The cache is discarded only when online, so offline users keep the old posts.
                if (diff >= AppConstants.SYNC_REFRESH_INTERVAL
                        && app.isInternetAvailable()) {
                    // The delete runs on its own thread, so getPostsBefore starts at once without
                    // waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            app.getDbHelper().deletePostsForMenu(menuSlug);
                        }
                    }).start();

                    isSyncIntervalPassed = true;

                    showProgressDialog = true;
                    // The PostsEvent from this load makes onEvent read the database with this
                    // timestamp.
                    lastPostTimestamp = DateUtils.getCurrentUTCDate().getTime();
                    getPostsBefore(DateUtils.getCurrentUTCDateString());
                } else {
                    // Cached posts are shown at once from the database. The server is asked only
                    // for posts newer than the newest cached one, and those only raise the banner.
                    // The +1 matches the query in onNewPostsClick.
                    getPostsAfter(DateUtils.getPostDateString(recentTimestamp));
                    getPostsFromDB(recentTimestamp + 1);

                    if (mCallback != null) {
                        mCallback.onPostsLoadSuccess();
                    }
                }
            } else {
                showProgressDialog = true;
                lastPostTimestamp = DateUtils.getCurrentUTCDate().getTime();
                getPostsBefore(DateUtils.getCurrentUTCDateString());
            }
        }

            // Ticks every 1000 ms, starting one second after resume; each tick runs on the main thread.
            timer.cancel();
            // Period and delay are both 1000 ms, so each tick adds one to a post's count, roughly
            // one second of visibility.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The tick is run on the main thread, where the list and the positions change.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick keeps only tracked posts that are still the first or last fully
                            // visible row and raises their count. New posts are picked up only when the
                            // tracked list is empty, and rows between first and last are never tracked.
                            // Positions left from an earlier, longer list wait for the next scroll.
                            if (isActive && postsAdapter != null && postsAdapter.getPosts() != null
                                    && firstVisible < postsAdapter.getPosts().size() && lastVisible < postsAdapter.getPosts().size()) {
                                // Each tick builds a new list that replaces visibleArray. A post
                                // dropped here loses its count and starts again from a new entry.
                                ArrayList<VisiablityCount> newArray = new ArrayList<VisiablityCount>();
                                // Both values are -1 when no row is fully visible. In that case
                                // newArray stays empty and tracking resets.
                                if (firstVisible != -1 || lastVisible != -1) {
                                    if (visibleArray.isEmpty()) {
                                        // If row 3 alone fills the screen, first and last are both
                                        // 3 and only one entry is added. A null id is never
                                        // tracked.
                                        if (firstVisible == lastVisible) {
                                            if (postsAdapter.getPosts().get(firstVisible).getID() != null) {
                                            newArray.add(new VisiablityCount(postsAdapter.getPosts().get(firstVisible).getID()));
                                            }
                                        } else {
                                            if (postsAdapter.getPosts().get(firstVisible).getID() != null) {
                                                newArray.add(new VisiablityCount(postsAdapter.getPosts().get(firstVisible).getID()));
                                            }
                                            if (postsAdapter.getPosts().get(lastVisible).getID() != null) {
                                            newArray.add(new VisiablityCount(postsAdapter.getPosts().get(lastVisible).getID()));
                                            }
                                        }
                                    }
                                    else {
                                        // Suppose a post at row 2 is tracked with count 4. If it
                                        // is still row 2 and first visible, it goes to 5 and is
                                        // kept. If it was scrolled past, it is dropped and the
                                        // list may refill on the next tick.
                                        for (VisiablityCount item : visibleArray) {
                                            //  the post is still visible
                                            if (firstVisible == lastVisible) {
                                                if (postsAdapter.getPosts().get(firstVisible).getID() != null && item.getId() == postsAdapter.getPosts().get(firstVisible).getID()) {
                                                    item.incCount();
                                                    newArray.add(item);
                                                }
                                            } else {
                                                if (postsAdapter.getPosts().get(firstVisible).getID() != null && item.getId() == postsAdapter.getPosts().get(firstVisible).getID()) {
                                                    item.incCount();
                                                    newArray.add(item);
                                                } else if (postsAdapter.getPosts().get(lastVisible).getID() != null && item.getId() == postsAdapter.getPosts().get(lastVisible).getID()) {
                                                    item.incCount();
                                                    newArray.add(item);
                                                }
                                            }
                                        }
                                    }

                                }


                                // Replaced in place, so the loop below sees only posts that were
                                // kept or newly added this tick.
                                visibleArray.clear();
                                visibleArray.addAll(newArray);

                                for (final VisiablityCount item : visibleArray) {
                                    // The exact comparison fires once per post as its count passes
                                    // the constant. The post stays tracked and keeps counting, so
                                    // later ticks do not call the API again.
                                    if (item.getCount() == AppConstants.TIME_INTERVAL_TO_MARK_POST_AS_READ) {
                                        app.getLogger().debug("done with time  ");
                                        // The API call is posted to the main looper after this tick.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Failures are ignored and never retried, since the
                                                // count has already passed the trigger value.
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
            }, 1000, 1000);


        // Redraws the bound rows after returning, for example after a like changed elsewhere.
        notifyAdapter();
    }

    @OnClick(R.id.new_posts_text_view)
    public void onNewPostsClick() {
        long timestamp = app.getDbHelper().getRecentPostTimestamp(menuSlug);
        ArrayList<Post> posts = app.getDbHelper().getPostsForMenu(menuSlug, timestamp + 1);
        postsAdapter = new PostsAdapter(activity, posts, showCategory, postsAdapterListener, rvPosts);
        rvPosts.setAdapter(postsAdapter);

        showProgressDialog = false;

        if (mCallback != null) {
            mCallback.onPostsLoadSuccess();
        }

        tvNewPosts.animate().translationY(0 -
                (newPostsButtonMargin + tvNewPosts.getHeight()))
                .alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvNewPosts.setVisibility(View.GONE);
            }
        });

        System.gc();
    }

    /**
     * Handles row actions from the adapter: opening details, sharing, opening a category, paging,
     * and toggling favourites and likes.
     */
    private PostsAdapter.Listener postsAdapterListener = new PostsAdapter.Listener() {
        @Override
        public void onPostClick(Post post) {
            // Analytics events are sent only for the two menus whose slugs are matched here.
            if (menuSlug.equals(getString(R.string.health_benefits_slug))) {
                Common.setActionEventViewBuilder(app, "HEALTH BENEFITS", "POST DETAIL");
            } else if (menuSlug.equals(getString(R.string.home_remedies_slug))) {
                Common.setActionEventViewBuilder(app, "HOME REMEDIES", "POST DETAIL");
            }

            // The selected post reaches the detail screen through the static DataCache.post, not
            // through the intent.
            DataCache.post = post;

            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("SHOW_CATEGORY", showCategory);
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override
        public void onPostShareClick(Post post) {
            String subject, sharingText;

            // Html.fromHtml removes markup from the title. When a post has no link, the share text
            // falls back to the app's store page.
            if (menuSlug.equals(getString(R.string.health_benefits_slug))) {
                subject = getString(R.string.subject_article_health_benefits);
                sharingText = getString(R.string.share_text_article_health_benefits,
                        Html.fromHtml(post.getTitle()),
                        post.getLink() != null ? post.getLink() :
                                "http://play.google" +
                                        ".com/store/apps/details?id=com.pelnovik.app");
                Common.setActionEventViewBuilder(app, "HEALTH BENEFITS", "SHARE " + (
                        post.getTitle() != null ?
                                post.getTitle() : ""));
            } else if (menuSlug.equals(getString(R.string.home_remedies_slug))) {
                subject = getString(R.string.subject_article_home_remedies);
                sharingText = getString(R.string.share_text_article_home_remedies,
                        Html.fromHtml(post
                                .getTitle()),
                        post.getLink() != null ? post.getLink() :
                                "http://play.google" +
                                        ".com/store/apps/details?id=com.pelnovik.app");
                Common.setActionEventViewBuilder(app, "HOME REMEDIES", "SHARE " + (post
                        .getTitle() != null ?
                        post.getTitle() : ""));
            } else {
                subject = getString(R.string.subject_common_article);
                sharingText = getString(R.string.share_text_common_article, (post.getLink() !=
                        null
                        ? post.getLink() : "http://play.google" +
                                ".com/store/apps/details?id=com.pelnovik.app"));
            }

            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(subject);
            shareDialogFragment.setShareText(sharingText);
            shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onCategoryClick(String categorySlug) {
            if (menuSlug.equals(getString(R.string.health_benefits_slug))) {
                Common.setActionEventViewBuilder(app, "HEALTH BENEFITS", "CATEGORY CLICK " +
                        categorySlug);
            } else if (menuSlug.equals(getString(R.string.home_remedies_slug))) {
                Common.setActionEventViewBuilder(app, "HOME REMEDIES", "CATEGORY CLICK " +
                        categorySlug);
            }

            Intent intent = new Intent(activity, CategoryPostsActivity.class);
            intent.putExtra("CATEGORY_NAME", categorySlug);
            startActivity(intent);
        }

        @Override
        public void getNextPosts(long timestamp, String gmtDate) {
            lastPostTimestamp = timestamp;

            new LoadNextPostsTask(timestamp, gmtDate).execute();
        }

        @Override
        public void onFavClick(final Post post, final int position) {
            // Offline taps only show a toast, and nothing is queued for later.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            }

            else if (!App.getInstance().getPreferences()
                    .getLoginUser().isEmpty()) {
                // Sends the opposite of the post's current favourite state. On success it resyncs
                // the favourites and then redraws the cell at the tapped position.
                app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                postsAdapter.updateCell(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });

            } else {
                // Users who are not logged in go to the login screen with the post and its
                // position. onActivityResult repeats the favourite call under requestCode.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST", post);
                intent.putExtra("POSITION", position);
                startActivityForResult(intent, requestCode);
            }
        }

        @Override
        public void onLikeClick(final Post post, final int position) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else if (!App.getInstance().getPreferences()
                    .getLoginUser().isEmpty()) {
                // Same flow as favourites, but for likes, with requestCodeLike used for the login
                // round trip.
                app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(),  new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                postsAdapter.updateCell(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            } else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST", post);
                intent.putExtra("POSITION", position);
                startActivityForResult(intent, requestCodeLike);
            }
        }
    };

    /**
     * Posted to the main looper because getPostsFromDB calls this from a worker thread. The
     * adapter is created and attached on first use. Clearing the in-progress flag lets the adapter
     * ask for the next page.
     */
    private void setPostsToList(final ArrayList<Post> posts) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postsAdapter == null) {
                    postsAdapter = new PostsAdapter(activity, null, showCategory,
                            postsAdapterListener, rvPosts);
                    rvPosts.setAdapter(postsAdapter);
                }

                postsAdapter.addPosts(posts);

                showProgressDialog = false;

                if (postsAdapter != null) {
                    postsAdapter.setIsRequestInProgress(false);
                }
            }
        });
    }

    /**
     * Runs the query on a new thread. An empty result leaves the list untouched.
     */
    private void getPostsFromDB(final long timestamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Post> posts = app.getDbHelper().getPostsForMenu(menuSlug, timestamp);

                if (posts.size() > 0) {
                    setPostsToList(posts);
                }
            }
        }).start();
    }

    /**
     * Example: paging reaches timestamp T. If the database holds older rows, they are appended. If
     * it holds none, getPostsBefore fetches a page, stores it, and the resulting PostsEvent reads
     * it back through getPostsFromDB(T).
     */
    private class LoadNextPostsTask extends AsyncTask<Void, Void, ArrayList<Post>> {
        private long timestamp;
        private String gmtDate;

        public LoadNextPostsTask(long timestamp, String gmtDate) {
            this.timestamp = timestamp;
            this.gmtDate = gmtDate;
        }

        @Override
        protected ArrayList<Post> doInBackground(Void... voids) {
            return app.getDbHelper().getPostsForMenu(menuSlug, timestamp);
        }

        @Override
        protected void onPostExecute(ArrayList<Post> posts) {
            super.onPostExecute(posts);

            if (posts != null && posts.size() > 0) {
                setPostsToList(posts);
            } else {
                getPostsBefore(gmtDate);
            }
        }
    }

    /**
     * Fetches posts older than gmtDate. Results are stored and announced as a PostsEvent, and the
     * rows reach the list only when onEvent reads them back from the database.
     */
    private void getPostsBefore(final String gmtDate) {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            // Cleared so that paging resumes once the connection is back.
            if (postsAdapter != null) {
                postsAdapter.setIsRequestInProgress(false);
            }
        } else {
            // The dialog appears only for a first load, and only while isActive is set.
            if (showProgressDialog) {
                progressDialog.setCancelable(true);
                if (isActive) {
                    progressDialog.show();
                }
            }
            app.getAPIHelper().getPostsBefore(menuSlug, gmtDate,
                    new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
                        @Override
                        public void onSuccess(ArrayList<PostDTO> posts) {
                            if (posts != null && posts.size() > 0) {
                                for (PostDTO post : posts) {
                                    app.getDbHelper().insertPostData(menuSlug, post);
                                }

                                PostsEvent event = new PostsEvent();
                                event.setMenuSlug(menuSlug);
                                event.setPosts(posts);
                                app.getEventBus().post(event);
                            } else if (postsAdapter != null) {
                                postsAdapter.setIsPaginationEnabled(false);
                            }

                            if (showProgressDialog) {
                                showProgressDialog = false;
                                if (posts == null || posts.size() == 0) {
                                    app.showToast("No posts for " + title);
                                }
                            }

                            // Dismissed on every success, whether or not it was shown.
                            progressDialog.dismiss();

                            if (mCallback != null) {
                                mCallback.onPostsLoadSuccess();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog.dismiss();

                            app.getLogger().error(errorMessage);
                            app.showToast(errorMessage);

                            // Clearing this keeps a later getPostsAfter from wiping the cache
                            // after a failed refresh.
                            isSyncIntervalPassed = false;

                            if (postsAdapter != null) {
                                postsAdapter.setIsRequestInProgress(false);
                            }
                        }
                    });
        }
    }

    /**
     * Fetches posts newer than gmtDate. They are stored and announced with isNewPosts set, so
     * onEvent shows the banner instead of inserting rows, and the list changes only when the
     * banner is tapped.
     */
    private void getPostsAfter(String gmtDate) {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
        } else {
            if (showProgressDialog) {
                progressDialog.setCancelable(true);
            }

            app.getAPIHelper().getPostsAfter(menuSlug, gmtDate,
                    new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
                        @Override
                        public void onSuccess(ArrayList<PostDTO> posts) {
                            if (posts != null && posts.size() > 0) {
                                // The menu's rows are wiped at most once per refresh, because the
                                // flag is cleared before the inserts.
                                if (isSyncIntervalPassed) {
                                    isSyncIntervalPassed = false;
                                    app.getDbHelper().deletePostsForMenu(menuSlug);
                                }

                                for (PostDTO post : posts) {
                                    app.getDbHelper().insertPostData(menuSlug, post);
                                }

                                PostsEvent event = new PostsEvent();
                                event.setMenuSlug(menuSlug);
                                event.setPosts(posts);
                                event.setIsNewPosts(true);
                                app.getEventBus().post(event);
                            }

                            progressDialog.dismiss();
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            progressDialog.dismiss();

                            app.getLogger().error(errorMessage);
                            app.showToast(errorMessage);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
        timer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        app.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        app.getEventBus().unregister(this);
        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEvent(NetworkStateChangeEvent event) {
        app.setIsInternetAvailable(event.isInternetAvailable());
    }

    @SuppressWarnings("unused")
    public void onEvent(PostsEvent event) {
        // The neighbouring list's fragment is registered too; each takes only its own posts.
        if (!menuSlug.equals(event.getMenuSlug())) {
            return;
        }
        // New posts slide the banner down and fade it in, and VISIBLE is set at the animation's
        // start. Any other event reads the stored rows from lastPostTimestamp.
        if (event.isNewPosts()) {
            if (event.getPosts() != null && event.getPosts().size() > 0) {
                tvNewPosts.animate().translationY(newPostsButtonMargin)
                        .alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tvNewPosts.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            getPostsFromDB(lastPostTimestamp);
        }
        // Cleared for every event for this menu, so paging can continue after an empty or
        // banner-only result.
        if (postsAdapter != null) {
            postsAdapter.setIsRequestInProgress(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // calling Like and Favourites API after the user has logged in
        if (resultCode == 0 && data != null) {
            postsAdapter.updateCell(data.getIntExtra("POSITION", 0));
        }

        // After a successful login, the favourite or like the user first tapped is sent again,
        // using the post and position returned in the result extras.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data.getBooleanExtra(
                "LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra
                                ("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isFav()
                        , new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        postsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        });
            }
        } else if (requestCodeLike == requestCode && resultCode == Activity.RESULT_OK && data
                .getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID
                                ().toString(),
                        !((Post) data.getSerializableExtra("POST")).isLiked()
                        , new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateLikePosts(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        // Adjusts the shown like count locally. It adds one when
                                        // the post now reports liked and subtracts one otherwise;
                                        // for example, 10 likes with the post now liked becomes
                                        // 11.
                                        int position = data.getIntExtra("POSITION", 0);
                                        postsAdapter.getPosts().get(position).setLikes
                                                (postsAdapter.getPosts().get(position).getLikes() +
                                                        (
                                                                postsAdapter.getPosts().get(position)
                                                                        .isLiked() ?
                                                        1
                                                        :
                                                        -1
                                                ));
                                        postsAdapter.updateCell(data.getIntExtra("POSITION", 0));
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
     * True only when the view lies strictly inside the list's drawing rect. With top 0 and bottom
     * 1000, a view at y 100 with height 200 passes, but one at y 0 fails because the comparisons
     * are strict.
     */
    private boolean isViewVisible(final View view) {
        Rect rect = new Rect();
        rvPosts.getDrawingRect(rect);
        final float viewY = view.getY();
        final float viewBottomY = viewY + view.getHeight();

        return rect.top < viewY && rect.bottom > viewBottomY;
    }

}
