/*
 * Connects SearchActivity's view fields and its two search-box handlers to the views found in a
 * layout source, and clears those fields again. bind looks up each required view by id, casts it
 * to the field's type and stores it on the target. The search edit text also gets a click listener
 * and an editor-action listener that forward to the activity. unbind nulls the same five fields,
 * so it undoes an earlier bind.
 */
package com.pelnovik.app.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class SearchActivity$$ViewBinder<T extends com.pelnovik.app.activities.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field and
    // methods in that error message.
    view = finder.findRequiredView(source, R.id.main_container, "field 'vMainContainer'");
    target.vMainContainer = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // One lookup serves the field and both listeners. The TextView cast holds because the same
    // view is stored as the activity's EditText.
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'etSearch', method 'onSearchEditClick', and method 'onEditorAction'");
    target.etSearch = finder.castView(view, R.id.search_edit_text, "field 'etSearch'");
    // The debouncing listener drops a click that comes too soon after the last one, so a quick
    // double tap calls onSearchEditClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSearchEditClick();
        }
      });
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
          ) {
          // The boolean goes back to the framework and tells it whether the editor action was
          // handled.
          return target.onEditorAction(p0, p1, p2
          );
        }
      });
    view = finder.findRequiredView(source, R.id.posts_container, "field 'vgPostsContainer'");
    target.vgPostsContainer = finder.castView(view, R.id.posts_container, "field 'vgPostsContainer'");
    view = finder.findRequiredView(source, R.id.posts_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.posts_recycler_view, "field 'rvPosts'");
  }

  @Override public void unbind(T target) {
    target.vMainContainer = null;
    target.mToolbar = null;
    target.etSearch = null;
    target.vgPostsContainer = null;
    target.rvPosts = null;
  }
}
