/*
 * Binds PostsFragment's list and new-posts banner to their view ids and sends banner taps to
 * onNewPostsClick. bind must run before the fragment touches either field, and unbind nulls both
 * so the fragment stops holding its views.
 */
package com.pelnovik.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class PostsFragment$$ViewBinder<T extends PostsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
    view = finder.findRequiredView(source, R.id.new_posts_text_view, "field 'tvNewPosts' and method 'onNewPostsClick'");
    target.tvNewPosts = finder.castView(view, R.id.new_posts_text_view, "field 'tvNewPosts'");
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap on
    // the banner calls onNewPostsClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewPostsClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.rvPosts = null;
    target.tvNewPosts = null;
  }
}
