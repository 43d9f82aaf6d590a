/*
 * Runs the post search screen: submitted text becomes a query that is sent page by page to the
 * API, and the results are shown in a list. validateSearch starts a new query by resetting the
 * page number and dropping the adapter. searchPosts then requests the current page, turns each
 * PostDTO into a Post with getPostFrom, and appends the posts to an adapter created on the first
 * results. The adapter's listener asks for the next page, opens posts and sends favourite and like
 * changes. When the user is not logged in, it opens LoginActivity first and onActivityResult
 * repeats the action after login. query, pageNumber and generalSearchAdapter are shared by all of
 * these paths.
 */
package com.pelnovik.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.pelnovik.app.R;
import com.pelnovik.app.adapters.GeneralSearchAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.fragments.ShareDialogFragment;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class SearchActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous callbacks below can use it as a Context.
     */
    private Activity activity;
    private App app;
    private ProgressDialog progressDialog;

    @Bind(R.id.main_container) View vMainContainer;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.search_edit_text) EditText etSearch;
    @Bind(R.id.posts_container) ViewGroup vgPostsContainer;
    @Bind(R.id.posts_recycler_view) RecyclerView rvPosts;
    private GeneralSearchAdapter generalSearchAdapter;
    /**
     * searchPosts and onFailure treat page 1 as the first page: it shows the progress dialog,
     * triggers the no-results message and decides how a failure is rolled back.
     */
    private int pageNumber = AppConstants.POSTS_DEFAULT_PAGE_NUMBER;
    /**
     * Both stay "" unless the MENU_TAG extra matches a case in onCreate. They only label the
     * analytics event sent in validateSearch.
     */
    private String actionName="",categoryName="";
    /**
     * The last submitted text. It is null before the first search and is set back to null when a
     * first page fails, so the same text can be submitted again.
     */
    private String query;
    /**
     * The snackbars live in fields so their own Dismiss and Retry handlers can reach the instance
     * being shown.
     */
    private Snackbar emptyQuerySnackbar;
    private Snackbar noPostsSnackbar;
    private Snackbar noInternetSnackbar;
    // request codes for the login screen started from a favourite / like click
    private int requestCode = 97,requestCodeLike = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView, because binding looks the views up in the layout just set.
        // Every @Bind field is null before this call.
        ButterKnife.bind(this);
        app = (App) getApplication();
        activity = this;
        progressDialog = Common.getProgressDialog(activity, getString(R.string.searching));
        Common.setScreenViewBuilder(getString(R.string.search_screen),app);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Common.showInterstitialAd(activity, app);
        // Turns the drawer tag into an analytics category. A tag with no case here leaves both
        // labels empty.
        if (getIntent().hasExtra("MENU_TAG")) {
            DrawerMenu.Tag menuTag = (DrawerMenu.Tag) getIntent().getSerializableExtra("MENU_TAG");

                switch (menuTag) {
                    case HEALTH_BENEFITS:
                        categoryName = "HEALTH BENEFITS";
                        actionName = "SEARCH";
                        break;
                    case HOME_REMEDIES:
                        categoryName = "HOME REMEDIES";
                        actionName = "SEARCH";
                        break;
                    case HEALTH_TIPS:
                        categoryName = "QUICK TIPS";
                        actionName = "SEARCH";
                        break;
                    case NOTIFICATIONS:
                        categoryName = "NOTIFICATION";
                        actionName = "SEARCH";
                        break;
                    case ABOUT_US:
                        categoryName = "ABOUT US";
                        actionName = "SEARCH";
                        break;
                }
        }
        rvPosts.setHasFixedSize(true);
        rvPosts.setLayoutManager(new LinearLayoutManager(activity));

        // Entry animations, which onBackClick plays in reverse before finishing.
        Animation animTopIN = AnimationUtils.loadAnimation(activity, R.anim.top_in);
        Animation animBottomIN = AnimationUtils.loadAnimation(activity, R.anim.bottom_in);
        mToolbar.startAnimation(animTopIN);
        vgPostsContainer.startAnimation(animBottomIN);
    }

    /**
     * Brings back the cursor that validateSearch hides.
     */
    @OnClick(R.id.search_edit_text) public void onSearchEditClick() {
        etSearch.setCursorVisible(true);
    }

    /**
     * Only the Done and Search keyboard actions start a search and are consumed. Other actions
     * return false, so the framework's default handling still runs.
     */
    @OnEditorAction(R.id.search_edit_text) public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(EditorInfo.IME_ACTION_DONE == actionId || EditorInfo.IME_ACTION_SEARCH == actionId){
            validateSearch();
            return true;
        }
        return false;
    }

    /**
     * Has three outcomes. Empty text shows a hint. Text equal to the current query does nothing,
     * so submitting the same text twice sends only one request. New text starts a fresh search
     * from the first page.
     */
    private void validateSearch() {
        etSearch.setCursorVisible(false);
        Common.hideKeyboard(activity, etSearch);
        String input = etSearch.getText().toString();
        if (TextUtils.isEmpty(input)) {
            emptyQuerySnackbar = Snackbar.make(vMainContainer, "Please enter some text", Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            emptyQuerySnackbar.dismiss();
                            etSearch.setCursorVisible(true);
                            Common.showKeyboard(activity, etSearch);
                        }
                    });
            emptyQuerySnackbar.show();
        } else if (!input.equals(query)) {
            query = input;
            // Resets paging and drops the old adapter so onSuccess builds a new one. Without this,
            // results for the new query would be appended under the old ones.
            pageNumber = AppConstants.POSTS_DEFAULT_PAGE_NUMBER;
            generalSearchAdapter = null;
            rvPosts.setAdapter(null);
            // The label is actionName, a space, then the query. For example, "ginger" gives
            // "SEARCH ginger", or " ginger" when no MENU_TAG matched.
            Common.setActionEventViewBuilder(app, categoryName, actionName+" "+query);
            searchPosts();
            System.gc();
        }
    }

    /**
     * Reads the query and pageNumber fields as set by the caller. When offline, it shows a
     * snackbar whose Retry calls this method again once the network is back.
     */
    private void searchPosts() {
        if (!app.isInternetAvailable()) {
            showNoInternetSnackbar(query);
        } else {
            if (pageNumber == 1) {
                progressDialog.show();
            }
            app.getAPIHelper().searchPosts(query, pageNumber, new APIHelper.OnRequestComplete<ArrayList<PostDTO>>() {
                @Override public void onSuccess(ArrayList<PostDTO> postDTOs) {
                    app.getLogger().error("Search Posts");
                    if (postDTOs != null && postDTOs.size() > 0) {
                        // The adapter is created lazily on the first non-empty page. Later pages
                        // only append to it.
                        if (generalSearchAdapter == null) {
                            generalSearchAdapter = new GeneralSearchAdapter(activity, null, generalSearchAdapterListener, rvPosts);
                            rvPosts.setAdapter(generalSearchAdapter);
                        }
                        ArrayList<Post> posts = new ArrayList<>();
                        for (PostDTO postDTO : postDTOs) {
                            posts.add(getPostFrom(postDTO));
                        }
                        generalSearchAdapter.addNewPosts(posts);
                        // Clears the adapter's in-progress flag so it may ask for the next page
                        // again.
                        generalSearchAdapter.setIsRequestInProgress(false);
                    } else {
                        // An empty first page means the query matched nothing. An empty later page
                        // means the results are exhausted, so pagination is switched off and
                        // getNextPosts stops being called.
                        if (pageNumber == 1) {
                            noPostsSnackbar = Snackbar.make(vMainContainer,
                                    "Sorry, no results were found. Please change the search terms",
                                    Snackbar.LENGTH_INDEFINITE);
                        } else {
                            noPostsSnackbar = Snackbar.make(vMainContainer, "No more results", Snackbar.LENGTH_INDEFINITE);
                            if (generalSearchAdapter != null) {
                                generalSearchAdapter.setIsPaginationEnabled(false);
                            }
                        }
                        noPostsSnackbar.setAction("Dismiss", new View.OnClickListener() {
                            @Override public void onClick(View view) {
                                noPostsSnackbar.dismiss();
                                    // pageNumber is read when Dismiss is clicked, not when the
                                    // snackbar was made. Only on a first-page miss does the search
                                    // box get focus back for new input.
                                    if (pageNumber == 1) {
                                    etSearch.setCursorVisible(true);
                                    Common.showKeyboard(activity, etSearch);
                                }
                            }
                        });
                        noPostsSnackbar.show();
                    }
                    // Runs after both branches, so the dialog from page 1 is always closed on
                    // success.
                    progressDialog.dismiss();
                }

                @Override public void onFailure(String errorMessage) {
                    progressDialog.dismiss();
                    app.getLogger().error(errorMessage);
                    app.showToast(errorMessage);
                    // The failed page is asked for again: the first when the query is submitted
                    // anew, a later one on the next scroll.
                    if (pageNumber == 1) {
                        query = null;
                    } else {
                        pageNumber--;
                    }
                    // The adapter is still null when the very first page fails.
                    if (generalSearchAdapter != null) {
                        generalSearchAdapter.setIsRequestInProgress(false);
                    }
                }
            });
        }
    }

    /**
     * Callbacks from the result list for opening, sharing, paging, favouriting and liking posts.
     */
    private GeneralSearchAdapter.Listener generalSearchAdapterListener = new GeneralSearchAdapter.Listener() {

        @Override public void onPostClick(Post post) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The details screen receives the post through this static cache, not through an
            // intent extra.
            DataCache.post = post;
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override public void onPostShareClick(Post post) {
            // Falls back to the store link when the post has no link of its own.
            String url = AppConstants.APP_PLAY_STORE_LINK;
            if (post.getLink() != null) {
                url = post.getLink();
            }
            String shareContent = getString(R.string.share_text_common_article, url);
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_common_article));
            shareDialogFragment.setShareText(shareContent);
            shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getSupportFragmentManager(), null);
        }

        // Moves to the next page before requesting it. If that request fails, onFailure moves back
        // one: a failed page 3 returns to 2, and the next call asks for 3 again.
        @Override public void getNextPosts() {
            pageNumber++;
            searchPosts();
        }

        @Override public void onFavClick(final Post post,final int position) {
            // A user counts as logged in when the stored login user string is not empty.
            if(!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                // Sends the opposite of the post's current favourite state. On success it
                // refreshes the favourites cache and only then redraws the cell, so the cell shows
                // the new state.
                app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                generalSearchAdapter.updateCell(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            }
            else {
                // The post and its position travel to the login screen and come back in
                // onActivityResult, which repeats the favourite request.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST",post);
                intent.putExtra("POSITION",position);
                startActivityForResult(intent,requestCode);
            }
        }

        @Override
        public void onLikeClick(final Post post, final int position) {
            // Checks the network before the login check, so an offline user is not sent to log in.
            if(!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
                return;
            }
            if(!App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                generalSearchAdapter.updateCell(position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            }
            else {
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("POST",post);
                intent.putExtra("POSITION",position);
                startActivityForResult(intent,requestCodeLike);
            }
        }
    };

    /**
     * Flattens a PostDTO into a Post and fills in defaults for missing parts: null image and 0
     * likes without a featured image, and a null category without terms.
     */
    private Post getPostFrom(PostDTO postDTO) {
        String imageUrl = null;
        Long likes = 0L;
        if (postDTO.getFeaturedImage() != null) {
            imageUrl = postDTO.getFeaturedImage().getSource();
            likes = postDTO.getFeaturedImage().getLikes();
        }
        String categoryName = null;
        // Only the first category is kept, and only when it exists and is not null.
        if (postDTO.getTerms() != null && postDTO.getTerms().getCategory() != null
                && postDTO.getTerms().getCategory().size() > 0
                && postDTO.getTerms().getCategory().get(0) != null) {
            categoryName = postDTO.getTerms().getCategory().get(0).getName();
        }
        Long date = null;
        // With a ParsePosition, parse returns null instead of throwing on bad text, and getTime
        // then throws. That exception, like a null date string, is caught here, so date stays null
        // on any failure.
        try {
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            postDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition pos = new ParsePosition(0);
            date = postDateFormat.parse(postDTO.getDateGMT(), pos).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // comma-separated ids of at most the first 4 related posts
        String related = null;
        try{
            if(postDTO.getRelated() != null && postDTO.getRelated().size() > 0){
                // Limited to RELATED_POSTS_COUNT ids. For example, related ids 11, 12 and 13 under
                // that limit give "11,12,13", because the comma is left out after the last id.
                int count = postDTO.getRelated().size();
                if(count > AppConstants.RELATED_POSTS_COUNT){
                    count = AppConstants.RELATED_POSTS_COUNT;
                }
                StringBuilder relatedIds = new StringBuilder();
                for(int i=0; i<count; i++){
                    relatedIds.append(postDTO.getRelated().get(i).getID());
                    if(i < (count - 1)){
                        relatedIds.append(",");
                    }
                }
                related = relatedIds.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        String source = "";
        String sourceUrl = "";
        // With no meta block, source and sourceUrl stay "" rather than null.
        if(postDTO.getMeta() != null)
        {
            source = postDTO.getMeta().getSource_name();
            sourceUrl = postDTO.getMeta().getSource_url();
        }

        // Joins tag names with ", " and then cuts the trailing separator: tags A and B build "A,
        // B, " and end as "A, B". An empty tag list leaves "".
        String tags = "";
        if(postDTO.getTerms() != null && postDTO.getTerms().getHealth_tip_tags() != null){
            StringBuilder stringBuilder = new StringBuilder();
            for (HealthTipTagDTO tagDTO : postDTO.getTerms().getHealth_tip_tags()){
                stringBuilder.append(tagDTO.getName());
                stringBuilder.append(", ");
            }
            String tagsWithComma = stringBuilder.toString();
            if(tagsWithComma.isEmpty())
                tags = "";
            else
                tags = tagsWithComma.substring(0,tagsWithComma.length()-2);
        }

        String type = postDTO.getType();

        Post post = new Post(postDTO.getID(), imageUrl, postDTO.getTitle(), postDTO.getSlug(), postDTO.getLink(),
                postDTO.getExcerpt(),postDTO.getContent(), categoryName, postDTO.getDateGMT(), date, related,source,sourceUrl,tags,type,likes);
        // Marks the post as a regular result, not an advertisement.
        post.setIsAdvertise(false);
        return post;
    }

    /**
     * query is only passed on to the retry handler. searchPosts itself reads the field.
     */
    private void showNoInternetSnackbar(final String query) {
        noInternetSnackbar = Snackbar.make(vMainContainer, "No internet connection", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        handleNoInternetActionClick(query);
                    }
                });
        noInternetSnackbar.show();
    }

    /**
     * Retry keeps showing a new snackbar until the network is back, then requests the same page
     * again.
     */
    private void handleNoInternetActionClick(String query) {
        if (app.isInternetAvailable()) {
            noInternetSnackbar.dismiss();
            searchPosts();
        } else {
            showNoInternetSnackbar(query);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both handled items also fall through to the superclass, whose result is returned.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackClick();
                break;
            case R.id.menu_search:
                validateSearch();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the exit animations and finishes the activity only when the bottom one ends.
     * overridePendingTransition(0, 0) turns off the window transition, because the views have
     * already animated out.
     */
    private void onBackClick() {
        Animation animTopOUT = AnimationUtils.loadAnimation(activity, R.anim.top_out);
        Animation animBottomOUT = AnimationUtils.loadAnimation(activity, R.anim.bottom_out);
        mToolbar.startAnimation(animTopOUT);
        vgPostsContainer.startAnimation(animBottomOUT);
        animBottomOUT.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                Common.hideKeyboard(activity, etSearch);
            }

            @Override public void onAnimationEnd(Animation animation) {
                mToolbar.setVisibility(View.GONE);
                vgPostsContainer.setVisibility(View.GONE);
                overridePendingTransition(0, 0);
                finish();
            }

            @Override public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The back key takes the same animated exit as the toolbar's up button.
     */
    @Override public void onBackPressed() {
        onBackClick();
    }

    @Override protected void onPause() {
        Common.hideKeyboard(activity, etSearch);
        super.onPause();
    }

    /**
     * Registered only between onStart and onStop, so network events update the app flag only while
     * this screen is visible.
     */
    @Override protected void onStart() {
        super.onStart();
        app.getEventBus().register(this);
    }

    @Override protected void onStop() {
        app.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * Updates the app-wide flag that searchPosts and the like and retry handlers check.
     */
    public void onEvent(NetworkStateChangeEvent event) {
        app.setIsInternetAvailable(event.isInternetAvailable());
    }

    // after a successful login, repeat the favourite / like action that needed it
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with a true LOGIN extra. The POST extra holds the post as it was
        // when the click happened, so the request sends the opposite of that favourite state.
        if (this.requestCode == requestCode && resultCode == RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(), !((Post) data.getSerializableExtra("POST")).isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateNSyncFavorites(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                // POSITION falls back to 0 when the extra is missing.
                                generalSearchAdapter.updateCell(data.getIntExtra("POSITION", 0));
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        app.showToast(errorMessage);
                    }
                });
            }
        } else if (requestCodeLike == requestCode && resultCode == RESULT_OK && data.getBooleanExtra("LOGIN", false)) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
            } else {
                app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(), !((Post) data.getSerializableExtra("POST")).isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
                    @Override
                    public void onSuccess(MessageDTO object) {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                // After the cache refresh, the count is adjusted locally from the
                                // adapter's post: if it now reports liked, 10 likes become 11,
                                // otherwise 9.
                                int position = data.getIntExtra("POSITION", 0);
                                Post post = generalSearchAdapter.getPosts().get(position);
                                long likeCount = generalSearchAdapter.getPosts().get(position).getLikes();
                                if(generalSearchAdapter.getPosts().get(position).isLiked())
                                    likeCount = likeCount + 1;
                                else
                                    likeCount = likeCount - 1;
                                post.setLikes(likeCount);
                                generalSearchAdapter.updateCell(data.getIntExtra("POSITION", 0));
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
}
