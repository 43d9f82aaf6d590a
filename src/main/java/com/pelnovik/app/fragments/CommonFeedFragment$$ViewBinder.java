/*
 * Binds the two feed views of a CommonFeedFragment from its layout and clears them again. bind
 * looks up each required view by id, casts it and stores it in the target's field, and hooks the
 * new-posts text view's click to onNewPostsClick. unbind only nulls the fields.
 */
package com.pelnovik.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class CommonFeedFragment$$ViewBinder<T extends CommonFeedFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
    view = finder.findRequiredView(source, R.id.new_posts_text_view, "field 'tvNewPosts' and method 'onNewPostsClick'");
    target.tvNewPosts = finder.castView(view, R.id.new_posts_text_view, "field 'tvNewPosts'");
    // A debouncing listener drops clicks that come too close together, so quick taps cannot run
    // onNewPostsClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNewPostsClick();
      }
    });
  }

  /**
   * Only the field references are dropped; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.rvPosts = null;
    target.tvNewPosts = null;
  }
}
