/*
 * Shows posts as RecyclerView rows, each with an image, an optional category label, title,
 * excerpt, favourite and like icons and a like count, and passes taps to a Listener. Paging is
 * driven by binding: when the row third from the end binds, the adapter marks a request in
 * progress and asks the listener for currentPageNo. A further request fires only after
 * setIsRequestInProgress(false) is called. The page number moves only through
 * incrementCurrentPageNo, and setIsPaginationEnabled(false) stops paging. The list is the caller's
 * own list object, and getPosts shares it.
 */
package com.pelnovik.app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.models.Post;
import com.pelnovik.app.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RecyclerView")
public class CategoryPostsAdapter extends RecyclerView.Adapter<CategoryPostsAdapter.ViewHolder> {


    /**
     * Returns the same list the adapter binds from, so changes made through it show only after a
     * notify call.
     */
    public ArrayList<Post> getPosts() {
        return posts;
    }

    /**
     * getPostsForPage is called from inside onBindViewHolder, so it runs while a row is being
     * bound.
     */
    public interface Listener {
        void onPostClick(Post post);
        void onFavClick(Post post, int position);
        void onLikeClick(Post post, int position);
        void onPostShareClick(Post post);
        void getPostsForPage(int page);
    }

    private Activity activity;
    private boolean isPaginationEnabled = true;
    /**
     * Set to true when a page request is sent and never cleared by the adapter itself; while it is
     * true, no further page requests are made.
     */
    private boolean isRequestInProgress = false;
    private Listener listener;
    private ArrayList<Post> posts;
    private boolean showCategory;
    /**
     * Page number passed to getPostsForPage. It starts at AppConstants.POSTS_DEFAULT_PAGE_NUMBER
     * and changes only through incrementCurrentPageNo, so the same page is requested again unless
     * it is advanced.
     */
    private int currentPageNo;
    private RecyclerView recyclerView;

    /**
     * Keeps the list reference rather than copying it; recyclerView is used only by updateCell to
     * check layout state.
     */
    public CategoryPostsAdapter(Activity activity, ArrayList<Post> posts, boolean showCategory, Listener listener, RecyclerView recyclerView) {
        this.activity = activity;
        this.posts = posts;
        this.showCategory = showCategory;
        this.listener = listener;
        this.recyclerView = recyclerView;

        this.currentPageNo = AppConstants.POSTS_DEFAULT_PAGE_NUMBER;
    }

    public void setIsPaginationEnabled(boolean isPaginationEnabled) {
        this.isPaginationEnabled = isPaginationEnabled;
    }

    public void setIsRequestInProgress(boolean isRequestInProgress) {
        this.isRequestInProgress = isRequestInProgress;
    }

    /**
     * Pre-increment, so the returned value is the new page number: from page 1 it returns 2.
     */
    public int incrementCurrentPageNo() {
        return ++this.currentPageNo;
    }

    /**
     * Creates the list on first use if the adapter was built with null, then appends and refreshes
     * every row rather than only the inserted range.
     */
    public void addPosts(List<Post> posts) {
        if (this.posts == null) {
            this.posts = new ArrayList<Post>();
        }
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (this.posts != null) {
            itemCount = this.posts.size();
        }
        return itemCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this.activity.getLayoutInflater().inflate(R.layout.item_post_list, viewGroup, false));
    }

    /**
     * Skips the notify while RecyclerView is computing a layout, because RecyclerView rejects
     * change notifications then with an exception; in that case the row is not refreshed.
     */
    public void updateCell(int pos) {
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(pos);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Fires when the third row from the end binds: with 20 posts, at position 17. With fewer
        // than three posts, size - 3 is negative and no page is requested.
        if (this.isPaginationEnabled && !this.isRequestInProgress && position == this.posts.size() - 3) {
            this.isRequestInProgress = true;
            this.listener.getPostsForPage(this.currentPageNo);
        }
        // Records the position for the click handler in ViewHolder.onClick.
        viewHolder.position = position;
        Post post = this.posts.get(position);
        if (!TextUtils.isEmpty(post.getImageUrl())) {
            Picasso.with(this.activity).load(post.getImageUrl()).placeholder(R.mipmap.loading_placeholder)
                    .error(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
        } else {
            Picasso.with(this.activity).load(R.mipmap.loading_placeholder).resize(AppConstants.PICASSO_IMAGE_WIDTH, AppConstants.PICASSO_IMAGE_HEIGHT).into(viewHolder.ivPost);
        }
        if (this.showCategory) {
            // 0 and 8 are the values of View.VISIBLE and View.GONE.
            viewHolder.tvCategoryLabel.setVisibility(0);
            viewHolder.tvCategoryLabel.setText(post.getCategoryName());
        } else {
            viewHolder.tvCategoryLabel.setVisibility(8);
        }
        viewHolder.tvPostTitle.setText(Html.fromHtml(post.getTitle()));
        // The excerpt is shown as plain trimmed text, which drops the formatting that
        // Html.fromHtml produced, while the title keeps it.
        viewHolder.tvPostContent.setText(Html.fromHtml(post.getExcerpt()).toString().trim());
        if (post.isFav()) {
            viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green_filled);
        } else {
            viewHolder.ivFav.setImageResource(R.mipmap.ic_fav_green);
        }
        if (post.isLiked()) {
            viewHolder.ivLike.setImageResource(R.mipmap.ic_like_filled);
        } else {
            viewHolder.ivLike.setImageResource(R.mipmap.ic_like_lined);
        }
        viewHolder.likeCount.setText(post.getLikes().toString());
        // Re-enables the like icon that onClick disables after a tap, so another tap is accepted
        // only after the row is rebound.
        viewHolder.ivLike.setEnabled(true);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Adapter position of the bound post, set in onBindViewHolder; every click branch looks
         * the post up by it.
         */
        int position;


        final TextView likeCount;
        final ViewGroup vgPostContainer;
        final ImageView ivPost;
        final TextView tvCategoryLabel;
        final TextView tvPostTitle;
        final TextView tvPostContent;
        final ImageView ivShare;
        final ImageView ivFav;
        final ImageView ivLike;

        public ViewHolder(View view) {
            super(view);

            vgPostContainer = ButterKnife.findById(view, R.id.post_container);
            ivPost = ButterKnife.findById(view, R.id.post_image_view);
            tvCategoryLabel = ButterKnife.findById(view, R.id.category_text_view);
            tvPostTitle = ButterKnife.findById(view, R.id.post_title_text_view);
            tvPostContent = ButterKnife.findById(view, R.id.post_content_text_view);
            ivShare = ButterKnife.findById(view, R.id.share_image_view);
            ivFav = ButterKnife.findById(view, R.id.fav_image_view);
            ivLike = ButterKnife.findById(view, R.id.like_image_view);
            likeCount = ButterKnife.findById(view, R.id.like_count_text_view);
            ivLike.setOnClickListener(this);
            // Hidden by default; onBindViewHolder shows it when showCategory is set.
            tvCategoryLabel.setVisibility(View.GONE);
            ivShare.setOnClickListener(this);
            vgPostContainer.setOnClickListener(this);
            ivFav.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (CategoryPostsAdapter.this.listener != null) {
                switch (view.getId()) {
                    case R.id.fav_image_view:
                        // The icon is set after the listener returns, to the opposite of what
                        // isFav reports at that point: a post still flagged as favourite gets the
                        // outline icon.
                        CategoryPostsAdapter.this.listener.onFavClick(posts.get(position), position);

                        if (posts.get(position).isFav())
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green);
                        else
                            ((ImageView) view).setImageResource(R.mipmap.ic_fav_green_filled);
                        break;
                    case R.id.like_image_view:
                        // The count changes only for a logged-in user, and not when an already
                        // liked post has zero likes, which keeps it from going to -1. Example: 5
                        // likes and not liked stores a liked state of true and gives 6 likes.
                        if ((CategoryPostsAdapter.this.posts.get(position).getLikes() != 0 || !CategoryPostsAdapter.this.posts.get(position).isLiked()) && !App.getInstance().getPreferences().getLoginUser().isEmpty()) {
                            App.getInstance().getDbHelper().updateLikeCount(CategoryPostsAdapter.this.posts.get(position).getID(), !CategoryPostsAdapter.this.posts.get(position).isLiked());
                            CategoryPostsAdapter.this.posts.get(position).setLikes(CategoryPostsAdapter.this.posts.get(position).getLikes() + (!CategoryPostsAdapter.this.posts.get(position).isLiked() ? 1 : -1));
                            likeCount.setText(CategoryPostsAdapter.this.posts.get(position).getLikes().toString());
                        }
                        // isLiked is not changed here, so the icon shows the toggled state. The
                        // listener below gets the post with its old flag and its updated count.
                        if (CategoryPostsAdapter.this.posts.get(position).isLiked()) {
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_lined);
                        } else {
                            ((ImageView) view).setImageResource(R.mipmap.ic_like_filled);
                        }
                        CategoryPostsAdapter.this.listener.onLikeClick(posts.get(position), position);
                        // Blocks repeat taps until onBindViewHolder re-enables the icon.
                        view.setEnabled(false);
                        break;
                    case R.id.post_container:
                        CategoryPostsAdapter.this.listener.onPostClick(CategoryPostsAdapter.this.posts.get(position));
                        break;
                    case R.id.share_image_view:
                        CategoryPostsAdapter.this.listener.onPostShareClick(CategoryPostsAdapter.this.posts.get(position));
                        break;
                }
            }
        }
    }
}
