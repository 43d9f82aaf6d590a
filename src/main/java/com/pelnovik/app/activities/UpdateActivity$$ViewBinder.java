/*
 * Binds UpdateActivity's views and click handlers by resource id when ButterKnife.bind is called
 * on the activity. bind looks up each required view, casts it into the matching field and wraps
 * the skip and update clicks in debouncing listeners that call onClickSkip and onClickUpdate.
 * unbind nulls the six view fields.
 */
package com.pelnovik.app.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class UpdateActivity$$ViewBinder<T extends UpdateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout; the description string names
    // the field in that failure.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.toolbar_title_text_view, "field 'tvToolbarTitle'");
    target.tvToolbarTitle = finder.castView(view, R.id.toolbar_title_text_view, "field 'tvToolbarTitle'");
    view = finder.findRequiredView(source, R.id.update_icon, "field 'ivUpdate'");
    target.ivUpdate = finder.castView(view, R.id.update_icon, "field 'ivUpdate'");
    view = finder.findRequiredView(source, R.id.update_title_textview, "field 'tvUpdateTitle'");
    target.tvUpdateTitle = finder.castView(view, R.id.update_title_textview, "field 'tvUpdateTitle'");
    view = finder.findRequiredView(source, R.id.update_desc_textview, "field 'tvUpdateDesc'");
    target.tvUpdateDesc = finder.castView(view, R.id.update_desc_textview, "field 'tvUpdateDesc'");
    // The skip view gets both the tvSkip field and the onClickSkip listener from one lookup.
    view = finder.findRequiredView(source, R.id.skip_textview, "field 'tvSkip' and method 'onClickSkip'");
    target.tvSkip = finder.castView(view, R.id.skip_textview, "field 'tvSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
    // update_view gets only a click listener and is not stored in a field.
    view = finder.findRequiredView(source, R.id.update_view, "method 'onClickUpdate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdate();
      }
    });
  }

  /**
   * Only the fields are nulled; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.tvToolbarTitle = null;
    target.ivUpdate = null;
    target.tvUpdateTitle = null;
    target.tvUpdateDesc = null;
    target.tvSkip = null;
  }
}
