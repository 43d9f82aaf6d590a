/*
 * Binds the favourites screen's layout views to FavouriteFragment's fields and click handlers.
 * bind looks up each view id in source through the finder, casts it and stores it in a target
 * field. It also attaches click listeners that forward to the target's handler methods. unbind
 * later clears the ten stored fields. Eleven views get click listeners; six of them are looked up
 * only for their listener and never stored.
 */
package com.pelnovik.app.fragments;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelnovik.app.R;

public class FavouriteFragment$$ViewBinder<T extends FavouriteFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with its description text if the id is absent from source, so
   * every listed id must exist in the inflated layout. The description names the field or method
   * the view was meant for.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fav_nested_scrollview, "field 'nestedScrollView'");
    target.nestedScrollView = finder.castView(view, R.id.fav_nested_scrollview, "field 'nestedScrollView'");
    view = finder.findRequiredView(source, R.id.fav_recycler_view, "field 'rvPosts'");
    target.rvPosts = finder.castView(view, R.id.fav_recycler_view, "field 'rvPosts'");
    view = finder.findRequiredView(source, R.id.vg_empty_state_view, "field 'emptyStateVg'");
    target.emptyStateVg = finder.castView(view, R.id.vg_empty_state_view, "field 'emptyStateVg'");
    // One lookup serves both the rlpopup field and its click handler, so the same view object gets
    // stored and receives the listener.
    view = finder.findRequiredView(source, R.id.vg_filter_popup, "field 'rlpopup' and method 'onClickFilterVg'");
    target.rlpopup = finder.castView(view, R.id.vg_filter_popup, "field 'rlpopup'");
    // DebouncingOnClickListener drops clicks that arrive too soon after a previous one, so a rapid
    // double tap reaches onClickFilterVg once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFilterVg();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_health_benefits_btn, "field 'btnHealthBenefits' and method 'onClickFilterHealthBenefits'");
    target.btnHealthBenefits = finder.castView(view, R.id.filter_health_benefits_btn, "field 'btnHealthBenefits'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFilterHealthBenefits();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_homr_remedies_btn, "field 'btnHomeRemedies' and method 'onClickFilterHomeRemedies'");
    target.btnHomeRemedies = finder.castView(view, R.id.filter_homr_remedies_btn, "field 'btnHomeRemedies'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFilterHomeRemedies();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_quick_tips_btn, "field 'btnQuickTips' and method 'onClickFilterQuickTips'");
    target.btnQuickTips = finder.castView(view, R.id.filter_quick_tips_btn, "field 'btnQuickTips'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFilterQuickTips();
      }
    });
    view = finder.findRequiredView(source, R.id.filter_nutrition_news_btn, "field 'btnNutritionNews' and method 'onClickFilterNutritionNews'");
    target.btnNutritionNews = finder.castView(view, R.id.filter_nutrition_news_btn, "field 'btnNutritionNews'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFilterNutritionNews();
      }
    });
    view = finder.findRequiredView(source, R.id.nopost_title_tv, "field 'nopostTv'");
    target.nopostTv = finder.castView(view, R.id.nopost_title_tv, "field 'nopostTv'");
    view = finder.findRequiredView(source, R.id.imageView3, "field 'ivTitle'");
    target.ivTitle = finder.castView(view, R.id.imageView3, "field 'ivTitle'");
    // The next six views are only given listeners. The fragment keeps no reference to them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.nutrition_news_text_view, "method 'onClickNutritionNews'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickNutritionNews();
      }
    });
    view = finder.findRequiredView(source, R.id.healthbenifits_text_view, "method 'onClickHealthBenefits'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickHealthBenefits();
      }
    });
    view = finder.findRequiredView(source, R.id.homeremedies_text_view, "method 'onClickHomeRemedies'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickHomeRemedies();
      }
    });
    view = finder.findRequiredView(source, R.id.quicktips_text_view, "method 'onClickQuickTips'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickQuickTips();
      }
    });
    view = finder.findRequiredView(source, R.id.apply_btn, "method 'onClickApplyFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickApplyFilter();
      }
    });
    view = finder.findRequiredView(source, R.id.clear_btn, "method 'onClickClearFilter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickClearFilter();
      }
    });
  }

  /**
   * Only the ten bound fields are set to null. Listeners stay on the views, which are released
   * together with the view hierarchy.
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
