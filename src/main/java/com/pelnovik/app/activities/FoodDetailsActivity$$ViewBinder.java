/*
 * Wires the views of the food details screen into the activity's fields through ButterKnife. bind
 * looks up each required view by its id in the given source, casts it to the type of the matching
 * field and stores it on the target, and unbind sets each of those fields back to null.
 * FoodDetailsActivity calls ButterKnife.bind(this) in onCreate, which runs bind, so every bound
 * field stays null until that call and is null again after unbind. The quoted field descriptions
 * only label the view that ButterKnife reports when a lookup or cast fails.
 */
package com.pelnovik.app.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class FoodDetailsActivity$$ViewBinder<T extends FoodDetailsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds a view by id in source and then casts it into the target's
   * field. findRequiredView fails on an id the layout lacks, so a layout without any one of these
   * fourteen ids makes the whole bind fail rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nested_scroll_view, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.nested_scroll_view, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.app_bar, "field 'mAppBarLayout'");
    target.mAppBarLayout = finder.castView(view, R.id.app_bar, "field 'mAppBarLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title_text_view, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.toolbar_title_text_view, "field 'tvToolbarTitle'");
    view = finder.findRequiredView(source, R.id.post_info_container, "field 'vgPostInfoContainer'");
    target.vgPostInfoContainer = finder.castView(view, R.id.post_info_container, "field 'vgPostInfoContainer'");
    view = finder.findRequiredView(source, R.id.post_image_view, "field 'ivPost'");
    target.ivPost = finder.castView(view, R.id.post_image_view, "field 'ivPost'");
    view = finder.findRequiredView(source, R.id.post_title_container, "field 'vgPostTitleContainer'");
    target.vgPostTitleContainer = finder.castView(view, R.id.post_title_container, "field 'vgPostTitleContainer'");
    view = finder.findRequiredView(source, R.id.post_title_text_view, "field 'tvPostTitle'");
    target.tvPostTitle = finder.castView(view, R.id.post_title_text_view, "field 'tvPostTitle'");
    view = finder.findRequiredView(source, R.id.post_category_text_view, "field 'tvPostCategory'");
    target.tvPostCategory = finder.castView(view, R.id.post_category_text_view, "field 'tvPostCategory'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.related_posts_label, "field 'tvRelatedPostsLabel'");
    target.tvRelatedPostsLabel = finder.castView(view, R.id.related_posts_label, "field 'tvRelatedPostsLabel'");
    view = finder.findRequiredView(source, R.id.related_posts_recycler_view, "field 'rvRelatedPost'");
    target.rvRelatedPost = finder.castView(view, R.id.related_posts_recycler_view, "field 'rvRelatedPost'");
    view = finder.findRequiredView(source, R.id.ad_below_post_container, "field 'flAdBelowPost'");
    target.flAdBelowPost = finder.castView(view, R.id.ad_below_post_container, "field 'flAdBelowPost'");
  }

  /**
   * Clears the same fourteen fields that bind fills, so after this call the target holds no
   * references to the views it was given.
   */
  @Override public void unbind(T target) {
    target. nestedScrollView = null;
    target. collapsingToolbar = null;
    target. mAppBarLayout = null;
    target. mToolbar = null;
    target. tvToolbarTitle = null;
    target. vgPostInfoContainer = null;
    target. ivPost = null;
    target. vgPostTitleContainer = null;
    target. tvPostTitle = null;
    target. tvPostCategory = null;
    target. mWebView = null;
    target. tvRelatedPostsLabel = null;
    target. rvRelatedPost = null;
    target. flAdBelowPost = null;
  }
}
