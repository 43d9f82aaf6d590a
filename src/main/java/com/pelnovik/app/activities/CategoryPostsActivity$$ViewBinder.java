/*
 * Wires a CategoryPostsActivity's toolbar and posts list fields to views found by id in its
 * inflated layout, and clears both fields on unbind. Both lookups are required, so both ids must
 * exist in the layout passed as source.
 */
package com.pelnovik.app.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class CategoryPostsActivity$$ViewBinder<T extends CategoryPostsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.rvPosts = null;
  }
}
