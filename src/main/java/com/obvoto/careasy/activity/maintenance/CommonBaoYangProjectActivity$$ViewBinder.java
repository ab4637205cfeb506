/*
 * Connects the activity's submit button: bind finds the view, stores it in the submit field and
 * sends its clicks to onClick; unbind clears that field.
 */
package com.obvoto.careasy.activity.maintenance;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obvoto.careasy.R;

public class CommonBaoYangProjectActivity$$ViewBinder<T extends CommonBaoYangProjectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    // The debouncing listener drops clicks that follow a handled one too quickly, so a double tap
    // submits once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View clickedView) {
          target.onClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.submit = null;
  }
}
