/*
 * Binds WeiBaoBidActivity's serial-number row and text, list and submit button to views found in
 * the given source. Submit taps go through a debounced listener to the activity's onClick, and
 * unbind nulls the four fields.
 */
package com.obvoto.careasy.weibao.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class WeiBaoBidActivity$$ViewBinder<T extends com.obvoto.careasy.weibao.activity.WeiBaoBidActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_sn, "field 'llSn'");
    target.llSn = finder.castView(view, R.id.ll_sn, "field 'llSn'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // The listener is attached while view still holds the submit button, before view is reused for
    // tv_sn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_sn, "field 'tvSn'");
    target.tvSn = finder.castView(view, R.id.tv_sn, "field 'tvSn'");
  }

  @Override
  public void unbind(T target) {
    target.llSn = null;
    target.lv = null;
    target.submit = null;
    target.tvSn = null;
  }
}
