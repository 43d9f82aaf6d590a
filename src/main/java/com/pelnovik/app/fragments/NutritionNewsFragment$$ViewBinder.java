/*
 * Binds and releases the fragment's posts list: bind looks up the required view by its id and
 * assigns it to rvPosts, and unbind clears the field again.
 */
package com.pelnovik.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class NutritionNewsFragment$$ViewBinder<T extends NutritionNewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
  }

  @Override public void unbind(T target) {
    target.rvPosts = null;
  }
}
