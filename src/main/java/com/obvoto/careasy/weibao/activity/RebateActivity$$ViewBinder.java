/*
 * Binds RebateActivity's scroll view, title and message texts and sure button to views found in
 * the given source, and routes sure taps through a debounced listener to the activity's onClick.
 * unbind clears the same four fields, so bind must run before they are used.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class RebateActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.RebateActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg'");
    target.tvMsg = finder.castView(view, R.id.tv_msg, "field 'tvMsg'");
    view = finder.findRequiredView(source, R.id.sure, "field 'sure' and method 'onClick'");
    target.sure = finder.castView(view, R.id.sure, "field 'sure'");
    // DebouncingOnClickListener ignores a tap that arrives right after another, so quick repeated
    // taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Nulling every field leaves the binder holding no view references after the activity is gone.
    target.scrollView = null;
    target.tvTitle = null;
    target.tvMsg = null;
    target.sure = null;
  }
}
