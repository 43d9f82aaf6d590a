/*
 * Shows one feed of common posts, stores server pages in the app database and tracks how long
 * posts stay on screen to mark them as read. onResume reads the newest stored timestamp. If the
 * cache is too old it wipes it and fetches from now backwards; otherwise it shows the cache and
 * asks the server for newer posts. Server results are written to the database and then announced
 * with a PostsEvent. onEvent keeps only events whose slug matches title: new posts raise a banner,
 * older pages are reloaded from the database. setTitle must come before any event,
 * onActivityCreated before onResume, and bus registration spans onStart to onStop.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnovik.app.R;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.adapters.CommonFeedListAdapter;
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

public class CommonFeedFragment extends Fragment {

    /**
     * Assigned in onActivityCreated; every later lifecycle method and callback dereferences it.
     */
    private App app;
    private Activity activity;
    private CommonFeedListAdapter postsAdapter;
    /**
     * Set when a full refresh is started because the cache is too old. A successful getPostsAfter
     * with results then wipes the stored posts once, and a failed getPostsBefore clears it.
     */
    private boolean isSyncIntervalPassed = false;
    /**
     * True only for a first load or a full refresh. It makes getPostsBefore show the dialog and
     * toast when nothing comes back. Any list fill clears it.
     */
    private boolean showProgressDialog = false;
    /**
     * Doubles as the PostsEvent slug: outgoing events carry it, and onEvent drops events with
     * another slug.
     */
    private String title;
    /**
     * Database bound used when onEvent reloads after an older page is stored. It is set to now on
     * a full load, or to the timestamp the adapter passes when it asks for the next page.
     */
    private long lastPostTimestamp;
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance.
     */
    private View view;
    private Callback mCallback;
    /**
     * NEW_POSTS_VIEW_MARGIN converted from dp to pixels. The banner slides down to this offset
     * when shown and up by it plus its height when hidden.
     */
    private float newPostsButtonMargin;
    private ProgressDialog progressDialog;
    @Bind(R.id.posts_recycler_view)
    RecyclerView rvPosts;
    @Bind(R.id.new_posts_text_view)
    TextView tvNewPosts;
    private ShareDialogFragment shareDialogFragment;
    /**
     * Separate codes for logins started from a favourite click and from a like click.
     * onActivityResult compares against them to decide which action to retry.
     */
    private int requestCode = 99, requestCodeLike = 89;

    private LinearLayoutManager linearLayoutManager;
    /**
     * A cancelled Timer cannot take new tasks, so onResume replaces it after cancelling and
     * onPause only cancels.
     */
    private Timer timer=new Timer();
    /**
     * Written by the scroll listener and read by the timer tick, both on the main thread. They
     * stay 0 until the first scroll event.
     */
    private int firstVisible;
    private int lastVisible;

    /**
     * Posts tracked from one tick to the next, each with its count of consecutive seconds on
     * screen.
     */
    private ArrayList<VisiablityCount> visibleArray=new ArrayList<>();
    /**
     * Set from outside. It gates both the read tracking and showing the progress dialog.
     */
    public boolean isActive=false;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Before any adapter exists this does nothing.
     */
    public void notifyAdapter() {
        if (postsAdapter != null)
            postsAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_common_feeds, container, false);
        }
        ButterKnife.bind(this, view);
        // Dropping the adapter whenever the view is created makes onResume run its load path
        // again.
        postsAdapter = null;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (App) getActivity().getApplication();
        activity = getActivity();
        app.checkInternetConnection();
        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));

        rvPosts.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        rvPosts.setLayoutManager(linearLayoutManager);
        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                // The first position counts even when the item is partly visible, but the last
                // only when the item is fully visible.
                lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();


            }
        });
        newPostsButtonMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstants.NEW_POSTS_VIEW_MARGIN, activity.getResources().getDisplayMetrics());

        // A banner still showing on a reused view means newer posts are stored but not shown, so
        // the click handler loads them and hides it. Otherwise an existing adapter is reattached.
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
        // A resume with a list already present keeps it and only restarts the timer below.
        if (postsAdapter == null) {
            long timestamp = app.getDbHelper().getRecentCommonPostTimestamp();
            // A timestamp above zero means the cache holds posts; otherwise the feed loads from
            // the server as of now.
            if (timestamp > 0) {

                // For example, with the newest stored post at time T and now at T+d: if d reaches
                // SYNC_REFRESH_INTERVAL and there is a connection, the cache is wiped and
                // reloaded; otherwise the cache is shown and newer posts are requested.
                long difference = DateUtils.getCurrentUTCDate().getTime() - timestamp;
                app.getLogger().error("Difference: " + difference);
              if (difference >= AppConstants.SYNC_REFRESH_INTERVAL && app.isInternetAvailable()) {
                    // The delete runs on a worker thread so the main thread does not wait on the
                    // database.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            app.getDbHelper().deleteCommonPosts();
                        }
                    }).start();
                    isSyncIntervalPassed = true;
                    showProgressDialog = true;
                    lastPostTimestamp = DateUtils.getCurrentUTCDate().getTime();
                    getPostsBefore(DateUtils.getCurrentUTCDateString());
                } else {
                    // Both calls start together. Newer posts fetched here only raise the banner;
                    // the cached posts reach the list through getPostsFromDB. The bound is the
                    // newest timestamp plus one, the same bound onNewPostsClick uses.
                    getPostsAfter(DateUtils.getPostDateString(timestamp));
                    getPostsFromDB(timestamp + 1);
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
        timer.cancel();
        timer=new Timer();
        // Every second, count how long the visible posts stay on screen; after 15 seconds a post is marked as read
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick is run on the main thread, where the list and the positions change.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Positions left from an earlier, longer list wait for the next scroll.
                        if(isActive&&postsAdapter!=null&&postsAdapter.getPosts()!=null
                                &&firstVisible<postsAdapter.getPosts().size()&&lastVisible<postsAdapter.getPosts().size()){
                            // Rebuilt on every tick. Only entries still at the first or last
                            // position are carried over, so a post that leaves the screen loses
                            // its count.
                            ArrayList<VisiablityCount> newArray=new ArrayList<>();
                            // Both positions being -1 means nothing is on screen; newArray stays
                            // empty and tracking restarts.
                            if(firstVisible!=-1||lastVisible!=-1){

                                // New entries are created only when nothing is tracked yet. While
                                // entries exist, only they are counted and no new post is added.
                                if(visibleArray.isEmpty()){
                                    // A single visible item sits at both positions, so it gets one
                                    // entry, not two.
                                    if(firstVisible==lastVisible){

                                        if(postsAdapter.getPosts().get(firstVisible).getID()!=null)
                                            newArray.add(new VisiablityCount(postsAdapter.getPosts().get(firstVisible).getID()));
                                    }else {
                                        if(firstVisible!=-1) {
                                            if(postsAdapter.getPosts().get(firstVisible).getID()!=null)
                                                newArray.add(new VisiablityCount(postsAdapter.getPosts().get(firstVisible).getID()));
                                        }
                                        if(lastVisible!=-1)
                                            if(postsAdapter.getPosts().get(lastVisible).getID()!=null)
                                                newArray.add(new VisiablityCount(postsAdapter.getPosts().get(lastVisible).getID()));
                                    }
                                }else {

                                    // Each tracked entry is matched by id against the first
                                    // visible post, then against the last. A match is counted and
                                    // kept.
                                    for(VisiablityCount item:visibleArray){
                                        if(firstVisible==lastVisible){
                                            if(postsAdapter.getPosts().get(firstVisible).getID()!=null)
                                                if(item.getId()==postsAdapter.getPosts().get(firstVisible).getID()){
                                                    item.incCount();
                                                    newArray.add(item);
                                                }
                                        }else {
                                            if(firstVisible!=-1)
                                                if(postsAdapter.getPosts().get(firstVisible).getID()!=null)
                                                if(item.getId()==postsAdapter.getPosts().get(firstVisible).getID()){
                                                    item.incCount();
                                                    newArray.add(item);
                                                    // Skips the last-position check, so an entry
                                                    // matching both ends is added only once.
                                                    continue;
                                                }
                                            if(lastVisible!=-1)
                                                if(postsAdapter.getPosts().get(lastVisible).getID()!=null)
                                                if(item.getId()==postsAdapter.getPosts().get(lastVisible).getID()){
                                                    item.incCount();
                                                    newArray.add(item);
                                                }
                                        }
                                    }
                                }

                            }

                            visibleArray.clear();
                            visibleArray.addAll(newArray);

                            for( final VisiablityCount item:visibleArray){
                                // The equality fires the request once per stretch on screen. If
                                // the count reaches the constant on one tick, the next tick pushes
                                // it past and nothing is sent again.
                                if(item.getCount() == AppConstants.TIME_INTERVAL_TO_MARK_POST_AS_READ){
                                    app.getLogger().debug("done with time  ");

                                    // The read request is posted to the main looper after this tick.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The result is only logged and cached on success; a
                                            // failure is ignored and is not retried while the
                                            // count keeps growing.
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
        },1000,1000);
        notifyAdapter();
    }

    @OnClick(R.id.new_posts_text_view)
    public void onNewPostsClick() {
        long timestamp = app.getDbHelper().getRecentCommonPostTimestamp();
        ArrayList<Post> posts = app.getDbHelper().getCommonPosts(timestamp + 1);
        postsAdapter = new CommonFeedListAdapter(activity, posts, postsAdapterListener, rvPosts);
        rvPosts.setAdapter(postsAdapter);
        showProgressDialog = false;
        if (mCallback != null) {
            mCallback.onPostsLoadSuccess();
        }
        // The banner slides up by margin plus height while fading out. For example, a 16 px margin
        // and a 48 px height give a translation of -64. It is set GONE only when the animation
        // ends.
        tvNewPosts.animate().translationY(0 - (newPostsButtonMargin + tvNewPosts.getHeight())).alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                tvNewPosts.setVisibility(View.GONE);
            }
        });
        System.gc();
    }

    private void setPostsToList(final ArrayList<Post> posts) {
        // Callers include worker threads, so the adapter change runs on the main looper. The
        // adapter is created empty on first use, and every batch is appended to it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postsAdapter == null) {
                    postsAdapter = new CommonFeedListAdapter(activity, null, postsAdapterListener, rvPosts);
                    rvPosts.setAdapter(postsAdapter);
                }
                postsAdapter.addPosts(posts);
                showProgressDialog = false;
                // postsAdapter was assigned just above, so this check always passes.
                if (postsAdapter != null) {
                    postsAdapter.setIsRequestInProgress(false);
                }
            }
        });
    }

    /**
     * The database read runs on a worker thread. An empty result leaves the list as it is.
     */
    private void getPostsFromDB(final long timestamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Post> posts = app.getDbHelper().getCommonPosts(timestamp);
                if (posts.size() > 0) {
                    setPostsToList(posts);
                }
            }
        }).start();
    }

    /**
     * Loads an older page from the server. Posts are stored in the database, then a PostsEvent
     * makes onEvent reload from there. Offline, it returns after the toast, with the request flag
     * cleared so that paging resumes once the connection is back.
     */
    private void getPostsBefore(String date) {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            if (postsAdapter != null) {
                postsAdapter.setIsRequestInProgress(false);
            }
            return;
        }
        // The dialog is made cancelable, but it is only shown while the fragment is active.
        if (showProgressDialog) {
            progressDialog.setCancelable(true);
            if(isActive) {
                progressDialog.show();
            }
        }
        app.getAPIHelper().getCommonPostsBefore(date, new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
            @Override
            public void onSuccess(ArrayList<PostDTO> posts) {
                // The list is not filled from this result directly. The posts are stored, then the
                // event sends onEvent to reload from the database at lastPostTimestamp.
                if (posts != null && posts.size() > 0) {
                    for (PostDTO post : posts) {
                        app.getDbHelper().insertCommonPostData(post);
                    }
                    PostsEvent postsEvent = new PostsEvent();
                    postsEvent.setMenuSlug(title);
                    postsEvent.setPosts(posts);
                    app.getEventBus().post(postsEvent);
                } else {
                    // An empty page means there are no older posts, so the adapter stops asking
                    // for more.
                    if (postsAdapter != null) {
                        postsAdapter.setIsPaginationEnabled(false);
                    }
                }
                // The "No posts" toast appears only for a first load; an empty later page just
                // ends paging.
                if (showProgressDialog) {
                    showProgressDialog = false;
                    if (posts == null || posts.size() == 0) {
                        app.showToast("No posts for " + title);
                    }
                }
                progressDialog.dismiss();
                // The callback runs after any successful response, including an empty one.
                if (mCallback != null) {
                    mCallback.onPostsLoadSuccess();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                progressDialog.dismiss();
                app.getLogger().error(errorMessage);
                app.showToast(errorMessage);
                // Cleared so that a later successful getPostsAfter does not wipe the cached posts.
                isSyncIntervalPassed = false;
                if (postsAdapter != null) {
                    postsAdapter.setIsRequestInProgress(false);
                }
            }
        });
    }

    /**
     * Fetches posts newer than date. Unlike getPostsBefore, it never shows the dialog and never
     * touches the adapter's request flag.
     */
    private void getPostsAfter(String date) {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            return;
        }
        if (showProgressDialog) {
            progressDialog.setCancelable(true);
        }
        app.getAPIHelper().getCommonPostsAfter(date, new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
            @Override
            public void onSuccess(ArrayList<PostDTO> posts) {
                if (posts != null && posts.size() > 0) {
                    // After a stale cache was detected, the first non-empty result replaces the
                    // stored posts instead of adding to them.
                    if (isSyncIntervalPassed) {
                        isSyncIntervalPassed = false;
                        app.getDbHelper().deleteCommonPosts();
                    }
                    for (PostDTO post : posts) {
                        app.getDbHelper().insertCommonPostData(post);
                    }
                    PostsEvent postsEvent = new PostsEvent();
                    postsEvent.setMenuSlug(title);
                    postsEvent.setPosts(posts);
                    // Marks the event as new posts, so onEvent shows the banner instead of
                    // reloading the list.
                    postsEvent.setIsNewPosts(true);
                    app.getEventBus().post(postsEvent);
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

    private CommonFeedListAdapter.Listener postsAdapterListener = new CommonFeedListAdapter.Listener() {
        @Override
        public void onPostClick(Post post) {
            // The post is handed to the details screen through a static DataCache field, not
            // through intent extras.
            DataCache.post = post;
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("SHOW_CATEGORY", false);
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override
        public void onPostShareClick(Post post) {
            String subject = getString(R.string.subject_common_article);
            // Falls back to the store link when the post has none.
            String shareText = getString(R.string.share_text_common_article,
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setTitle(getString(R.string.title_share_article));
            dialogFragment.setSubject(subject);
            dialogFragment.setShareText(shareText);
            dialogFragment.setShareImageUrl(post.getImageUrl());

            dialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onCategoryClick(String category) {
        }

        @Override
        public void getNextPosts(long timestamp, String gmtDate) {
            // Remembered so that, if the database has nothing and the server page arrives, onEvent
            // reloads from the same bound.
            lastPostTimestamp = timestamp;
            new LoadNextPostsTask(timestamp, gmtDate).execute();
        }

        @Override
        public void onFavClick(final Post post, final int position) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                // An empty login user means nobody is logged in. The login screen then gets the
                // post and its position, and onActivityResult retries the favourite.
                if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                    // Asks the server for the opposite of the post's current favourite state.
                    app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                        @Override
                        public void onSuccess(MessageDTO object) {
                            // After the server accepts, favourites are re-synced and only then is
                            // the cell at position redrawn.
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
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("POST", post);
                    loginIntent.putExtra("POSITION", position);
                    startActivityForResult(loginIntent, requestCode);
                }
            }
        }

        @Override
        public void onLikeClick(final Post post, final int position) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                if (!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                    // Same flow as favourites: toggle on the server, refresh the liked posts, then
                    // redraw the cell.
                    app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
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
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("POST", post);
                    loginIntent.putExtra("POSITION", position);
                    startActivityForResult(loginIntent, requestCodeLike);
                }
            }
        }

        @Override
        public void onShareClick(Post post) {
            Common.setActionEventViewBuilder(app, "QUICK TIPS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));
            // The title is stripped of HTML for the share text; a missing title becomes an empty
            // string.
            String shareText = getString(R.string.share_text_article_quick_tips, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""),
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);

            ShareDialogFragment dialogFragment = new ShareDialogFragment();
            dialogFragment.setTitle(getString(R.string.title_share_article));
            dialogFragment.setSubject(getString(R.string.subject_article_quick_tips));
            dialogFragment.setShareText(shareText);
            if (post.getImageUrl() != null)
                dialogFragment.setShareImageUrl(post.getImageUrl());
            dialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onNNSourceClick(Post post) {
            // healthsite.example sources open in the in-app detail screen. Other sources open in a
            // web view.
            if (post.getSourceUrl() != null && !TextUtils.isEmpty(post.getSourceUrl())) {
                if (post.getSourceUrl().contains("healthsite.example")) {
                    openPostDetailActivity(post);
                } else {
                    openWebViewActivity(post);
                }
            }
        }

        @Override
        public void onNNShareClick(Post post) {
            Common.setActionEventViewBuilder(app, "NUTRITION NEWS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));
            String text = getString(R.string.share_text_article_nutrition_news, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""),
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_article_nutrition_news));
            shareDialogFragment.setShareText(text);
            // The image is attached only when its URL is non-empty.
            if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl()))
                shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onNNPostClick(Post post) {
            // Posts without a source URL open the details screen with the same extras as
            // onPostClick.
            if (post.getSourceUrl() != null && !TextUtils.isEmpty(post.getSourceUrl())) {
                if (post.getSourceUrl().contains("healthsite.example")) {
                    openPostDetailActivity(post);
                } else {
                    openWebViewActivity(post);
                }
            } else {
                DataCache.post = post;
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("SHOW_CATEGORY", false);
                intent.putExtra("SHOW_RELATED_POSTS", true);
                startActivity(intent);
            }
        }
    };

    /**
     * Gets the next page. The database read runs off the main thread; if it finds posts they are
     * appended, otherwise the older page is requested from the server using gmtDate.
     */
    private class LoadNextPostsTask extends AsyncTask<Void, Void, ArrayList<Post>> {

        private long timestamp;
        private String gmtDate;

        public LoadNextPostsTask(long timestamp, String gmtDate) {
            this.timestamp = timestamp;
            this.gmtDate = gmtDate;
        }

        @Override
        protected ArrayList<Post> doInBackground(Void... params) {
            return app.getDbHelper().getCommonPosts(timestamp);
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

    @Override
    public void onPause() {
        // The dialog is dismissed so it does not stay over a paused screen. Cancelling the timer
        // stops read tracking until onResume makes a new one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onPause();
        timer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        app.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        app.getEventBus().unregister(this);
        super.onStop();
    }

    public void onEvent(NetworkStateChangeEvent networkStateChangeEvent) {
        // Mirrors bus network changes into the shared connection flag that every request checks
        // first.
        app.setIsInternetAvailable(networkStateChangeEvent.isInternetAvailable());
    }

    public void onEvent(PostsEvent postsEvent) {
        // title must already be set; events for other feeds are ignored.
        if (!title.equals(postsEvent.getMenuSlug())) {
            return;
        }
        if (postsEvent.isNewPosts()) {
            if (postsEvent.getPosts() != null && postsEvent.getPosts().size() > 0) {
                // The banner appears only when the event carries at least one post. It slides to
                // the margin offset and fades in, becoming visible as the animation starts.
                tvNewPosts.animate().translationY(newPostsButtonMargin).alpha(1).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        tvNewPosts.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            // An older page was stored, so posts are reloaded from the last paging bound and
            // appended.
            getPostsFromDB(lastPostTimestamp);
        }
        if (postsAdapter != null) {
            postsAdapter.setIsRequestInProgress(false);
        }
    }

    /**
     * Told when posts have loaded, either from the database path or after a successful server
     * page.
     */
    public interface Callback {
        void onPostsLoadSuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 equals Activity.RESULT_CANCELED. The cell at the returned position is redrawn; a
        // cancel with no data redraws nothing.
        if (resultCode == 0 && data != null) {
            postsAdapter.updateCell(data.getIntExtra("POSITION", 0));
            postsAdapter.notifyDataSetChanged();

        }
        // A successful login retries the favourite toggle. The post and position come back in the
        // result intent, and the toggle is the opposite of the returned post's favourite state.
        if (this.requestCode == requestCode && resultCode == Activity.RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(), !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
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
        } else if (requestCodeLike == requestCode && resultCode == Activity.RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(), !(((Post) data.getSerializableExtra("POST")).isLiked()), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                    // The like count is adjusted locally by one in the direction
                                    // of the refreshed liked state. For example, 10 likes and now
                                    // liked gives 11; 10 likes and now not liked gives 9.
                                    Post post = postsAdapter.getPosts().get(data.getIntExtra("POSITION", 0));

                                    Long count=(postsAdapter.getPosts().get(data.getIntExtra("POSITION", 0)).getLikes());

                                    post.setLikes(count+( postsAdapter.getPosts().get(data.getIntExtra("POSITION", 0)).isLiked()?1:-1));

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
     * True only when the view lies strictly inside the list's drawing bounds. For example, with
     * bounds 0 to 1000, a view at y 950 with height 100 ends at 1050 and returns false.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        rvPosts.getDrawingRect(scrollBounds);

        float top = view.getY();
        float bottom = top + view.getHeight();

        if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the category and hides related posts, the opposite flags from onPostClick.
     */
    private void openPostDetailActivity(Post postDTO) {
        DataCache.post = postDTO;
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("SHOW_CATEGORY", true);
        intent.putExtra("SHOW_RELATED_POSTS", false);
        startActivity(intent);
    }

    /**
     * Opens the post's source URL, passed as BROWSER_URL, in the in-app web view.
     */
    private void openWebViewActivity(Post postDTO) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("BROWSER_URL", postDTO.getSourceUrl());
        activity.startActivity(intent);
    }
}
