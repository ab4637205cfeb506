/*
 * Binds the rebate screen's confirm button, scroll view and two text views to the activity's
 * fields by view id, and routes the button's clicks to the activity's onClick. Every lookup is
 * required, so a layout missing any of the four ids fails during bind. unbind later clears the
 * same four fields.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class RebateActivity$$ViewBinder<T extends com.obvoto.careasy.activity.maintenance.RebateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The one view found here is both cast into the field and given the click listener, so the
    // field and the click handler always refer to the same button.
    view = (View) finder.findRequiredView(source, R.id.sure, "field 'sure' and method 'onClick'");
    target.sure = (Button) finder.castView(view, R.id.sure, "field 'sure'");
    // The debouncing listener filters rapid repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.tv_msg, "field 'tvMsg'");
    target.tvMsg = (TextView) finder.castView(view, R.id.tv_msg, "field 'tvMsg'");
  }

  /**
   * Nulling all four fields leaves the activity holding no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.sure = null;
    target.scrollView = null;
    target.tvTitle = null;
    target.tvMsg = null;
  }
}
