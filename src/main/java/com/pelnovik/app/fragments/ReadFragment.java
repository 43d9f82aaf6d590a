/*
 * Shows the user's read list: on each resume it loads the posts named by DataCache's read-list
 * entries from the local database on a background task and fills a RecyclerView through
 * ReadListAdapter, or shows an empty-state view when there are no entries. Entries missing locally
 * are fetched from the API, stored, and appended as they arrive. A popup with four toggle buttons
 * filters the shown posts by each entry's recorded type, and the adapter listener routes share,
 * favorite, like and open actions. posts holds the full list from the latest load and is what
 * clearing the filter redisplays.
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
import com.pelnovik.app.adapters.ReadListAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.FavoritesDTO;
import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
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

public class ReadFragment extends Fragment {


    @Bind(R.id.read_nested_scrollview)
    NestedScrollView nestedScrollView;
    @Bind(R.id.fav_recycler_view)
    RecyclerView rvPosts;
    @Bind(R.id.vg_empty_state_view)
    LinearLayout emptyStateVg;
    /**
     * The filter popup. onClickFilter, onClickApplyFilter and onClickClearFilter keep its
     * visibility in step with isPopup.
     */
    @Bind(R.id.vg_filter_popup)
    RelativeLayout rlpopup;

    /**
     * Bound to clicks on the popup container itself; the handler does nothing.
     */
    @OnClick(R.id.vg_filter_popup)
    public void onClickFilterVg() {
    }

    /**
     * The selected state of each of the four filter buttons is the on/off flag that
     * onClickApplyFilter reads; each button is flipped by its own click handler further down.
     */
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
     * The inflated layout, kept across onCreateView calls so the views are inflated and bound only
     * once.
     */
    private View view;
    private App app;
    private Activity activity;
    private ProgressDialog progressDialog;
    private ReadListAdapter postsAdapter;
    /**
     * Full list from the latest database load. Each GetDBPostsTask replaces it rather than
     * clearing it, and it is redisplayed when a filter is cleared.
     */
    private ArrayList<Post> posts;
    /**
     * Result of the last applied filter, rebuilt on every apply.
     */
    private ArrayList<Post> filteredPosts;
    private ShareDialogFragment shareDialogFragment;

    /**
     * Set by the host. Applying or clearing a filter resets its icon to the plain filter icon, and
     * the code skips this when the field is still null.
     */
    private MenuItem  filterMenu;
    public void setFilterMenu(MenuItem filterMenu) {
        this.filterMenu = filterMenu;
    }

    private ReadListAdapter.Listener postsAdapterListener = new ReadListAdapter.Listener() {
        @Override
        public void onShareClick(Post post) {
            // Logs a share event, then builds the share text from the HTML-rendered title and the
            // post link, using the store link when the post has none.
            Common.setActionEventViewBuilder(app, "QUICK TIPS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));
            String shareBody = getString(
                    R.string.share_text_article_quick_tips,
                    (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""),
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_article_quick_tips));
            shareDialogFragment.setShareText(shareBody);
            if (post.getImageUrl() != null) shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onFavClick(Post post, final int position) {
            // Without a connection nothing is sent. The request asks for the opposite of the
            // current favorite state, so each tap toggles it.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
                return;
            }
            app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                @Override
                public void onSuccess(MessageDTO object) {
                    // After the server accepts, the favorites cache is resynced before the cell at
                    // the adapter position is redrawn, so the cell reads the new state.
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
        }

        @Override
        public void onCategoryClick(String category) {

        }

        @Override
        public void onNNPostClick(Post post) {
            // Routes a post by its source URL. With no source, it opens in-app details with
            // related posts and no category. A URL containing the checked host string opens
            // details with the category and no related posts. Any other URL opens in the web view.
            if (post.getSourceUrl() == null || TextUtils.isEmpty(post.getSourceUrl())) {
                // The post is handed to the details screen through DataCache.post rather than an
                // intent extra.
                DataCache.post = post;
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("SHOW_CATEGORY", false);
                intent.putExtra("SHOW_RELATED_POSTS", true);
                startActivity(intent);
            } else if (post.getSourceUrl().contains("healthsite.example")) {
                openPostDetailActivity(post);
            } else {
                openWebViewActivity(post);
            }
        }

        @Override
        public void onNNSourceClick(Post post) {
            // Same routing as onNNPostClick for matching and external sources, but a post without
            // a source URL ignores the tap.
            if (post.getSourceUrl() == null || TextUtils.isEmpty(post.getSourceUrl())) {
                // do nothing
            } else if (post.getSourceUrl().contains("healthsite.example")) {
                openPostDetailActivity(post);
            } else {
                openWebViewActivity(post);
            }
        }

        @Override
        public void onNNShareClick(Post post) {
            Common.setActionEventViewBuilder(app, "NUTRITION NEWS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));
            String shareBody = getString(
                    R.string.share_text_article_nutrition_news,
                    (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""),
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            // Unlike the other share handlers, this one keeps the dialog in the field. The image
            // URL is set only when it is non-empty.
            shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(getString(R.string.subject_article_nutrition_news));
            shareDialogFragment.setShareText(shareBody);
            if (post.getImageUrl() != null && !TextUtils.isEmpty(post.getImageUrl())) shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onPostClick(Post post) {
            DataCache.post = post;
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("SHOW_CATEGORY", false);
            intent.putExtra("SHOW_RELATED_POSTS", true);
            startActivity(intent);
        }

        @Override
        public void onPostShareClick(Post post) {
            // Generic article share: only the link goes into the text, and the image URL is passed
            // as it is, even when null.
            String subject = getString(R.string.subject_common_article);
            String shareBody = getString(
                    R.string.share_text_common_article,
                    post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
            ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
            shareDialogFragment.setTitle(getString(R.string.title_share_article));
            shareDialogFragment.setSubject(subject);
            shareDialogFragment.setShareText(shareBody);
            shareDialogFragment.setShareImageUrl(post.getImageUrl());
            shareDialogFragment.show(getChildFragmentManager(), null);
        }

        @Override
        public void onLikeClick(Post post, final int position) {
            // Works like onFavClick for likes: it toggles to the opposite of isLiked, then
            // refreshes the liked-posts cache before redrawing the cell.
            if (!app.isInternetAvailable()) {
                app.showToast("No internet connection.");
                return;
            }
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
        }

        // Empty, so the read list never asks for another page.
        @Override
        public void getNextPosts(long tillTimestamp, String tillDateGmt) {
        }
    };

    /**
     * True between onResume and onPause; refreshData reloads only while this is set.
     */
    private boolean isResumed = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is created again, the first inflated layout is reused.
        // ButterKnife therefore binds once, and the bound fields keep pointing at the same views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_read, container, false);
            ButterKnife.bind(this, view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app and activity are set here. The listener, the tasks and the navigation helpers all
        // use them, so they work only after this point.
        app = (App) getActivity().getApplication();
        activity = getActivity();
        app.checkInternetConnection();
        // The host is told of a load success at creation, before any posts have been read.
        if (mCallback != null) mCallback.onPostsLoadSuccess();
        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));

        rvPosts.setHasFixedSize(true);
        rvPosts.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with the default empty-state image; an empty filter result can switch it to the
        // filter-empty image.
        ivTitle.setImageResource(R.mipmap.ic_read_empty);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty read list shows the empty state and skips loading. Otherwise the list
        // is reloaded on every resume.
        if (DataCache.getReadListCopy() == null || DataCache.getReadListCopy().isEmpty()) {
            emptyStateVg.setVisibility(View.VISIBLE);
            rvPosts.setVisibility(View.GONE);
        } else {
            emptyStateVg.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);

            // The non-cancelable progress dialog stays up until GetDBPostsTask.onPostExecute
            // dismisses it. Clearing the filter first resets the toggles and, once an adapter
            // exists, shows the previous posts while the reload runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
            onClickClearFilter();
            (new GetDBPostsTask()).execute();
        }
        isResumed = true;

    }


    /**
     * Lets the host force a reload. It does nothing while paused, because the next onResume
     * reloads anyway.
     */
    public void refreshData(){
        if(isResumed){
            onResume();
        }
    }

    class GetDBPostsTask extends AsyncTask<Void, Void, Void> {
        /**
         * IDs of read-list entries that have no post in the local database; onPostExecute fetches
         * these from the API.
         */
        ArrayList<Long> ids;
        // Built off the main thread and made posts only in onPostExecute, on the main thread.
        ArrayList<Post> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            ids = new ArrayList<Long>();
            // A new list rather than a cleared one, so any earlier reference keeps the old list.
            loaded = new ArrayList<Post>();
            // Each entry is looked up by post ID, so loaded follows the read-list order, minus the
            // missing posts.
            for (FavoritesDTO fdto : DataCache.getReadListCopy()) {
                Post p = app.getDbHelper().getPostById(fdto.getPostId());
                if (p != null) {
                    loaded.add(p);
                } else {
                    ids.add(Long.valueOf(fdto.getPostId()));
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Assigning posts here keeps it written only on the main thread. The identity of this
            // list is also what AddPostToDb compares to tell whether its load is still current.
            posts = loaded;
            progressDialog.dismiss();
            // The adapter is created once, with nested scrolling turned off because the
            // RecyclerView sits inside the NestedScrollView. Later loads replace its contents.
            if (postsAdapter == null) {
                rvPosts.setNestedScrollingEnabled(false);
                postsAdapter = new ReadListAdapter(activity, posts, false, postsAdapterListener, rvPosts);
                rvPosts.setAdapter(postsAdapter);
            } else {
                postsAdapter.clearData();
                postsAdapter.addPosts(posts);
            }

            // Posts missing from the local database are fetched and stored
            for (long id : ids) {
                // One request per missing post. Each success stores and appends the post through
                // an AddPostToDb tied to this load's list; a failure just leaves that post out.
                app.getAPIHelper().getFavPostDetail(id, new APIHelper.OnRequestComplete<PostDTO>() {
                    @Override
                    public void onSuccess(PostDTO pDto) {
                        (new AddPostToDb(pDto, loaded)).execute();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                    }
                });
            }
        }
    }

    /**
     * Stores a fetched post in the database off the main thread, converts it with getPostFrom, and
     * appends it to the list if the load that asked for it is still current.
     */
    class AddPostToDb extends AsyncTask<Void, Void, Post> {
        PostDTO p;
        // The list of the load that asked for the post.
        ArrayList<Post> list;

        public AddPostToDb(PostDTO p, ArrayList<Post> list) {
            this.p = p;
            this.list = list;
        }

        @Override
        protected Post doInBackground(Void... params) {
            try {
                // The first category's slug is passed with the post. Any exception here, including
                // one from a post with no category, is only logged, and the post is still
                // converted and returned, so it is shown even if it was not stored.
                app.getDbHelper().insertPostData(p.getTerms().getCategory().get(0).getSlug(), p);
                app.getLogger().debug("Post added");
            } catch (Exception ex) {
                app.getLogger().warn("Error while adding post");
            }
            return getPostFrom(p);
        }

        @Override
        protected void onPostExecute(Post postsL) {
            super.onPostExecute(postsL);
            // A newer load has replaced the list and reads the stored post itself.
            if (list != posts) {
                return;
            }
            // Fetched posts are appended after the database-loaded ones, so the shown order can
            // differ from the read-list order.
            ArrayList<Post> al = new ArrayList<Post>();
            al.add(postsL);
            postsAdapter.addPosts(al);
            posts.add(postsL);

        }
    }

    /**
     * Host callback set through setCallback; onActivityCreated and the four section-link handlers
     * below call into it.
     */
    private Callback mCallback;

    public void setCallback(Callback mCallback) {
        this.mCallback = mCallback;
    }

    public interface Callback {
        void onPostsLoadSuccess();

        void onPostMenuClick(DrawerMenu.Tag tag);
    }

    /**
     * The empty-state links hand navigation to the host, each passing the drawer tag for its
     * section; the quick-tips link passes HEALTH_TIPS.
     */
    @OnClick(R.id.nutrition_news_text_view)
    public void onClickNutritionNews() {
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

    private Post getPostFrom(PostDTO pDto) {
        String postImageUrl = null;
        Long postImageLikes = 0L;
        // With no featured image, the URL stays null and the likes count stays 0.
        if (pDto.getFeaturedImage() != null) {
            postImageUrl = pDto.getFeaturedImage().getSource();
            postImageLikes = pDto.getFeaturedImage().getLikes();
        }
        String category = null;
        // The category is the name of the first category. It stays null when the list is null or
        // empty, or when its first element is null.
        if (pDto.getTerms() != null && pDto.getTerms().getCategory() != null && pDto.getTerms().getCategory().size() > 0) {

            if (pDto.getTerms().getCategory().get(0) != null) {
                category = pDto.getTerms().getCategory().get(0).getName();
            }
        }
        Long dateGmt = null;
        try {
            // Parses the GMT date as yyyy-MM-dd'T'HH:mm:ss in UTC into epoch milliseconds. An
            // unparsable or null date leaves dateGmt null, because parse then returns null or
            // throws and the exception is caught.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateGmt = format.parse(pDto.getDateGMT(), new ParsePosition(0)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String relatedPostIds = null;
        try {
            if (pDto.getRelated() != null && pDto.getRelated().size() > 0) {
                // Joins at most four related IDs with commas. Related IDs 11 to 16 give
                // "11,12,13,14", and a single ID 7 gives "7".
                int length = pDto.getRelated().size() > 4 ? 4 : pDto.getRelated().size();
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    ids.append(pDto.getRelated().get(i).getID());
                    if (i < length - 1) {
                        ids.append(",");
                    }
                }
                relatedPostIds = ids.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Source name and URL default to empty strings when there is no meta; otherwise meta's
        // values are taken as they are.
        String sourceName = "";
        String sourceUrl = "";
        if (pDto.getMeta() != null) {
            sourceName = pDto.getMeta().getSource_name();
            sourceUrl = pDto.getMeta().getSource_url();
        }

        // Tag names are joined with ", " and the trailing separator is cut off. Tags Sleep and
        // Diet give "Sleep, Diet", and no tags give an empty string.
        String healthTipsTagsNames = "";
        if (pDto.getTerms() != null && pDto.getTerms().getHealth_tip_tags() != null) {
            StringBuilder sb = new StringBuilder();
            for (HealthTipTagDTO tag : pDto.getTerms().getHealth_tip_tags()) {
                sb.append(tag.getName());
                sb.append(", ");
            }
            String tmptags = sb.toString();
            healthTipsTagsNames = tmptags.isEmpty() ? "" : tmptags.substring(0, tmptags.length() - 2);
        }

        String postType = pDto.getType();
        Post post = new Post(pDto.getID(), postImageUrl, pDto.getTitle(), pDto.getSlug(), pDto.getLink(), pDto.getExcerpt(), pDto.getContent(), category,
                pDto.getDateGMT(), dateGmt, relatedPostIds, sourceName, sourceUrl, healthTipsTagsNames,postType, postImageLikes);
        // Posts built here are never marked as advertisements.
        post.setIsAdvertise(false);
        return post;
    }

    /**
     * Whether the filter popup is shown. onClickFilter toggles it, and apply and clear set it back
     * to false.
     */
    public boolean isPopup = false;

    /**
     * Toggles the popup from the host's filter menu; opening it also scrolls the content back to
     * the top.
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
        // Before any load finishes, there is nothing to filter, so the popup just closes.
        if (posts == null) {
            rlpopup.setVisibility(View.GONE);
            isPopup = false;
        } else {

            // Matching uses the entry types stored in the read list, not fields of the posts; the
            // quick-tips button matches type HealthTips. With only quick tips selected and entries
            // HealthTips 5 and NutritionNews 9, filterIds is [5] and only post 5 is shown.
            if (btnQuickTips.isSelected() || btnHealthBenefits.isSelected() || btnHomeRemedies.isSelected() || btnNutritionNews.isSelected()) {
                filteredPosts = new ArrayList<Post>();
                ArrayList<Long> filterIds = new ArrayList<Long>();
                for (FavoritesDTO dto : DataCache.getReadListCopy()) {
                    if (dto.getType().equals("HealthTips") && btnQuickTips.isSelected()) {
                        filterIds.add(Long.valueOf(dto.getPostId()));
                    } else if (dto.getType().equals("HealthBenefits") && btnHealthBenefits.isSelected()) {
                        filterIds.add(Long.valueOf(dto.getPostId()));
                    } else if (dto.getType().equals("HomeRemedies") && btnHomeRemedies.isSelected()) {
                        filterIds.add(Long.valueOf(dto.getPostId()));
                    } else if (dto.getType().equals("NutritionNews") && btnNutritionNews.isSelected()) {
                        filterIds.add(Long.valueOf(dto.getPostId()));
                    }

                }
                for (Post post : posts) {
                    if(filterIds.contains(post.getID())){
                        filteredPosts.add(post);
                    }
                }
                // An empty result shows the filter-empty image and title. A non-empty result
                // restores the default empty-state text and image for later use.
                if(filteredPosts.isEmpty()){
                    emptyStateVg.setVisibility(View.VISIBLE);
                    nopostTv.setText(R.string.article_empty_title);
                    rvPosts.setVisibility(View.GONE);
                    ivTitle.setImageResource(R.mipmap.ic_filter_empty);
                }else{
                    emptyStateVg.setVisibility(View.GONE);
                    rvPosts.setVisibility(View.VISIBLE);
                    nopostTv.setText(R.string.no_read);
                    ivTitle.setImageResource(R.mipmap.ic_read_empty);
                }
                postsAdapter.clearData();
                postsAdapter.addPosts(filteredPosts);
                rlpopup.setVisibility(View.GONE);
                isPopup = false;

            } else {
                // With no button selected there is no filter, and the full list is shown again.
                postsAdapter.clearData();
                postsAdapter.addPosts(posts);
                emptyStateVg.setVisibility(View.GONE);
                rvPosts.setVisibility(View.VISIBLE);
            }
            rlpopup.setVisibility(View.GONE);
            isPopup = false;
            // Both branches reset the filter menu icon to the plain one.
            if (filterMenu != null) {
                filterMenu.setIcon(R.mipmap.ic_filter_line);
            }
        }
    }

    @OnClick(R.id.clear_btn)
    public void onClickClearFilter() {
        btnQuickTips.setSelected(false);
        btnHomeRemedies.setSelected(false);
        btnHealthBenefits.setSelected(false);
        btnNutritionNews.setSelected(false);
        if(postsAdapter!=null) {
            postsAdapter.clearData();
            postsAdapter.addPosts(posts);
            emptyStateVg.setVisibility(View.GONE);
            rvPosts.setVisibility(View.VISIBLE);
            nopostTv.setText(R.string.no_read);
            ivTitle.setImageResource(R.mipmap.ic_read_empty);
        }
        rlpopup.setVisibility(View.GONE);
        isPopup = false;
        if (filterMenu != null) {
            filterMenu.setIcon(R.mipmap.ic_filter_line);
        }
    }

    @OnClick(R.id.filter_quick_tips_btn)
    public void onClickFilterQuickTips() {
        // Only flips the selection; nothing is filtered until apply is pressed.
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
     * Opens details with the category shown and related posts hidden, the reverse of the extras
     * used by onPostClick.
     */
    private void openPostDetailActivity(Post post) {
        DataCache.post = post;
        Intent intent = new Intent(activity, PostDetailsActivity.class);
        intent.putExtra("SHOW_CATEGORY", true);
        intent.putExtra("SHOW_RELATED_POSTS", false);
        startActivity(intent);
    }

    private void openWebViewActivity(Post post) {
        // External sources open in the web view activity, which receives the URL as BROWSER_URL.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("BROWSER_URL", post.getSourceUrl());
        activity.startActivity(intent);
    }


}
