/*
 * Shows a category's posts in a paged list, with favorite, like and share actions on each post.
 * onResume builds the adapter once and asks for the first page, and later pages are requested
 * through the adapter listener's getPostsForPage. Results do not go straight to the adapter: a
 * successful non-empty page is posted on the app event bus as a PostsEvent and picked up by
 * onEvent, which adds it and advances the page number. Favorite and like need a logged-in user;
 * otherwise LoginActivity runs, and onActivityResult repeats the request with the post and
 * position read from the result intent.
 */
package com.pelnovik.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.adapters.CategoryPostsAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.events.PostsEvent;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;

import java.util.ArrayList;

public class CategoryPostsActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.posts_recycler_view)
    RecyclerView rvPosts;

    private App app;
    private Activity activity;
    private CategoryPostsAdapter categoryPostsAdapter;
    private String categoryName;
    /**
     * True only until the first page succeeds, so the blocking dialog shows for the initial load
     * but not for later pages. A failure leaves it unchanged, so a retried first page shows the
     * dialog again.
     */
    private boolean showProgressDialog = false;
    /**
     * Request codes that tell onActivityResult whether a login was started from a favorite tap
     * (99) or from a like tap (89).
     */
    private int requestCode = 99, requestCodeLike = 89;
    /**
     * Created once in onCreate and reused for every page request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up mToolbar and rvPosts in
        // it.
        setContentView(R.layout.activity_category_posts);

        //ButterKnife view binding
        ButterKnife.bind(this);

        app = (App)getApplication();
        activity = this;

        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));
        Common.setScreenViewBuilder(getString(R.string.category_list_screen), app);
        Common.showInterstitialAd(activity, app);

        rvPosts.setHasFixedSize(true);
        rvPosts.setLayoutManager(new LinearLayoutManager(activity));

        // The category name is used as the request key, as the toolbar title, and as the slug
        // matched against incoming PostsEvents. A launch without CATEGORY_NAME leaves it null.
        categoryName = getIntent().getStringExtra("CATEGORY_NAME");

        setSupportActionBar(mToolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(categoryName);
        }
        // Registered from here to onDestroy, so a page that arrives while the activity is stopped
        // is still added.
        app.getEventBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is built once per activity instance, so returning from details or login does
        // not reload the list; only the first resume fetches the first page.
        if(categoryPostsAdapter == null){
            showProgressDialog = true;
            categoryPostsAdapter = new CategoryPostsAdapter(activity, null, false,
                    categoryPostsAdapterListener, rvPosts);
            rvPosts.setAdapter(categoryPostsAdapter);
            getPosts(AppConstants.POSTS_DEFAULT_PAGE_NUMBER);
        }
    }

    private void getPosts(int pageNumber) {
        // Offline, only a toast is shown and no request is made.
        if(!app.isInternetAvailable()){
            app.showToast("No internet connection.");
        }
        else{
            if(showProgressDialog) {
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            app.getAPIHelper().getPosts(categoryName, pageNumber, new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
                @Override
                public void onSuccess(ArrayList<PostDTO> postDTOs) {
                    // Pages are delivered through the event bus, to this activity while it is
                    // registered, from onCreate to onDestroy. A null or empty page turns
                    // pagination off.
                    if(postDTOs != null && postDTOs.size() > 0) {
                        // Tagging the page with the category lets onEvent ignore pages posted for
                        // a different category.
                        PostsEvent event = new PostsEvent();
                        event.setMenuSlug(categoryName);
                        event.setPosts(postDTOs);
                        app.getEventBus().post(event);
                    }
                    else if(categoryPostsAdapter != null)
                        categoryPostsAdapter.setIsPaginationEnabled(false);

                    if(showProgressDialog)
                        showProgressDialog = false;
                    // Dismissed on every success, including for pages that were loaded without
                    // showing the dialog.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failure leaves pagination enabled, tells the user, and lets the next
                    // scroll ask for the page again.
                    progressDialog.dismiss();
                    app.getLogger().error(errorMessage);
                    app.showToast(errorMessage);
                    if(categoryPostsAdapter != null)
                        categoryPostsAdapter.setIsRequestInProgress(false);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate; after this point no PostsEvent reaches the
        // activity.
        app.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Copies connectivity changes into the app, whose isInternetAvailable flag is checked before
     * every request made in this activity.
     */
    public void onEvent(NetworkStateChangeEvent event){
        app.setIsInternetAvailable(event.isInternetAvailable());
    }

    public void onEvent(PostsEvent event){
        // A page is applied only when the adapter exists and the event's slug equals this
        // category. The in-progress flag is cleared only after the posts are added, the page
        // counter is advanced and the list is redrawn.
        if(categoryPostsAdapter != null && categoryName.equals(event.getMenuSlug())) {
            categoryPostsAdapter.addPosts(event.getPosts());

            //Advance the page number for the next request
            categoryPostsAdapter.incrementCurrentPageNo();

            categoryPostsAdapter.notifyDataSetChanged();
            categoryPostsAdapter.setIsRequestInProgress(false);
        }
    }

    /**
     * Handed to the adapter at construction. It routes taps on a post and requests for further
     * pages back into this activity.
     */
    private CategoryPostsAdapter.Listener categoryPostsAdapterListener = new CategoryPostsAdapter.Listener() {

        @Override
        public void onPostClick(Post post) {
            //Pass post to DataCache
            DataCache.post = post;

            //Start post details activity
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            // Posts opened from this list ask the details screen to show related posts. The post
            // itself goes through the static DataCache.post field rather than as an extra.
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override
        public void onPostShareClick(Post post) {
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_common_article));
            // The share text embeds the post's link through a formatted string resource.
            shareDialogFragment.setShareText(getString(R.string.share_text_common_article, post.getLink()));
            shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getSupportFragmentManager(), null);
        }

        @Override
        public void onFavClick(final Post post, final int position) {
            if(!app.isInternetAvailable())
                app.showToast("No internet connection.");
            else{
                // An empty login user means nobody is signed in. The post and its list position
                // travel to LoginActivity, so that onActivityResult can complete the favorite
                // after login.
                if(App.getInstance().getPreferences().getLoginUser().isEmpty()){
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("POST",post);
                    intent.putExtra("POSITION",position);
                    startActivityForResult(intent, requestCode);
                }
                else {
                    // Sends the toggled state: a post that is a favorite now is sent false, and
                    // one that is not is sent true. The cell at that position is redrawn only once
                    // the favorites cache update reports done.
                    app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(),
                            new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO object) {
                                    //Update fav post DataCache
                                    DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            //Update post in the list
                                            categoryPostsAdapter.updateCell(position);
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
            if(!app.isInternetAvailable())
                app.showToast("No internet connection.");
            else{
                // Same login detour as for favorites, but under the like request code.
                if(App.getInstance().getPreferences().getLoginUser().isEmpty()){
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("POST",post);
                    intent.putExtra("POSITION",position);
                    startActivityForResult(intent, requestCodeLike);
                }
                else {
                    // Sends the toggled like state, for example false for a post that is liked
                    // now. The cell is redrawn after the like cache update reports done.
                    app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(),
                            new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO object) {
                                    //Update like posts DataCache
                                    DataCache.updateLikePosts(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            //Update post in the list
                                            categoryPostsAdapter.updateCell(position);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    app.showToast(errorMessage);
                                }
                            }
                    );
                }
            }
        }

        @Override
        public void getPostsForPage(int pageNumber) {
            // Further pages take the same getPosts path as the first one, so they also arrive
            // through a PostsEvent.
            getPosts(pageNumber);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After any branch, the call still falls through to the superclass.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_search:
                startActivity(new Intent(activity, SearchActivity.class));
                // Zero for both animations makes the search screen appear without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.menu_share:
                shareAppLink();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareAppLink(){
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setTitle(getString(R.string.title_share_app));
        shareDialogFragment.setSubject(getString(R.string.subject_share_app));
        shareDialogFragment.setShareText(getString(R.string.share_text_share_app,
                AppConstants.APP_PLAY_STORE_LINK));
        shareDialogFragment.setShareImageUrl("https://www.media-site.example/wp-content/uploads/2013/10/logo.png");
        shareDialogFragment.show(getSupportFragmentManager(), null);
    }

    @Override
    protected void onPause() {
        // Dismissing here keeps the dialog from outliving the window when the activity leaves the
        // foreground. The dialog is not shown again on resume, because the adapter already exists
        // by then.
        if(progressDialog != null)
            progressDialog.dismiss();

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 0 is Activity.RESULT_CANCELED. In that case the cell at the returned
        // position is redrawn, with position 0 used when none was sent back.
        if(resultCode == 0){
            categoryPostsAdapter.updateCell(data.getIntExtra("POSITION",0));
        }

        //If result from favorite post login
        if (this.requestCode == requestCode && resultCode == -1 && data.getBooleanExtra("LOGIN", false)) {
            // Reached only for the favorite request code (written this.requestCode because the
            // parameter shadows the field), with RESULT_OK (-1) and LOGIN true in the result.
            if (!app.isInternetAvailable())
                app.showToast("No internet connection.");
            else {
                // The post comes back as a serializable extra. It is read twice, once for its id
                // and once for its current favorite state, which is then toggled.
                app.getAPIHelper().setFavPost(
                        ((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                //Update fav post cache
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        //Update post in the list
                                        categoryPostsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        }
                );
            }
        }
        //If result from like post login
        else if(requestCodeLike == requestCode && resultCode == -1 && data.getBooleanExtra("LOGIN", false)) {
            // Same checks as the favorite branch, but for the like request code 89 and the like
            // endpoint.
            if(!app.isInternetAvailable())
                app.showToast("No internet connection.");
            else{
                app.getAPIHelper().setLikePost(
                        ((Post) data.getSerializableExtra("POST")).getID().toString(),
                        !((Post) data.getSerializableExtra("POST")).isLiked(),
                        new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                //Update like posts DataCache
                                DataCache.updateLikePosts(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        //Adjust likes count of the post locally
                                        int position = data.getIntExtra("POSITION", 0);
                                        // The count is adjusted from isLiked on the post held in
                                        // the adapter's list at that position, read after the
                                        // cache update. For example, 10 likes becomes 11 when
                                        // isLiked is true and 9 when it is false.
                                        Post post = categoryPostsAdapter.getPosts().get(position);
                                        long likesCount = categoryPostsAdapter.getPosts().get(position).getLikes();
                                        long newCount = likesCount + (categoryPostsAdapter.getPosts().get(position).isLiked() ? 1L : -1L);
                                        post.setLikes(newCount);

                                        //Update post in the list
                                        categoryPostsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String errorMessage) {
                                app.showToast(errorMessage);
                            }
                        }
                );
            }
        }
    }
}
