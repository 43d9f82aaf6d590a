/*
 * Fills DrawerFragment's two menu container fields from a view hierarchy through ButterKnife's
 * Finder, and clears them again on unbind. bind looks up each required view by id and casts it to
 * ViewGroup, passing the field name for the lookup's error message; unbind sets both fields back
 * to null.
 */
package com.pelnovik.app.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class DrawerFragment$$ViewBinder<T extends DrawerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.categories_menu_container, "field 'vgCategoriesContainer'");
    target.vgCategoriesContainer = (ViewGroup) finder.castView(view, R.id.categories_menu_container, "field 'vgCategoriesContainer'");
    view = finder.findRequiredView(source, R.id.others_menu_container, "field 'vgOthersContainer'");
    target.vgOthersContainer = (ViewGroup) finder.castView(view, R.id.others_menu_container, "field 'vgOthersContainer'");
  }

  @Override public void unbind(T target) {
    target.vgCategoriesContainer = null;
    target.vgOthersContainer = null;
  }
}
