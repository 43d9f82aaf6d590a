/*
 * Connects a HealthBoostersFragment to the widgets of an inflated layout and routes widget events
 * back to the fragment's handler methods. bind looks up each widget by id in source through the
 * Butter Knife finder, casts it and stores it in the matching target field, and attaches listeners
 * to the search field and the clear button. unbind later sets those same fields back to null. bind
 * has to run before the fragment reads any of these fields.
 */
package com.pelnovik.app.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class HealthBoostersFragment$$ViewBinder<T extends com.pelnovik.app.fragments.HealthBoostersFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The single local view is reused for every lookup. Each description string names the fields and
   * methods that depend on that id, so Butter Knife's error for a missing required view says what
   * needed it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'etSearch', method 'onEditorAction', and method 'onSearchTextChanged'");
    // The search field gets both an editor-action listener and a text watcher, so it carries the
    // most bindings in this method.
    target.etSearch = finder.castView(view, R.id.search_edit_text, "field 'etSearch'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(
          TextView p0,
          int p1,
          KeyEvent p2
        ) {
          // The listener receives a TextView, but the fragment's handler takes an EditText.
          // castParam performs that cast, and its indexes identify which parameter is involved if
          // the cast fails. The action id and key event pass through unchanged, and the handler's
          // boolean becomes the listener's return value.
          return target.onEditorAction(
            finder.<EditText>castParam(p0, "onEditorAction", 0, "onEditorAction", 0), p1, p2);
        }
      });
    ((TextView) view).addTextChangedListener(
      new TextWatcher() {
        @Override
        public void onTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
          // Only onTextChanged forwards to the fragment, and it passes only the new text. The
          // start and count arguments are dropped.
          target.onSearchTextChanged(
            p0);
        }

        // The other two TextWatcher callbacks exist only because the interface requires them, and
        // they do nothing.
        @Override
        public void beforeTextChanged(
          CharSequence p0,
          int p1,
          int p2,
          int p3
        ) {
        }

        @Override
        public void afterTextChanged(Editable p0) {
        }
      });
    view = finder.findRequiredView(source, R.id.clear_button_image_view, "field 'ivClearButton' and method 'onClearButtonClick'");
    target.ivClearButton = finder.castView(view, R.id.clear_button_image_view, "field 'ivClearButton'");
    // Butter Knife's debouncing listener ignores a click that arrives before the previous click
    // has been reset, so a rapid double tap calls onClearButtonClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClearButtonClick(
            );
        }
      });
    // The remaining widgets are only looked up and stored, with no listeners attached.
    view = finder.findRequiredView(source, R.id.popular_searches_container, "field 'vgPopularSearches'");
    target.vgPopularSearches = finder.castView(view, R.id.popular_searches_container, "field 'vgPopularSearches'");
    view = finder.findRequiredView(source, R.id.popular_horizontal_recycler_view, "field 'rvPopularHorizontal'");
    target.rvPopularHorizontal = finder.castView(view, R.id.popular_horizontal_recycler_view, "field 'rvPopularHorizontal'");
    view = finder.findRequiredView(source, R.id.count_text_view, "field 'tvCountTitle'");
    target.tvCountTitle = finder.castView(view, R.id.count_text_view, "field 'tvCountTitle'");
    view = finder.findRequiredView(source, R.id.nested_scroll_view, "field 'mNestedScrollView'");
    target.mNestedScrollView = finder.castView(view, R.id.nested_scroll_view, "field 'mNestedScrollView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.popular_vertical_recycler_view, "field 'rvPopularVertical'");
    target.rvPopularVertical = finder.castView(view, R.id.popular_vertical_recycler_view, "field 'rvPopularVertical'");
    view = finder.findRequiredView(source, R.id.foods_recycler_view, "field 'rvFoods'");
    target.rvFoods = finder.castView(view, R.id.foods_recycler_view, "field 'rvFoods'");
  }

  /**
   * Only the field references are cleared here. The listeners attached in bind stay on the view
   * objects themselves.
   */
  @Override public void unbind(T target) {
    target.etSearch = null;
    target.ivClearButton = null;
    target.vgPopularSearches = null;
    target.rvPopularHorizontal = null;
    target.tvCountTitle = null;
    target.mNestedScrollView = null;
    target.progressBar = null;
    target.rvPopularVertical = null;
    target.rvFoods = null;
  }
}
