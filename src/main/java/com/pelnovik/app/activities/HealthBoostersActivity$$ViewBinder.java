/*
 * View binder for HealthBoostersActivity. bind looks up each annotated view in source by id, casts
 * it to the field's type and assigns it to target. It also connects the four action buttons to the
 * activity's click handlers. unbind clears the same eight fields.
 */
package com.pelnovik.app.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.pelnovik.app.R;

public class HealthBoostersActivity$$ViewBinder<T extends HealthBoostersActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a layout that lacks any of these ids makes binding fail with an
   * error quoting the description string, rather than leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Stored as a plain View, so main_content needs no cast step.
    view = finder.findRequiredView(source, R.id.main_content, "field 'view'");
    target.view = view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.floating_menu, "field 'fabMenu'");
    target.fabMenu = finder.castView(view, R.id.floating_menu, "field 'fabMenu'");
    // The description names both the field and the handler because this one view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.fab_food_disease, "field 'fabFoodDisease' and method 'onFabFoodDiseaseClick'");
    target.fabFoodDisease = finder.castView(view, R.id.fab_food_disease, "field 'fabFoodDisease'");
    // The debouncing listener lets only the first of rapid repeated taps reach doClick. The
    // clicked-view argument p0 is ignored.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabFoodDiseaseClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_health_benefits, "field 'fabHealthBenefits' and method 'onFabHealthBenefitsClick'");
    target.fabHealthBenefits = finder.castView(view, R.id.fab_health_benefits, "field 'fabHealthBenefits'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabHealthBenefitsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_home_remedies, "field 'fabHomeRemedies' and method 'onFabHomeRemediesClick'");
    target.fabHomeRemedies = finder.castView(view, R.id.fab_home_remedies, "field 'fabHomeRemedies'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabHomeRemediesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fab_health_tips, "field 'fabHealthTips' and method 'onFabHealthTipsClick'");
    target.fabHealthTips = finder.castView(view, R.id.fab_health_tips, "field 'fabHealthTips'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabHealthTipsClick();
        }
      });
  }

  /**
   * Nulls every bound field so the activity stops holding its views. The click listeners set in
   * bind stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.view = null;
    target.mDrawerLayout = null;
    target.mToolbar = null;
    target.fabMenu = null;
    target.fabFoodDisease = null;
    target.fabHealthBenefits = null;
    target.fabHomeRemedies = null;
    target.fabHealthTips = null;
  }
}
