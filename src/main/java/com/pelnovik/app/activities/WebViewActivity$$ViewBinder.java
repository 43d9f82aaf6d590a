/*
 * Connects each view field of a WebViewActivity to the view with the matching layout id, and later
 * clears those fields. bind looks up every id under source through the Finder, casts the view to
 * the field's type, and assigns it to the target. unbind sets the same eleven fields back to null.
 */
package com.pelnovik.app.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.pelnovik.app.R;

public class WebViewActivity$$ViewBinder<T extends com.pelnovik.app.activities.WebViewActivity> implements ButterKnife.ViewBinder<T>
{
  /**
   * Each findRequiredView call fails with the quoted field description when the id is absent under
   * source, so a layout missing any of these views stops binding at the first missing one. The
   * castView call on the next line then checks the view against the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.native_ad_container1, "field 'nativeAdContainer1'");
    target.nativeAdContainer1 = finder.castView(view, R.id.native_ad_container1, "field 'nativeAdContainer1'");
    view = finder.findRequiredView(source, R.id.ad_image_view1, "field 'ivAdImage1'");
    target.ivAdImage1 = finder.castView(view, R.id.ad_image_view1, "field 'ivAdImage1'");
    view = finder.findRequiredView(source, R.id.ad_title_text_view1, "field 'tvAdTitle1'");
    target.tvAdTitle1 = finder.castView(view, R.id.ad_title_text_view1, "field 'tvAdTitle1'");
    view = finder.findRequiredView(source, R.id.ad_subtitle_text_view1, "field 'tvAdSubtitle1'");
    target.tvAdSubtitle1 = finder.castView(view, R.id.ad_subtitle_text_view1, "field 'tvAdSubtitle1'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.web_view, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.native_ad_container2, "field 'nativeAdContainer2'");
    target.nativeAdContainer2 = finder.castView(view, R.id.native_ad_container2, "field 'nativeAdContainer2'");
    view = finder.findRequiredView(source, R.id.ad_image_view2, "field 'ivAdImage2'");
    target.ivAdImage2 = finder.castView(view, R.id.ad_image_view2, "field 'ivAdImage2'");
    view = finder.findRequiredView(source, R.id.ad_title_text_view2, "field 'tvAdTitle2'");
    target.tvAdTitle2 = finder.castView(view, R.id.ad_title_text_view2, "field 'tvAdTitle2'");
    view = finder.findRequiredView(source, R.id.ad_subtitle_text_view2, "field 'tvAdSubtitle2'");
    target.tvAdSubtitle2 = finder.castView(view, R.id.ad_subtitle_text_view2, "field 'tvAdSubtitle2'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the target keeps no references to
   * the views. After this call, any use of those fields throws a NullPointerException until bind
   * runs again.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.nativeAdContainer1 = null;
    target.ivAdImage1 = null;
    target.tvAdTitle1 = null;
    target.tvAdSubtitle1 = null;
    target.mProgressBar = null;
    target.mWebView = null;
    target.nativeAdContainer2 = null;
    target.ivAdImage2 = null;
    target.tvAdTitle2 = null;
    target.tvAdSubtitle2 = null;
  }
}
