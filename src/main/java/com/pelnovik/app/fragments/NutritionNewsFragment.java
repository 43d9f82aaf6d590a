/*
 * Shows a paged list of nutrition news posts and times how long posts stay on screen so they can
 * be reported as read. onResume builds the adapter once per created view and loads page 1, and the
 * adapter asks for later pages through getPostsForPage, which feeds getNutritionNews. The click
 * callbacks open a detail screen or a web view, show a share dialog, or toggle favorite and like
 * state; a logged-out user is sent to login first, and the toggle is finished in onActivityResult.
 * A Timer started in onResume and cancelled in onPause posts a tick to the main thread every
 * second, using the positions the scroll listener stores. The event bus is registered between
 * onStart and onStop to keep the app's connectivity flag current.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.activities.LoginActivity;
import com.pelnovik.app.activities.PostDetailsActivity;
import com.pelnovik.app.activities.WebViewActivity;
import com.pelnovik.app.adapters.NutritionNewsAdapter;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.FeaturedImageDTO;
import com.pelnovik.app.dtos.HealthTipTagDTO;
import com.pelnovik.app.dtos.MessageDTO;
import com.pelnovik.app.dtos.PostDTO;
import com.pelnovik.app.events.NetworkStateChangeEvent;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.models.VisiablityCount;
import com.pelnovik.app.utils.AppConstants;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class NutritionNewsFragment extends Fragment {

    /**
     * Filled by the view binder in onCreateView; it is package-visible so that binder can assign
     * it.
     */
    @Bind(R.id.posts_recycler_view)
    RecyclerView rvPosts;
    private Activity activity;
    private NutritionNewsAdapter nutritionNewsAdapter;
    private ProgressDialog progressDialog;
    private App app;
    private String menuSlug;
    /**
     * Stays true until the first successful load that has a callback set; while it is true, each
     * page request shows the loading dialog.
     */
    private boolean showProgressDialog = true;
    private LinearLayoutManager linearLayoutManager;
    private Callback mCallback;
    /**
     * Kept across view recreation, so onCreateView inflates the layout only once per fragment
     * instance.
     */
    private View view;
    /**
     * The two request codes tell the favorite login result (99) apart from the like login result
     * (69) in onActivityResult.
     */
    private int requestCode = 99;
    private int requestCodeLike = 69;
    private String title;
    private ShareDialogFragment shareDialogFragment;
    /**
     * Replaced in every onResume, because a Timer that has been cancelled can't take new tasks.
     */
    private Timer timer = new Timer();
    /**
     * First at least partly visible adapter position, written by the scroll listener; it starts at
     * 0, like lastVisible, so before any scroll the tick treats position 0 as the only visible
     * row.
     */
    private int firstVisible;
    /**
     * Written on the UI thread by the scroll listener and read there by the timer's every tick.
     */
    private int lastVisible;
    /**
     * Posts being timed, each with its tick count; rebuilt on every tick from the tracked posts
     * still at the first or last visible position.
     */
    private ArrayList<VisiablityCount> visibleArray = new ArrayList<>();
    /**
     * Ticks return at once while this is false, which is its starting value.
     */
    public boolean isActive = false;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMenuSlug(String menuSlug) {
        this.menuSlug = menuSlug;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Redraws every cell without refetching; does nothing before the adapter exists.
     */
    public void notifyAdapter() {
        if (nutritionNewsAdapter != null)
            nutritionNewsAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_posts, container, false);
        }

        // Dropping the adapter makes onResume build a new one and reload page 1 for the new view
        // hierarchy.
        nutritionNewsAdapter = null;
        // Binding runs even when the cached view is reused, so rvPosts points at it again.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (App) getActivity().getApplication();
        activity = getActivity();
        // The dialog is created once here and reused by every page load.
        progressDialog = Common.getProgressDialog(activity, getString(R.string.loading));
        // Refreshes the app's connectivity flag, which getNutritionNews and the like and favorite
        // handlers read.
        app.checkInternetConnection();

        rvPosts.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(activity);
        rvPosts.setLayoutManager(linearLayoutManager);


        rvPosts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only the two edges are stored: the first partly visible row and the last fully
                // visible one, so rows between them are never timed.
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();


            }
        });


        if (nutritionNewsAdapter != null) {
            rvPosts.setAdapter(nutritionNewsAdapter);
            if (mCallback != null) {
                mCallback.onPostsLoadSuccess();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.gc();

        // Runs only after onCreateView has cleared the adapter, so resuming a paused fragment
        // keeps its list and its page count.
        if (nutritionNewsAdapter == null) {

            // The posts argument is null; posts arrive through addNews once the page 1 request
            // succeeds.
            nutritionNewsAdapter = new NutritionNewsAdapter(activity, null, new NutritionNewsAdapter.Listener() {
                @Override
                public void onPostClick(PostDTO post) {
                    // Source URLs containing the site's domain open the native detail screen built
                    // from the post; any other source opens in a web view.
                    if (post.getMeta() != null && !TextUtils.isEmpty(post.getMeta().getSource_url())) {
                        String sourceUrl = post.getMeta().getSource_url();
                        if (sourceUrl.contains("healthsite.example")) {
                            openPostDetailActivity(post);
                        } else {
                            openWebViewActivity(post);
                        }
                    } else {
                        // A post with no source URL goes to the detail screen under the news slug,
                        // with category hidden and related posts shown, the opposite flags from
                        // openPostDetailActivity.
                        DataCache.post = new Post(post, getString(R.string.nutrition_news_slug));
                        Intent in = new Intent(activity, PostDetailsActivity.class);
                        in.putExtra("SHOW_CATEGORY", false);
                        in.putExtra("SHOW_RELATED_POSTS", true);
                        startActivity(in);
                    }
                }

                @Override
                public void onSourceClick(PostDTO post) {
                    // Unlike onPostClick, a post without a source URL does nothing here.
                    if (post.getMeta() != null && !TextUtils.isEmpty(post.getMeta().getSource_url())) {
                        String sourceUrl = post.getMeta().getSource_url();
                        if (sourceUrl.contains("healthsite.example")) {
                            openPostDetailActivity(post);
                        } else {
                            openWebViewActivity(post);
                        }
                    }

                }

                @Override
                public void onShareClick(PostDTO post) {
                    Common.setActionEventViewBuilder(app, "NUTRITION NEWS", "SHARE " + (post.getTitle() != null ? post.getTitle() : ""));
                    // The title's HTML is turned into styled text for the share message, and a
                    // missing link falls back to the app's store link.
                    String shareText = getString(R.string.share_text_article_nutrition_news, (post.getTitle() != null ? Html.fromHtml(post.getTitle()) : ""), post.getLink() != null ? post.getLink() : AppConstants.APP_PLAY_STORE_LINK);
                    shareDialogFragment = new ShareDialogFragment();
                    shareDialogFragment.setTitle(getString(R.string.title_share_article));
                    shareDialogFragment.setSubject(getString(R.string.subject_article_nutrition_news));
                    shareDialogFragment.setShareText(shareText);
                    // The image is optional; the dialog gets only text when the post has no
                    // featured image source.
                    if (post.getFeaturedImage() != null && !TextUtils.isEmpty(post.getFeaturedImage().getSource())) {
                        shareDialogFragment.setShareImageUrl(post.getFeaturedImage().getSource());
                    }
                    shareDialogFragment.show(getChildFragmentManager(), null);
                }

                @Override
                public void getPostsForPage(int pageNumber) {
                    // getNutritionNews clears the adapter's request-in-progress flag in every
                    // outcome, so paging can go on after both success and failure.
                    getNutritionNews(pageNumber);

                }

                @Override
                public void onFavClick(final PostDTO post, final int position) {
                    if (!app.isInternetAvailable()) {
                        app.showToast("No internet connection.");
                    } else {

                        // A logged-out user is sent to login with the post and its position, and
                        // the toggle is then finished in onActivityResult under requestCode.
                        if (App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                            Intent in = new Intent(activity, LoginActivity.class);
                            in.putExtra("POST", new Post(post, getString(R.string.nutrition_news_slug)));
                            in.putExtra("POSITION", position);
                            startActivityForResult(in, requestCode);
                            return;

                        }


                        // Sends the opposite of the current favorite state; on success the
                        // favorites cache is synced first, and only when that finishes is the cell
                        // at position redrawn.
                        app.getAPIHelper().setFavPost(post.getID().toString(), !post.isFav(), new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO messageDTO) {
                                DataCache.updateNSyncFavorites(new DataCache.Callback() {


                                    @Override
                                    public void onDone() {
                                        nutritionNewsAdapter.updateCell(position);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String msg) {
                                app.showToast(msg);
                            }
                        });
                    }
                }

                @Override
                public void onLikeClick(PostDTO postDTO, final int position) {
                    if (!app.isInternetAvailable()) {
                        app.showToast("No internet connection.");
                    } else {
                        if (App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                            Intent in = new Intent(activity, LoginActivity.class);
                            // The Post handed to login gets an empty slug here, unlike the
                            // favorite path.
                            in.putExtra("POST", new Post(postDTO, ""));
                            in.putExtra("POSITION", position);
                            startActivityForResult(in, requestCodeLike);
                            return;
                        }
                        // Same toggle pattern as favorites, but the like cache is refreshed before
                        // the redraw, and no like count is adjusted here as it is in
                        // onActivityResult.
                        app.getAPIHelper().setLikePost(postDTO.getID().toString(), (!postDTO.isLike()), new APIHelper.OnRequestComplete<MessageDTO>() {
                            @Override
                            public void onSuccess(MessageDTO object) {
                                DataCache.updateLikePosts(new DataCache.Callback() {
                                    @Override
                                    public void onDone() {
                                        nutritionNewsAdapter.updateCell(position);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String msg) {
                                app.showToast(msg);
                            }
                        });

                    }
                }
            }, rvPosts);

            rvPosts.setAdapter(nutritionNewsAdapter);
            // Page 1 is requested right after the adapter is attached; later pages come through
            // getPostsForPage.
            getNutritionNews(1);

        }
        // Cancel then replace: the timer cancelled in onPause can't be rescheduled, and cancelling
        // here also stops any earlier timer, so only one keeps ticking.
        timer.cancel();
        timer = new Timer();
        // Every second, count how long the visible posts stay on screen; a post seen for 15 ticks is marked as read.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The tick is run on the main thread, where the list and the positions change.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isActive)
                            return;
                        if (nutritionNewsAdapter == null || nutritionNewsAdapter.getPosts() == null || nutritionNewsAdapter.getPosts().size() == 0) {
                            return;
                        }
                        // Positions left from an earlier, longer list wait for the next scroll.
                        if (firstVisible >= nutritionNewsAdapter.getPosts().size() || lastVisible >= nutritionNewsAdapter.getPosts().size()) {
                            return;
                        }

                        ArrayList<VisiablityCount> newArray = new ArrayList<VisiablityCount>();


                        // When both positions are -1 nothing is visible, newArray stays empty and
                        // visibleArray is cleared below.
                        if (firstVisible != -1 || lastVisible != -1) {
                            // With nothing tracked, the edge posts start a new run: one entry when
                            // first and last are the same row, otherwise up to two, e.g. first 2
                            // and last 3 add the posts at 2 and 3.
                            if (visibleArray.isEmpty()) {
                                if (firstVisible == lastVisible) {
                                    if (nutritionNewsAdapter.getPosts().get(firstVisible).getID() != null) {
                                        newArray.add(new VisiablityCount(nutritionNewsAdapter.getPosts().get(firstVisible).getID().longValue()));

                                    }

                                } else {
                                    if (firstVisible != -1) {
                                        if (nutritionNewsAdapter.getPosts().get(firstVisible).getID() != null) {
                                            newArray.add(new VisiablityCount(nutritionNewsAdapter.getPosts().get(firstVisible).getID().longValue()));

                                        }

                                    }
                                    if (lastVisible != -1) {
                                        if (nutritionNewsAdapter.getPosts().get(lastVisible).getID() != null) {
                                            newArray.add(new VisiablityCount(nutritionNewsAdapter.getPosts().get(lastVisible).getID().longValue()));

                                        }

                                    }


                                }


                            } else {


                                // With a run in progress, only tracked posts still at an edge
                                // survive and gain a tick; a post that newly reaches an edge is
                                // added only after every tracked post has left and the list is
                                // empty again. E.g. a post at 3 ticks that is still first visible
                                // goes to 4; scrolled away, it is dropped and its count is lost.
                                for (final VisiablityCount item : visibleArray) {
                                    if (firstVisible == lastVisible) {
                                        if (nutritionNewsAdapter.getPosts().get(firstVisible).getID() != null) {
                                            if (item.getId() == nutritionNewsAdapter.getPosts().get(firstVisible).getID().longValue()) {
                                                item.incCount();
                                                newArray.add(item);

                                            }

                                        }
                                        continue;
                                    }


                                    if (firstVisible != -1) {
                                        if (nutritionNewsAdapter.getPosts().get(firstVisible).getID() != null) {
                                            if (item.getId() == nutritionNewsAdapter.getPosts().get(firstVisible).getID().longValue()) {
                                                item.incCount();
                                                newArray.add(item);
                                                continue;

                                            }

                                        }

                                    }
                                    if (lastVisible != -1) {
                                        if (nutritionNewsAdapter.getPosts().get(lastVisible).getID() != null) {
                                            if (item.getId() == nutritionNewsAdapter.getPosts().get(lastVisible).getID().longValue()) {
                                                item.incCount();
                                                newArray.add(item);

                                            }

                                        }

                                    }


                                }

                            }

                        }


                        // The contents are replaced, not the list, so the field keeps its
                        // instance; entries not carried forward lose their counts.
                        visibleArray.clear();
                        visibleArray.addAll(newArray);

                        for (final VisiablityCount item : visibleArray) {
                            // Equality is tested, not >=, so the request goes out on the tick the
                            // count equals the constant, and a count already past it sends nothing
                            // again.
                            if (item.getCount() == AppConstants.TIME_INTERVAL_TO_MARK_POST_AS_READ) {
                                app.getLogger().debug("done with time  ");
                                // The request is posted to the main looper after this tick.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the read cache is refreshed; a failure is
                                        // ignored, so an unsent post is reported only if it gets
                                        // timed to the constant again.
                                        app.getAPIHelper().setPostRead(item.getId(), new APIHelper.OnRequestComplete<MessageDTO>() {
                                            @Override
                                            public void onSuccess(MessageDTO object) {
                                                app.getLogger().debug("marked as read ");

                                                DataCache.updateReadPost();
                                            }

                                            @Override
                                            public void onFailure(String msg) {

                                            }
                                        });
                                    }


                                });


                            }

                        }

                    }
                });
            }
        }, 1000, 1000);

    }


    /**
     * Opens the source URL in the app's web view; callers have already checked that it is
     * non-empty.
     */
    private void openWebViewActivity(PostDTO post) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("BROWSER_URL", post.getMeta().getSource_url());
        activity.startActivity(intent);
    }

    /**
     * Copies the post's fields into a Post for the detail screen, which is opened with the
     * category shown and related posts hidden.
     */
    private void openPostDetailActivity(PostDTO post) {
        String postImageUrl = null;
        // With no featured image, likes stay 0 and the image URL stays null.
        Long likes = 0L;
        if (post.getFeaturedImage() != null) {
            postImageUrl = post.getFeaturedImage().getSource();
            likes = post.getFeaturedImage().getLikes();
        }

        String category = null;
        // Only the first category's name is used.
        if (post.getTerms() != null && post.getTerms().getCategory() != null && post.getTerms().getCategory().size() > 0 && post.getTerms().getCategory().get(0) != null) {
            category = post.getTerms().getCategory().get(0).getName();
        }

        Long timestamp = null;
        try {
            SimpleDateFormat dfParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            dfParse.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parsing with a ParsePosition returns null on failure instead of throwing, so getTime
            // then throws and the catch leaves timestamp null; a null date string is caught the
            // same way.
            timestamp = dfParse.parse(post.getDateGMT(), new ParsePosition(0)).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String relatedPosts = null;
        try {
            if (post.getRelated() != null && post.getRelated().size() > 0) {
                int relatedSize = post.getRelated().size();
                // Caps the related IDs at four: six related posts give "id1,id2,id3,id4", with no
                // trailing comma.
                if (relatedSize > 4) {
                    relatedSize = 4;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < relatedSize; i++) {
                    sb.append(post.getRelated().get(i).getID());
                    if (i < relatedSize - 1)
                        sb.append(",");
                }

                relatedPosts = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // These stay empty strings only when meta is absent; otherwise they take whatever the
        // getters return.
        String sourceName = "", sourceUrl = "";

        if (post.getMeta() != null) {
            sourceName = post.getMeta().getSource_name();
            sourceUrl = post.getMeta().getSource_url();
        }

        String tipsTags = "";

        if (post.getTerms() != null && post.getTerms().getHealth_tip_tags() != null) {
            StringBuilder sb = new StringBuilder();
            // Each name is followed by ", " and the last two characters are cut, so tags Diet and
            // Sleep give "Diet, Sleep"; an empty tag list gives "".
            for (HealthTipTagDTO healthTipTagDTO : post.getTerms().getHealth_tip_tags()) {
                sb.append(healthTipTagDTO.getName());
                sb.append(", ");
            }
            String tags = sb.toString();
            if (!tags.isEmpty()) {
                tags = tags.substring(0, tags.length() - 2);
            }
            tipsTags = tags;

        }
        String healthTipPostType = post.getType();

        // The post travels to PostDetailsActivity through the static DataCache.post rather than
        // the intent, so it is set before startActivity.
        DataCache.post = new Post(post.getID(), postImageUrl, post.getTitle(), post.getSlug(), post.getLink(), post.getExcerpt(), post.getContent(), category, post.getDateGMT(),
                timestamp, relatedPosts, sourceName, sourceUrl, tipsTags, healthTipPostType, likes);

        Intent in = new Intent(activity, PostDetailsActivity.class);
        in.putExtra("SHOW_CATEGORY", true);
        in.putExtra("SHOW_RELATED_POSTS", false);
        startActivity(in);
    }

    @Override
    public void onPause() {
        // Dismissing here keeps a load dialog from staying up while the fragment is paused, and
        // cancelling the timer halts read tracking until onResume.
        if (progressDialog != null)
            progressDialog.dismiss();
        timer.cancel();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so network events sent while the fragment is
        // stopped aren't received.
        app.getEventBus().register(NutritionNewsFragment.this);
    }

    @Override
    public void onStop() {
        app.getEventBus().unregister(NutritionNewsFragment.this);
        super.onStop();
    }

    /**
     * Event bus callback: stores the new connectivity state in the app, which the load and toggle
     * paths check before sending requests.
     */
    public void onEvent(NetworkStateChangeEvent event) {
        app.setIsInternetAvailable(event.isInternetAvailable());
    }

    private void getNutritionNews(int pageNo) {
        // With no connectivity, the adapter's in-progress flag is still cleared so that a later
        // page request can run.
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            if (nutritionNewsAdapter != null) {
                nutritionNewsAdapter.setIsRequestInProgress(false);
            }
        } else {
            if (showProgressDialog) {
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            // Loads one page for menuSlug, which setMenuSlug is expected to have set before the
            // first load.
            app.getAPIHelper().getNutritionFacts(menuSlug, pageNo, new APIHelper.OnRequestComplete<List<PostDTO>>() {
                @Override
                public void onSuccess(List<PostDTO> postDTOs) {
                    // A non-empty page is appended and the adapter's page counter advanced; an
                    // empty or null page turns the adapter's pagination off.
                    if (postDTOs != null && postDTOs.size() > 0) {
                        nutritionNewsAdapter.addNews(postDTOs);
                        nutritionNewsAdapter.incrementCurrentPageNo();
                        nutritionNewsAdapter.notifyDataSetChanged();
                    } else {
                        if (nutritionNewsAdapter != null) {
                            nutritionNewsAdapter.setIsPaginationEnabled(false);
                        }
                    }

                    if (nutritionNewsAdapter != null) {
                        nutritionNewsAdapter.setIsRequestInProgress(false);
                    }

                    // The callback fires once: on the first success with a callback set,
                    // showProgressDialog becomes false and later pages load without the dialog;
                    // while no callback is set, the dialog shows on every load.
                    if (showProgressDialog) {
                        if (mCallback != null) {
                            showProgressDialog = false;
                            mCallback.onPostsLoadSuccess();
                        }
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(String msg) {
                    // The adapter's page counter is not advanced on failure, so the next request
                    // asks for the same page.
                    progressDialog.dismiss();
                    app.getLogger().error(msg);
                    app.showToast(msg);
                    if (nutritionNewsAdapter != null) {
                        nutritionNewsAdapter.setIsRequestInProgress(false);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login redraws the cell at the passed position, or at 0 if none was passed;
        // a cancel with no data redraws nothing.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            nutritionNewsAdapter.updateCell(data.getIntExtra("POSITION", 0));

        }
        // -1 is Activity.RESULT_OK; the field is reached through this because the parameter of the
        // same name hides it.
        if (this.requestCode == requestCode && resultCode == -1) {

            // Only a result whose LOGIN extra is true goes on to toggle the favorite, using the
            // Post and position read from the result intent.
            if (data.getBooleanExtra("LOGIN", false)) {

                if (!app.isInternetAvailable()) {
                    app.showToast("No internet connection.");
                } else {
                    app.getAPIHelper().setFavPost(((Post) data.getSerializableExtra("POST")).getID().toString(), (!((Post) data.getSerializableExtra("POST")).isFav()),
                            new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO messageDTO) {
                                    DataCache.updateNSyncFavorites(new DataCache.Callback() {


                                        @Override
                                        public void onDone() {
                                            nutritionNewsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String msg) {
                                    app.showToast(msg);
                                }
                            });
                }

            }


        } else if (requestCodeLike == requestCode && resultCode == -1) {
            if (data.getBooleanExtra("LOGIN", false)) {
                if (!app.isInternetAvailable()) {
                    app.showToast("No internet connection.");
                } else {
                    // Same flow as favorites, but the new state comes from isLiked on the returned
                    // Post.
                    app.getAPIHelper().setLikePost(((Post) data.getSerializableExtra("POST")).getID().toString(), (!((Post) data.getSerializableExtra("POST")).isLiked()),
                            new APIHelper.OnRequestComplete<MessageDTO>() {
                                @Override
                                public void onSuccess(MessageDTO messageDTO) {
                                    DataCache.updateLikePosts(new DataCache.Callback() {
                                        @Override
                                        public void onDone() {
                                            int position = data.getIntExtra("POSITION", 0);
                                            // After the like cache update, the featured image's
                                            // like count is adjusted by hand: with 10 likes and
                                            // isLike true it becomes 11, and false makes it 9; a
                                            // post with no featured image is only redrawn.
                                            if (nutritionNewsAdapter.getPosts().get(position).getFeaturedImage() != null) {

                                                FeaturedImageDTO temp = nutritionNewsAdapter.getPosts().get(position).getFeaturedImage();
                                                temp.setLikes(nutritionNewsAdapter.getPosts().get(position).getFeaturedImage().getLikes() + (nutritionNewsAdapter.getPosts().get(position).isLike() ? 1L : -1L));


                                            }

                                            nutritionNewsAdapter.updateCell(data.getIntExtra("POSITION", 0));
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(String msg) {

                                    app.showToast(msg);
                                }
                            });


                }
            }
        }
    }

    /**
     * Notified when the first page load succeeds, or from onActivityCreated when an adapter is
     * already set.
     */
    public interface Callback {
        void onPostsLoadSuccess();
    }
}
