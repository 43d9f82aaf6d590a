/*
 * Finds the required view posts_recycler_view in the source, casts it into the target's rvPosts
 * field, and sets that field back to null on unbind. A missing view is reported through the field
 * name given.
 */
package com.pelnovik.app.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class HealthTipsFragment$$ViewBinder<T extends HealthTipsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
  }

  @Override public void unbind(T target) {
    target.rvPosts = null;
  }
}
