/*
 * Shows the user's favourite posts in a RecyclerView, with a popup that filters them by post type.
 * onResume reads the cached favourites list; GetDBPostsTask loads the matching posts from the
 * local database on a background thread. Favourites missing from the database are fetched from the
 * API, stored by AddPostToDb and appended to the list. The adapter listener opens, shares,
 * unfavourites and likes posts. The four filter buttons only toggle their selected state; apply
 * narrows the shown list by matching favourite types, and clear restores the full list.
 * onActivityCreated must run before onResume, and setCallback before any menu-text click, because
 * those later steps use what the earlier ones set.
 */
package com.pelnovik.app.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnovik.app.R;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.adapters.FavoritesListAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.CategoryDTO;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.dtos.RelatedDTO;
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

public class FavouriteFragment extends Fragment {

    @Bind(R.id.fav_nested_scrollview)
    NestedScrollView nestedScrollView;

    @Bind(R.id.fav_recycler_view)
    RecyclerView rvPosts;

    @Bind(R.id.vg_empty_state_view)
    LinearLayout emptyStateVg;

    @Bind(R.id.vg_filter_popup)
    RelativeLayout rlpopup;

    private App app;
    private ProgressDialog progressDialog;
    private FavoritesListAdapter postsAdapter;
    private Activity activity;
    private ShareDialogFragment shareDialogFragment;
    /**
     * Holds the inflated layout so later onCreateView calls return the same view instead of
     * inflating again.
     */
    private View view;
    /**
     * Set in onResume and cleared in onPause. refreshData reloads only while this is true.
     */
    private boolean isResumed = false;

    /**
     * Stays null until the first GetDBPostsTask finishes. It then holds the unfiltered favourites
     * that apply and clear read from. AddPostToDb compares its own list against this reference by
     * identity.
     */
    private ArrayList<Post> posts;
    private ArrayList<Post> filteredPosts;

    private Callback mCallback;

    /**
     * Tracks whether the filter popup is showing. onClickFilter decides between show and hide from
     * this flag, so every path that hides the popup also resets it.
     */
    public boolean isPopup = false;

    @Bind(R.id.filter_health_benefits_btn)
    Button btnHealthBenefits;

    @Bind(R.id.filter_homr_remedies_btn)
    Button btnHomeRemedies;

    @Bind(R.id.filter_quick_tips_btn)
    Button btnQuickTips;

    @Bind(R.id.filter_nutrition_news_btn)
    Button btnNutritionNews;

    @Bind(R.id.nopost_title_tv)
    TextView nopostTv;

    @Bind(R.id.imageView3)
    ImageView ivTitle;

    /**
     * May be null; apply and clear reset its icon only when it has been set.
     */
    private MenuItem filterMenu;

    public void setFilterMenu(MenuItem filterMenu) {
        this.filterMenu = filterMenu;
    }


    /**
     * Rebuilt on each successful unfavourite so the removal uses that click's position.
     */
    Animation.AnimationListener animationListener;

    /**
     * A single left_out animation shared by every favourite removal; its listener is swapped per
     * click.
     */
    private Animation animation;


    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    /**
     * Left empty on purpose. Because a listener is attached, taps on the popup background are
     * consumed here and do nothing.
     */
    @OnClick(R.id.vg_filter_popup)
    public void onClickFilterVg() {

    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates the layout. Later calls reuse the cached view, and bind runs
        // again to attach the fields and handlers.
        if (view == null) {
            view = (View) inflater.inflate(R.layout.fragment_favorites, container, false);
        }

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // app and activity are captured here for the adapter listener and the async tasks, which
        // run only after this point.
        app = (App) getActivity().getApplication();
        activity = getActivity();

        app.checkInternetConnection();

        // Reports success as soon as setup happens, before any favourites have been loaded.
        if (mCallback != null) {
            mCallback.onPostsLoadSuccess();
        }
        ivTitle.setImageResource(R.mipmap.ic_no_favourites);
        // Created here so that onResume, which follows onActivityCreated in the lifecycle, can
        // show it.
        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));

        rvPosts.setHasFixedSize(true);
        rvPosts.setLayoutManager(new LinearLayoutManager(activity));
        // Loaded once and reused for every row removed by onFavClick.
        animation = AnimationUtils.loadAnimation(activity, R.anim.left_out);


    }


    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {

        super.onResume();
        // A null or empty cached list shows the empty state and starts no load, so posts and the
        // adapter keep their previous contents.
        if (DataCache.getFavListCopy() == null || DataCache.getFavListCopy().isEmpty()) {

            emptyStateVg.setVisibility(View.VISIBLE);
            rvPosts.setVisibility(View.GONE);

        } else {
            emptyStateVg.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);

            // The dialog cannot be cancelled by the user. Only GetDBPostsTask.onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Resets the filter buttons and hides the popup, so the reloaded list appears
            // unfiltered.
            onClickClearFilter();
            new GetDBPostsTask().execute();
        }

        isResumed = true;

    }

    /**
     * Re-runs the whole onResume reload, but only between onResume and onPause, so it never
     * touches views while the fragment is paused.
     */
    public void refreshData() {

        if (isResumed) {
            onResume();
        }

    }

    @OnClick(R.id.nutrition_news_text_view)
    public void onClickNutritionNews() {
        // mCallback is used without a null check, so setCallback must be called before these four
        // menu-text handlers can run.
        mCallback.onPostMenuClick(DrawerMenu.Tag.NUTRITION_NEWS);
    }

    @OnClick(R.id.healthbenifits_text_view)
    public void onClickHealthBenefits() {
        mCallback.onPostMenuClick(DrawerMenu.Tag.HEALTH_BENEFITS);
    }

    @OnClick(R.id.homeremedies_text_view)
    public void onClickHomeRemedies() {
        mCallback.onPostMenuClick(DrawerMenu.Tag.HOME_REMEDIES);
    }

    @OnClick(R.id.quicktips_text_view)
    public void onClickQuickTips() {
        mCallback.onPostMenuClick(DrawerMenu.Tag.HEALTH_TIPS);
    }

    /**
     * Turns an API PostDTO into a Post. Missing nested parts leave defaults: null image and
     * category, a like count of 0, and a null timestamp.
     */
    private Post getPostFrom(PostDTO postDTO) {

        String imageUrl = null;
        Long likeCount = (long) 0;
        if (postDTO.getFeaturedImage() != null) {
            imageUrl = postDTO.getFeaturedImage().getSource();
            likeCount = postDTO.getFeaturedImage().getLikes();
        }

        String categoryName = null;
        // Only the first category is kept, and only when the list is non-empty and that entry is
        // non-null.
        if (postDTO.getTerms() != null && postDTO.getTerms().getCategory() != null && postDTO.getTerms().getCategory().size() > 0 && postDTO.getTerms().getCategory().get(0) != null) {
            categoryName = postDTO.getTerms().getCategory().get(0).getName();
        }

        Long timestamp = null;
        try {
            // The date is read as UTC in the form yyyy-MM-ddTHH:mm:ss, with no zone suffix in the
            // pattern.
            SimpleDateFormat postDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            postDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // When the text does not match, parse returns null and getTime throws. The catch then
            // leaves timestamp null instead of failing the conversion.
            timestamp = postDateFormat.parse(postDTO.getDateGMT(), new ParsePosition(0)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String relatedPostIds = null;
        try {
            if (postDTO.getRelated() != null && postDTO.getRelated().size() > 0) {

                // At most four related ids are joined with commas. Six related posts with ids 11
                // to 16 give "11,12,13,14".
                int count = postDTO.getRelated().size();
                if (count > 4) {
                    count = 4;
                }

                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    builder.append(postDTO.getRelated().get(i).getID());
                    if (i < count - 1) {
                        builder.append(",");
                    }
                }
                relatedPostIds = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Both fields start as empty strings when meta is missing. When meta exists, they take
        // whatever its getters return.
        String source = "";
        String sourceUrl = "";
        if (postDTO.getMeta() != null) {
            source = postDTO.getMeta().getSource_name();
            sourceUrl = postDTO.getMeta().getSource_url();
        }

        String helathTipsTags = "";
        if (postDTO.getTerms() != null && postDTO.getTerms().getHealth_tip_tags() != null) {
            StringBuilder builder = new StringBuilder();
            for (HealthTipTagDTO dto : postDTO.getTerms().getHealth_tip_tags()) {
                builder.append(dto.getName());
                builder.append(", ");
            }
            String tags = builder.toString();
            // Each tag is followed by ", ", then the trailing two characters are cut off. Tags A
            // and B give "A, B, " and then "A, B". No tags leave the empty string.
            helathTipsTags = tags.isEmpty() ? "" : tags.substring(0, tags.length() - 2);
        }
        String type = postDTO.getType();
        Post post = new Post(postDTO.getID(), imageUrl, postDTO.getTitle(), postDTO.getSlug(), postDTO.getLink(),
                postDTO.getExcerpt(), postDTO.getContent(), categoryName, postDTO.getDateGMT(), timestamp,
                relatedPostIds, source, sourceUrl, helathTipsTags,type,likeCount);
        post.setIsAdvertise(false);
        return post;
    }

    /**
     * Receives every row action from FavoritesListAdapter. Paging and category clicks are ignored
     * on this screen.
     */
    private FavoritesListAdapter.Listener postsAdapterListener = new FavoritesListAdapter.Listener() {

        @Override
        public void getNextPosts(long lastPostTimestamp, String category) {

        }

        @Override
        public void onPostClick(Post post) {
            // The post is handed to PostDetailsActivity through DataCache.post, not the intent, so
            // it must be set before the activity starts.
            DataCache.post = post;
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("SHOW_CATEGORY", false);
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override
        public void onNNPostClick(Post post) {
            // With no source URL, the post opens in the regular detail screen. A URL containing
            // "healthsite.example" opens PostDetailsActivity; any other URL opens the in-app
            // web view.
            if (post.getSourceUrl() == null || TextUtils.isEmpty(post.getSourceUrl())) {
                DataCache.post = post;
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("SHOW_CATEGORY", false);
                intent.putExtra("SHOW_RELATED_POSTS", true);
                startActivity(intent);
            } else {
                if (post.getSourceUrl().contains("healthsite.example")) {
                    openPostDetailActivity(post);
                } else {
                    openWebViewActivity(post);
                }

            }
        }

        @Override
        public void onNNShareClick(Post post) {

            // Logs an analytics event before building the share dialog.
            Common.setActionEventViewBuilder(app, "NUTRITION NEWS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));

            // The HTML title is rendered to text. The post link falls back to the store link when
            // it is null.
            String shareText = getString(R.string.share_text_article_nutrition_news, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""), post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            // This handler keeps its dialog in the field; the other two share handlers use a local
            // variable.
            shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_article_nutrition_news));
            shareDialogFragment.setShareText(shareText);

            if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl())) {
                shareDialogFragment.setShareImageUrl(post.getImageUrl());
            }

            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onNNSourceClick(Post post) {

            // A post without a source URL ignores the source tap.
            if (post.getSourceUrl() != null && !TextUtils.isEmpty(post.getSourceUrl())) {

                if (post.getSourceUrl().contains("healthsite.example")) {
                    openPostDetailActivity(post);
                } else {
                    openWebViewActivity(post);
                }

            }
        }

        @Override
        public void onCategoryClick(String category) {

        }

        @Override
        public void onPostShareClick(Post post) {



            String subject = getString(R.string.subject_common_article);
            String shareText = getString(R.string.share_text_common_article, post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);

            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(subject);
            shareDialogFragment.setShareText(shareText);
            // Unlike the two typed share handlers, this one passes the image URL even when it is
            // null.
            shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }


        @Override
        public void onFavClick(final Post post, final int position, final View view) {


            // Without connectivity the request is never sent and only a toast is shown.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
                return;
            }


            // Sends the opposite of the post's current favourite flag, so the server toggles it.
            app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                @Override
                public void onSuccess(final MessageDTO object) {

                    // The removal listener is installed only when post.isFav() is true at the time
                    // of the response.
                    if (post.isFav()) {

                        // The previous listener is detached first, so an earlier click's removal
                        // cannot fire for this animation.
                        animation.setAnimationListener(null);
                        animationListener = null;

                        animationListener = new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // Removes the adapter position captured when the row was tapped.
                                // Once the last row goes, the empty state replaces the list.
                                postsAdapter.removePost(position);
                                if (postsAdapter.getPosts().isEmpty()) {
                                    emptyStateVg.setVisibility(View.VISIBLE);
                                    rvPosts.setVisibility(View.GONE);
                                }

                                // Resyncs the cached favourites after removal. The callback does
                                // nothing.
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                    }
                                });

                            }
                        };

                        animation.setAnimationListener(animationListener);

                    }
                    // The animation plays on the tapped view in both branches, but only the isFav
                    // branch removes the row.
                    view.startAnimation(animation);

                }

                @Override
                public void onFailure(String errorMessage) {
                    app.showToast(errorMessage);
                }
            });
        }

        @Override
        public void onLikeClick(final Post post, final int position) {
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
                return;
            }

            // Sends the toggled like state for this post.
            app.getAPIHelper().setLikePost(post.getID().toString(), !post.isLiked(), new APIHelper.OnRequestComplete<MessageDTO>() {
                @Override
                public void onSuccess(MessageDTO object) {

                    // The cached likes are refreshed first, and only then is the row redrawn, so
                    // the cell reads the updated like state.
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
        }

        @Override
        public void onShareClick(Post post) {

            // Same flow as the nutrition-news share, with quick-tips texts. An empty image URL is
            // still passed, since only null is skipped.
            Common.setActionEventViewBuilder(app, "QUICK TIPS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));

            String shareText = getString(R.string.share_text_article_quick_tips, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""), post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_article_quick_tips));
            shareDialogFragment.setShareText(shareText);

            if (post.getImageUrl() != null) {
                shareDialogFragment.setShareImageUrl(post.getImageUrl());
            }

            shareDialogFragment.show(getChildFragmentManager(), null);
        }
    };

    /**
     * Toggles the popup using isPopup. Showing it also scrolls the NestedScrollView back to the
     * top.
     */
    public void onClickFilter() {

        if (isPopup) {
            rlpopup.setVisibility(View.GONE);
        } else {
            rlpopup.setVisibility(View.VISIBLE);
            nestedScrollView.scrollTo(0, 0);
        }

        isPopup = !isPopup;

    }

    @OnClick(R.id.apply_btn)
    public void onClickApplyFilter() {


        // Before the first load finishes there is nothing to filter, so the popup just closes.
        if (posts == null) {
            rlpopup.setVisibility(View.GONE);
            isPopup = false;
            return;
        }

        // With no type selected, the full list is shown again.
        if (!btnQuickTips.isSelected() && !btnHealthBenefits.isSelected() && !btnHomeRemedies.isSelected() && !btnNutritionNews.isSelected()) {

            postsAdapter.clearData();
            postsAdapter.addPosts(posts);
            emptyStateVg.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);

        } else {

            filteredPosts = new ArrayList<>();
            ArrayList<Long> ids = new ArrayList<>();
            // Each cached favourite's type string maps to one button: HealthTips to quick tips,
            // HealthBenefits, HomeRemedies and NutritionNews to their own buttons. Matching
            // favourites contribute their post ids.
            for (FavoritesDTO dto : DataCache.getFavListCopy()) {
                if (dto.getType().equals("HealthTips") && btnQuickTips.isSelected()) {
                    ids.add(dto.getPostId());
                } else if (dto.getType().equals("HealthBenefits") && btnHealthBenefits.isSelected()) {
                    ids.add(dto.getPostId());
                } else if (dto.getType().equals("HomeRemedies") && btnHomeRemedies.isSelected()) {
                    ids.add(dto.getPostId());
                } else if (dto.getType().equals("NutritionNews") && btnNutritionNews.isSelected()) {
                    ids.add(dto.getPostId());
                }
            }

            // Keeps each loaded post whose id was collected. With quick tips selected and
            // favourites HealthTips 5 and HomeRemedies 7, only post 5 remains.
            for (Post post : posts) {

                if (ids.contains(post.getID())) {
                    filteredPosts.add(post);
                }

            }

            // An empty result swaps in the filter-empty text and icon. A non-empty result restores
            // the favourites text and icon.
            if (filteredPosts.isEmpty()) {
                emptyStateVg.setVisibility(View.VISIBLE);
                nopostTv.setText(R.string.article_empty_title);
                rvPosts.setVisibility(View.GONE);
                ivTitle.setImageResource(R.mipmap.ic_filter_empty);
            } else {
                emptyStateVg.setVisibility(View.GONE);
                rvPosts.setVisibility(View.VISIBLE);
                nopostTv.setText(R.string.no_favourites);
                ivTitle.setImageResource(R.mipmap.ic_no_favourites);
            }

            // The adapter contents are replaced by the filtered list, even when that list is
            // empty.
            postsAdapter.clearData();
            postsAdapter.addPosts(filteredPosts);
            rlpopup.setVisibility(View.GONE);
            isPopup = false;
        }
        // Every path that reaches here hides the popup and resets the filter icon, including the
        // no-selection case.
        rlpopup.setVisibility(View.GONE);
        isPopup = false;
        if (filterMenu != null) {
            filterMenu.setIcon(R.mipmap.ic_filter_line);
        }

    }

    @OnClick(R.id.clear_btn)
    public void onClickClearFilter() {
        // All four buttons are deselected. The list is refilled only once an adapter exists, which
        // also means posts has been loaded.
        btnQuickTips.setSelected(false);
        btnHomeRemedies.setSelected(false);
        btnHealthBenefits.setSelected(false);
        btnNutritionNews.setSelected(false);
        if (postsAdapter != null) {
            postsAdapter.clearData();
            postsAdapter.addPosts(posts);
            emptyStateVg.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);
            nopostTv.setText(R.string.no_favourites);
            ivTitle.setImageResource(R.mipmap.ic_no_favourites);
        }
        rlpopup.setVisibility(View.GONE);
        isPopup = false;
        if (filterMenu != null) {
            filterMenu.setIcon(R.mipmap.ic_filter_line);
        }
    }

    /**
     * The filter buttons only flip their selected state. Nothing is filtered until
     * onClickApplyFilter reads them.
     */
    @OnClick(R.id.filter_quick_tips_btn)
    public void onClickFilterQuickTips() {
        btnQuickTips.setSelected(!btnQuickTips.isSelected());
    }

    @OnClick(R.id.filter_homr_remedies_btn)
    public void onClickFilterHomeRemedies() {
        btnHomeRemedies.setSelected(!btnHomeRemedies.isSelected());
    }

    @OnClick(R.id.filter_health_benefits_btn)
    public void onClickFilterHealthBenefits() {
        btnHealthBenefits.setSelected(!btnHealthBenefits.isSelected());
    }

    @OnClick(R.id.filter_nutrition_news_btn)
    public void onClickFilterNutritionNews() {
        btnNutritionNews.setSelected(!btnNutritionNews.isSelected());
    }

    /**
     * Uses the opposite flags from onPostClick: the category is shown and related posts are
     * hidden.
     */
    private void openPostDetailActivity(Post postDTO) {
        DataCache.post = postDTO;
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("SHOW_CATEGORY", true);
        intent.putExtra("SHOW_RELATED_POSTS", false);
        startActivity(intent);
    }

    /**
     * Passes the source URL to the web view as BROWSER_URL.
     */
    private void openWebViewActivity(Post postDTO) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("BROWSER_URL", postDTO.getSourceUrl());
        activity.startActivity(intent);
    }

    /**
     * Loads the favourites on a background thread. Posts found in the local database are collected
     * directly, and the rest are fetched from the API after the load.
     */
    class GetDBPostsTask extends AsyncTask<Void, Void, Void> {


        /**
         * Ids of favourites that have no stored post yet; each one is fetched from the API in
         * onPostExecute.
         */
        ArrayList<Long> ids;
        // Built off the main thread and made posts only in onPostExecute, on the main thread.
        ArrayList<Post> loaded;

        @Override
        protected Void doInBackground(Void... params) {

            ids = new ArrayList<>();
            loaded = new ArrayList<>();
            // getFavListCopy is read again here, so it reflects the cache at the time the
            // background thread runs.
            for (FavoritesDTO id : DataCache.getFavListCopy()) {

                Post post = app.getDbHelper().getPostById(id.getPostId());
                if (post != null) {
                    loaded.add(post);
                } else {
                    ids.add(id.getPostId());
                }

            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Publishing loaded as posts is what makes this load current. AddPostToDb checks this
            // reference.
            posts = loaded;

            progressDialog.dismiss();

            if (postsAdapter == null) {
                // Nested scrolling is turned off so the list scrolls together with the enclosing
                // NestedScrollView.
                rvPosts.setNestedScrollingEnabled(false);
                postsAdapter = new FavoritesListAdapter(activity, posts, false, postsAdapterListener, rvPosts);
                rvPosts.setAdapter(postsAdapter);
            } else {
                postsAdapter.clearData();
                postsAdapter.addPosts(posts);
                postsAdapter.notifyDataSetChanged();
            }

            for (long id : ids) {
                app.getAPIHelper().getFavPostDetail(id, new APIHelper.OnRequestComplete<PostDTO>() {
                    @Override
                    public void onSuccess(final PostDTO object) {
                        // Each result is tied to this load's list, so a later reload can tell
                        // stale results apart.
                        new AddPostToDb(object, loaded).execute();
                    }

                    // A failed fetch is ignored, and that favourite stays absent from the list.
                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
            }

        }

    }

    /**
     * Stores one fetched post in the database and converts it to a Post on a background thread,
     * then appends it on the main thread.
     */
    class AddPostToDb extends AsyncTask<Void, Void, Post> {

        PostDTO postDTO;
        // The list of the load that asked for the post.
        ArrayList<Post> list;

        public AddPostToDb(PostDTO post, ArrayList<Post> list) {
            this.postDTO = post;
            this.list = list;
        }

        @Override
        protected Post doInBackground(Void... params) {

            try {
                // The post is stored under its first category's slug. If there is no category, the
                // exception is caught and only logged.
                app.getDbHelper().insertPostData(postDTO.getTerms().getCategory().get(0).getSlug(), postDTO);
                app.getLogger().debug("Post added");
            } catch (Exception e) {
                app.getLogger().warn("Error while adding post");
            }

            // The post is converted and returned even if storing failed, so it still appears in
            // the list.
            return getPostFrom(postDTO);
        }

        @Override
        protected void onPostExecute(Post postsL) {
            super.onPostExecute(postsL);
            // A newer load has replaced the list and reads the stored post itself.
            if (list != posts) {
                return;
            }
            // Appends the post to the adapter and to posts, so a later filter or clear includes
            // it.
            ArrayList<Post> al = new ArrayList<>();
            al.add(postsL);
            postsAdapter.addPosts(al);
            posts.add(postsL);
        }
    }


    /**
     * Implemented by the host. It receives a drawer tag when a menu text is tapped, and a notice
     * when the fragment finishes setup.
     */
    public interface Callback {
        void onPostMenuClick(DrawerMenu.Tag tag);

        void onPostsLoadSuccess();
    }

}
