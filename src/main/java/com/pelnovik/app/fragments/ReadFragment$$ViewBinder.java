/*
 * Connects ReadFragment to its layout. bind looks up each view by id in source, casts it into the
 * matching fragment field and, for clickable views, attaches a listener that calls the fragment's
 * handler method. Views used only for clicks get a listener but no field. unbind sets every field
 * that bind filled back to null and leaves the listeners on the views.
 */
package com.pelnovik.app.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class ReadFragment$$ViewBinder<T extends com.pelnovik.app.fragments.ReadFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout that lacks any of these ids makes bind throw,
   * naming the field or method from the quoted text. Field assignments must therefore run against
   * the fragment_read layout that ReadFragment inflates.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single local view is reused for each lookup, so each listener below is attached to the
    // view found just before it.
    view = finder.findRequiredView(source, R.id.read_nested_scrollview, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.read_nested_scrollview, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.fav_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.fav_recycler_view, "field 'rvPosts'");
    view = finder.findRequiredView(source, R.id.vg_empty_state_view, "field 'emptyStateVg'");
    target.emptyStateVg = finder.castView(view, R.id.vg_empty_state_view, "field 'emptyStateVg'");
    // The popup container is both a field and a click target, and its clicks go to
    // onClickFilterVg.
    view = finder.findRequiredView(source, R.id.vg_filter_popup, "field 'rlpopup' and method 'onClickFilterVg'");
    target.rlpopup = finder.castView(view, R.id.vg_filter_popup, "field 'rlpopup'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFilterVg();
      }
    });
    // The four filter buttons are bound as fields because the fragment reads and flips their
    // selected state; each one also calls its own toggle handler.
    view = finder.findRequiredView(source, R.id.filter_health_benefits_btn, "field 'btnHealthBenefits' and method 'onClickFilterHealthBenefits'");
    target.btnHealthBenefits = finder.castView(view, R.id.filter_health_benefits_btn, "field 'btnHealthBenefits'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFilterHealthBenefits();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_homr_remedies_btn, "field 'btnHomeRemedies' and method 'onClickFilterHomeRemedies'");
    target.btnHomeRemedies = finder.castView(view, R.id.filter_homr_remedies_btn, "field 'btnHomeRemedies'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFilterHomeRemedies();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_quick_tips_btn, "field 'btnQuickTips' and method 'onClickFilterQuickTips'");
    target.btnQuickTips = finder.castView(view, R.id.filter_quick_tips_btn, "field 'btnQuickTips'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFilterQuickTips();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_nutrition_news_btn, "field 'btnNutritionNews' and method 'onClickFilterNutritionNews'");
    target.btnNutritionNews = finder.castView(view, R.id.filter_nutrition_news_btn, "field 'btnNutritionNews'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFilterNutritionNews();
      }
    });
    view = finder.findRequiredView(source, R.id.nopost_title_tv, "field 'nopostTv'");
    target.nopostTv = finder.castView(view, R.id.nopost_title_tv, "field 'nopostTv'");
    view = finder.findRequiredView(source, R.id.imageView3, "field 'ivTitle'");
    target.ivTitle = finder.castView(view, R.id.imageView3, "field 'ivTitle'");
    // From here on, the text views and the apply and clear buttons only need click handlers, so no
    // fragment field is set for them.
    view = finder.findRequiredView(source, R.id.nutrition_news_text_view, "method 'onClickNutritionNews'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickNutritionNews();
      }
    });
    view = finder.findRequiredView(source, R.id.healthbenifits_text_view, "method 'onClickHealthBenefits'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHealthBenefits();
      }
    });
    view = finder.findRequiredView(source, R.id.homeremedies_text_view, "method 'onClickHomeRemedies'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHomeRemedies();
      }
    });
    view = finder.findRequiredView(source, R.id.quicktips_text_view, "method 'onClickQuickTips'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickQuickTips();
      }
    });
    view = finder.findRequiredView(source, R.id.apply_btn, "method 'onClickApplyFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickApplyFilter();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_btn, "method 'onClickClearFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickClearFilter();
      }
    });
  }

  /**
   * Only the ten fields are cleared. The click listeners stay attached to the views and still hold
   * the fragment.
   */
  @Override public void unbind(T target) {
    target.nestedScrollView = null;
    target.rvPosts = null;
    target.emptyStateVg = null;
    target.rlpopup = null;
    target.btnHealthBenefits = null;
    target.btnHomeRemedies = null;
    target.btnQuickTips = null;
    target.btnNutritionNews = null;
    target.nopostTv = null;
    target.ivTitle = null;
  }
}
